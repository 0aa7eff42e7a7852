package listener;

import android.service.notification.StatusBarNotification;

import fh.f_2;

/**
 * Every method takes a continuation and returns Object, the calling convention of a suspending
 * function.
 */
public interface NotificationProcessor {
    Object processPosted(StatusBarNotification sbn, boolean flag, f_2 continuation);

    Object processRemoved(StatusBarNotification sbn, boolean flag, f_2 continuation);

    Object extractSender(StatusBarNotification sbn, boolean flag, f_2 continuation);

    Object extractText(StatusBarNotification sbn, boolean flag, f_2 continuation);

    Object extractTitle(StatusBarNotification sbn, boolean flag, f_2 continuation);

    Object extractConversation(StatusBarNotification sbn, boolean flag, f_2 continuation);

    Object extractImage(StatusBarNotification sbn, boolean flag, f_2 continuation);

    Object extractAvatar(StatusBarNotification sbn, boolean flag, f_2 continuation);

    Object extractTimestamp(StatusBarNotification sbn, boolean flag, f_2 continuation);

    Object extractAction(StatusBarNotification sbn, boolean flag, f_2 continuation);

    Object extractReplyAction(StatusBarNotification sbn, boolean flag, f_2 continuation);
}
