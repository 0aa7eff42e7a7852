/*
 * When the system asks to screen an incoming call, this records the number from the call handle
 * and raises the shared screening flag. A main-thread handler clears the flag 15 seconds later.
 */
package com.zentenix.notchscreenviex.service

import android.os.Handler
import android.os.Looper
import android.telecom.Call
import android.telecom.CallScreeningService
import android.telecom.CallScreeningService.CallResponse

class FloatingCallScreeningService : CallScreeningService() {
    override fun onScreenCall(details: Call.Details) {
        screening = true
        try {
            val handle = details.handle
            if (handle != null) {
                callerNumber = handle.schemeSpecificPart
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Pending clears are removed first, so a second call inside the window restarts the
            // 15-second timer instead of being cut short by the earlier one.
            handler?.removeCallbacksAndMessages(null)
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            // Clear the screening flag after 15 seconds
            handler?.postDelayed({
                screening = false
            }, 15000)
        } catch (e: Exception) {
        }
        // The call is let through at once; without a response the system waits out its timeout.
        respondToCall(details, CallResponse.Builder().build())
    }

    companion object {
        var screening: Boolean = false
        var handler: Handler? = null
        var callerNumber: String? = ""
        var callerName: String? = ""
    }
}
