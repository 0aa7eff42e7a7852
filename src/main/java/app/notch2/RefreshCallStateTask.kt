package app.notch2

import android.content.Context
import app.model.MessagingApp

/**
 * Delegates to refreshCallState with only the app and context supplied.
 */
internal suspend fun RefreshCallStateTask(app: MessagingApp, context: Context) {
    // The leading flag is left at its default value
    CallOverlayController.refreshCallState(
        app = app,
        context = context
    )
}
