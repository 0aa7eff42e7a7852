package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.modelcall.Call

suspend fun showCallTask(call: Call?, context: Context) {
    try {
        // A call summary appears only when the name is non-null and non-empty; failures are
        // swallowed silently.
        if (call?.name?.isNotEmpty() == true) {
            CallOverlayController.showCallSummary(context, call.name, call.number, call.duration)
            CallSessionManager.startNotchTimer()
        }
    } catch (e: Exception) {}
}
