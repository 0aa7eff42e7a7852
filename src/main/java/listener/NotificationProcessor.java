package listener;

import android.service.notification.StatusBarNotification;

import kotlin.coroutines.Continuation;

/**
 * Every method takes a continuation and returns Object, the calling convention of a suspending
 * function.
 */
public interface NotificationProcessor {
    Object processPosted(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object processRemoved(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object extractSender(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object extractText(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object extractTitle(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object extractConversation(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object extractImage(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object extractAvatar(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object extractTimestamp(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object extractAction(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);

    Object extractReplyAction(StatusBarNotification sbn, boolean flag, Continuation<? super Object> continuation);
}
