// Stands in for com.google.firebase:firebase-inappmessaging-display (FirebaseInAppMessaging): a local stand-in, not the Firebase library.
package com.google.firebase.inappmessaging;

/**
 * Shows no messages; it only remembers whether the app asked for messages to be suppressed.
 */
public class FirebaseInAppMessaging {

    private static FirebaseInAppMessaging instance;

    private boolean messagesSuppressed = false;

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseInAppMessaging();
        }
        return instance;
    }

    public synchronized void setMessagesSuppressed(Boolean areMessagesSuppressed) {
        this.messagesSuppressed = Boolean.TRUE.equals(areMessagesSuppressed);
    }

    public synchronized boolean areMessagesSuppressed() {
        return messagesSuppressed;
    }
}
