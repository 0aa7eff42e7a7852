package app.notch2

import android.content.Context
import app.model.MessagingApp

/**
 * Same call as RefreshCallStateTask, kept as the final step.
 */
internal suspend fun RefreshCallStateFinalTask(app: MessagingApp, context: Context) {
    // The leading flag is left at its default value
    CallOverlayController.refreshCallState(
        app = app,
        context = context
    )
}
