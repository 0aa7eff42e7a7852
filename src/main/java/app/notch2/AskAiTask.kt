/*
 * Suspending step that passes the given context to AskAiManager initialization.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.askAI.AskAiManager

internal suspend fun askAiTask(context: Context) {
    AskAiManager.initialize(context)
}
