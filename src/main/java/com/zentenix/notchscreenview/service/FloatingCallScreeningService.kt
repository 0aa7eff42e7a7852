/*
 * Screens each incoming call by recording the caller's number and raising a shared screening flag,
 * then lets the call through. The flag drops back to false 15 seconds after the most recent
 * screened call, timed on the main looper by one shared handler.
 */
package com.zentenix.notchscreenview.service

import android.os.Handler
import android.os.Looper
import android.telecom.Call
import android.telecom.CallScreeningService
import android.telecom.CallScreeningService.CallResponse

class FloatingCallScreeningService : CallScreeningService() {


    companion object {
        var screening = false
        var callerNumber: String = ""


        /**
         * Created on the first screening and reused afterward, so a pending reset can be
         * cancelled.
         */
        private var timeoutHandler: Handler? = null
    }

    override fun onScreenCall(details: Call.Details) {
        screening = true
        try {
            details.handle?.let {
                // schemeSpecificPart drops the URI scheme, so a tel: handle yields just the
                // number; with a null handle the previous number stays.
                callerNumber = it.schemeSpecificPart
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        try {
            // Cancelling the pending reset restarts the window: calls at 0 s and 10 s keep
            // screening true until 25 s.
            timeoutHandler?.removeCallbacksAndMessages(null)
            if (timeoutHandler == null) {
                timeoutHandler = Handler(Looper.getMainLooper())
            }
            timeoutHandler?.postDelayed({ screening = false }, 15000L)
        } catch (_: Exception) {
        }
        // The call is let through at once; without a response the system waits out its timeout.
        respondToCall(details, CallResponse.Builder().build())

    }


}
