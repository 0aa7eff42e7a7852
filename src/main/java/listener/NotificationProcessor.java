/*
 * Declares eleven handlers, one named for each app in MessagingApp, each taking the
 * StatusBarNotification, a boolean flag and a Continuation and returning an Object like a Kotlin
 * suspending function. None has a default body, so an implementation must supply all eleven.
 */
package listener;

import android.service.notification.StatusBarNotification;

import kotlin.coroutines.Continuation;

public interface NotificationProcessor {
    /**
     * All eleven share one signature and differ only by name, so the caller must work out which
     * app a notification belongs to before picking one.
     */
    Object processInstagramCall(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object processSnapchatCall(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object processWhatsAppCall(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object processFacebookCall(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object processTelegramCall(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object processGoogleMeetCall(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object processLineCall(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object processBotimCall(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object processImoCall(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object processViberCall(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object processZaloCall(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);
}
