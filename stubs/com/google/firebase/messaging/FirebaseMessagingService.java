// Stands in for com.google.firebase:firebase-messaging (FirebaseMessagingService): a local stand-in, not the Firebase library.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * No messages arrive through this stand-in; subclasses still run as plain services, and their
 * callbacks can be invoked directly.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
