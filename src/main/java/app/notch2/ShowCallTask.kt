/*
 * Shows a call summary overlay for a named call and then starts the notch timer.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.modelcall.Call

suspend fun showCallTask(call: Call?, context: Context) {
    try {
        // A null call or empty name shows nothing; if the summary throws, the timer is not
        // started.
        if (call?.c_name?.isNotEmpty() == true) {
            CallOverlayController.showCallSummary(context, call.c_name, call.c_number, call.c_duration)
            CallSessionManager.startNotchTimer()
        }
    } catch (e: Exception) {}
}
