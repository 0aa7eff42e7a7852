/*
 * Chooses which action buttons the notch shows for a notification and passes them to
 * ActionButtonBinder on the main thread. OTP detection runs first on Dispatchers.IO. A redaction
 * flag, which can only be true on API 35 and up, and the OTP result then pick one of three
 * layouts: a Copy action plus up to three real actions, a show-sensitive-content action plus one
 * real action, or up to four real actions.
 */
package app.notch2

import android.app.Notification
import android.content.Context
import android.os.Build
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun buildActionsCoroutine(
    data: NotificationData,
    displayContext: Context,
    isReplyEnabled: Boolean,
    notificationPosition: Int,
    isRecentQueue: Boolean
) {
    /*==========  Gather Actions & OTP Check  ==========*/
    val notification = data.statusBarNotification?.notification
    val actions = notification?.actions
    // Starts as the notification's own action count, or 0 when there is no notification or action
    // array. It is then adjusted separately from actionItems.
    var actionCount = actions?.size ?: 0
    val actionItems = mutableListOf<Notification.Action>()

    // A null text becomes the literal string "null" in this template, while rawText below keeps
    // the null.
    val mainContent = "${data.text}"
    // Only whether extractOtp returns non-null is used here. The extracted code itself is not
    // kept.
    val isOtpDetected = withContext(Dispatchers.IO) {
        NotificationPanel.extractOtp(mainContent) != null
    }

    // cleanText trims this and turns non-breaking spaces into plain spaces. It stays null when the
    // text is null.
    val rawText = data.text

    /*==========  Preprocessing  ==========*/
    val cleanText = rawText?.trim()
        ?.replace("\u00A0", " ")

    /*==========  Setup Button Flags  ==========*/
    val canRedact = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        // True only for an empty title with a non-empty conversation id. Below API 35 this is
        // always false.
        data.title.isNullOrEmpty() && !data.extraconversation_id.isNullOrEmpty()
    } else {
        false
    }

    // Example: an OTP notification with 0 actions gives actionCount 1. One with 2 actions gives
    // actionCount 3.
    val showRedactButton = canRedact || (isOtpDetected && actionCount == 0)

    if (showRedactButton) {
        actionCount = 1
    } else if (isOtpDetected) {
        actionCount += 1
    }

    // OTP wins over canRedact. The synthetic action has icon 0 and no PendingIntent.
    if (isOtpDetected) {
        val copyText = StringResolver.WeatherTextFormatter.resolve(displayContext, R.string.copy)
        actionItems.add(Notification.Action(0, copyText, null))

        if (actions != null) {
            // take(3) returns fewer items when the array is shorter.
            val firstThree = actions.take(3)
            actionItems.addAll(firstThree)
        }
    } else if (canRedact) {
        val showText = StringResolver.WeatherTextFormatter.resolve(displayContext, R.string.show_sensitive_content)
        actionItems.add(Notification.Action(0, showText, null))

        if (actions != null) {
            // canRedact with 3 actions leaves actionCount at 1 while actionItems holds two
            // entries.
            val firstOne = actions.take(1)
            actionItems.addAll(firstOne)
        }
    } else {
        if (actions != null) {
            val firstFour = actions.take(4)
            actionItems.addAll(firstFour)
        }
    }

    // Binding starts only after actionItems is complete.
    withContext(Dispatchers.Main) {
        ActionButtonBinder(actionCount, actionItems, data, isOtpDetected, displayContext, cleanText, canRedact, isReplyEnabled, notificationPosition, isRecentQueue).bind()
    }

}
