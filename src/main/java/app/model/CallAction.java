package app.model;

import androidx.annotation.NonNull;

import ih.a_2;
import ih.b_2;

public enum CallAction {
    EndCall,
    Answer;

    /**
     * Holds both actions, built once from values().
     */
    private static final a_2 entries = b_2.a(values());

    @NonNull
    public static a_2 getEntries() {
        return entries;
    }
}
