package app.model;

import androidx.annotation.NonNull;

import ih.a_2;
import ih.b_2;

public enum MessagingApp {
    TELEGRAM,
    ZALO,
    FACEBOOK,
    WHATSAPP,
    SNAPCHAT,
    INSTAGRAM,
    LINE,
    BOTIM,
    IMO,
    VIBER,
    GOOGLE_MEET;

    /**
     * Built once from values(), so getEntries never copies the array per call.
     */
    private static final a_2 entries = b_2.a(values());

    @NonNull
    public static a_2 getEntries() {
        return entries;
    }
}
