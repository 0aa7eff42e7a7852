/*
 * Lists the two call actions, end and answer, exposed through getEntries as a Kotlin EnumEntries
 * list built once from values().
 */
package app.model;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CallAction {
    EndCall,
    Answer;

    private static final EnumEntries<CallAction> entries = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<CallAction> getEntries() {
        return entries;
    }
}
