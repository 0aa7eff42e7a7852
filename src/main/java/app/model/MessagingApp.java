/*
 * Enumerates eleven messaging apps and exposes them in declaration order through getEntries as a
 * Kotlin EnumEntries list built once from values().
 */
package app.model;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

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

    private static final EnumEntries<MessagingApp> entries = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<MessagingApp> getEntries() {
        return entries;
    }
}
