package app.notch2

import android.content.Context
import android.view.View
import app.callnotify.CallNotificationHandler
import app.model.MessagingApp
import com.zentenix.notchscreenviex.Models.VoIPCallNotificationModel

internal suspend fun HandleIncomingCallTask(app: MessagingApp, context: Context, model: VoIPCallNotificationModel) {
    // IMO calls skip the notch animation but still get the notification.
    if (app != MessagingApp.IMO) {
        // Animates only while the other-call panel is not already open; the notification is always shown.
        if (NotchLayoutHolder.otherCallVisibility != View.VISIBLE) {
            CallSessionManager.showOtherCall()
        }
    }

    CallNotificationHandler.showCallNotification(
        context,
        model
    )
}
