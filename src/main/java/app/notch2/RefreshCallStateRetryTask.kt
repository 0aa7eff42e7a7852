package app.notch2

import android.content.Context
import app.model.MessagingApp

/**
 * Same call as RefreshCallStateTask, kept as a separate retry step.
 */
internal suspend fun RefreshCallStateRetryTask(app: MessagingApp, context: Context) {
    // The leading flag is left at its default value
    CallOverlayController.refreshCallState(
        app = app,
        context = context
    )
}
