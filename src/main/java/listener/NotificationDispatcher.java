package listener;

import android.service.notification.StatusBarNotification;

import fh.f_2;

import zg.k0_2;

/**
 * Like the processor, each call takes a continuation and returns its result as Object.
 */
public interface NotificationDispatcher {
    Object dispatchPosted(StatusBarNotification sbn, f_2 continuation);

    Object dispatchRemoved(StatusBarNotification sbn, f_2 continuation);

    Object dispatchUpdate(StatusBarNotification sbn, f_2 continuation);

    Object initialize(f_2 continuation);

    public static abstract class Defaults {
        /**
         * Default initialize returns k0_2.a straight away and does nothing with the dispatcher.
         */
        public static Object initialize(NotificationDispatcher dispatcher, f_2 continuation) {
            return k0_2.a;
        }
    }
}
