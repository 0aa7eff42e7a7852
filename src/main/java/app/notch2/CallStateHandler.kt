/*
 * Routes a call-state change for a messaging app into the call overlay. It first loads the
 * other-call notch layouts. A reset for the app that owns the session ends that session. A
 * different app reporting a live state takes over the overlay. Otherwise the view is bound and the
 * state's presentation is started.
 */
package app.notch2

import android.content.Context
import app.callnotify.CallNotificationHandler
import app.model.CallState
import app.model.MessagingApp

suspend fun callStateHandler(context: Context?, resetOverlay: Boolean, app: MessagingApp?, state: CallState?) {
    NotchLayoutHolder.loadOtherCallNotch(context)
    NotchLayoutHolder.loadOngoingOtherCall(context)

    if (resetOverlay) {
        NotificationFilter.overlayShown = false
    }

    // A reset from the current app ends its session and stops here, without binding a view. The
    // check uses identity (===), not equality.
    if (resetOverlay && CallOverlayController.getCurrentApp() === app) {
        CallOverlayController.endCallSession(false, app, context)
        return
    }

    // The previous app's session is ended before the switch, so only one app holds the overlay. A
    // CALL_ENDED from another app never changes the current app.
    if (CallOverlayController.getCurrentApp() != app && state != CallState.CALL_ENDED) {
        CallOverlayController.getCurrentApp()?.let { previous ->
            CallOverlayController.endCallSession(true, previous, context)
        }
        CallOverlayController.setCurrentApp(app)
        CallOverlayController.setCallState(state)
    }
    val model = app?.let { CallNotificationHandler.getModelForApp(it) }
    if (state == CallState.CALL_ENDED) return

    CallOverlayController.bindCallView(context, model, app)
    // States other than these three only get the view binding.
    when (state) {
        CallState.INCOMING -> CallOverlayController.startIncomingCall(context, app)
        CallState.ONGOING -> CallOverlayController.startOngoingCall(context, app)
        CallState.ACTIVE -> CallOverlayController.startOutgoingCall(context, false, app)
        else -> {}
    }
}
