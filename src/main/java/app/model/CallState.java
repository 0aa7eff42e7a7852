package app.model;

import androidx.annotation.NonNull;

import ih.a_2;
import ih.b_2;

public enum CallState {
    INCOMING,
    ONGOING,
    UNKNOWN,
    ACTIVE,
    CALL_ENDED;

    /**
     * Computed once at class load and shared by all callers.
     */
    private static final a_2 entries = b_2.a(values());

    @NonNull
    public static a_2 getEntries() {
        return entries;
    }
}
