package app.notch2

import android.content.Context
import app.callnotify.CallNotificationHandler
import app.model.MessagingApp
import com.zentenix.notchscreenviex.Models.VoIPCallNotificationModel

internal suspend fun HandleIncomingCallTask(app: MessagingApp, context: Context, model: VoIPCallNotificationModel) {
    // IMO calls skip the notch animation but still get the notification.
    if (app != MessagingApp.IMO) {
        // Animates only when the call state is 0; the notification is always shown.
        if (NotchLayoutHolder.getCallState() == 0) {
            CallSessionManager.showOtherCall()
        }
    }

    CallOverlayController.bindCallView(
        context,
        model,
        app
    )
}
