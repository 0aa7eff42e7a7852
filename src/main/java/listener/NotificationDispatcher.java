/*
 * Declares how notifications are handed on when posted, removed or updated; each method takes the
 * StatusBarNotification and a Continuation and returns an Object, the shape a Kotlin suspending
 * function has when seen from Java.
 */
package listener;

import android.service.notification.StatusBarNotification;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

public interface NotificationDispatcher {
    Object dispatchPosted(StatusBarNotification sbn, Continuation<? super Object> continuation);

    Object dispatchRemoved(StatusBarNotification sbn, Continuation<? super Object> continuation);

    Object dispatchUpdate(StatusBarNotification sbn, Continuation<? super Object> continuation);

    /**
     * Optional step: unless an implementation overrides it, the call forwards to Defaults.
     */
    default Object initialize(Continuation<? super Object> continuation) {
        return Defaults.initialize(this, continuation);
    }

    public static abstract class Defaults {
        /**
         * Default initialize returns Unit straight away and does nothing with the dispatcher.
         */
        public static Object initialize(NotificationDispatcher dispatcher, Continuation<? super Object> continuation) {
            return Unit.INSTANCE;
        }
    }
}
