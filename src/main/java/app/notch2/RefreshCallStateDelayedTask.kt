package app.notch2

import android.content.Context
import app.model.MessagingApp

/**
 * Same call as RefreshCallStateTask, kept as a separate delayed step.
 */
internal suspend fun RefreshCallStateDelayedTask(app: MessagingApp, context: Context) {
    // The leading flag is left at its default value
    CallOverlayController.refreshCallState(
        app = app,
        context = context
    )
}
