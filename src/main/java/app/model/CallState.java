/*
 * Enumerates five call states and exposes them in declaration order as a Kotlin EnumEntries list
 * built once from values().
 */
package app.model;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CallState {
    INCOMING,
    ONGOING,
    UNKNOWN,
    ACTIVE,
    CALL_ENDED;

    private static final EnumEntries<CallState> entries = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<CallState> getEntries() {
        return entries;
    }
}
