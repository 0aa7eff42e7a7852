package app.callstate

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.zentenix.notchscreenviex.service.FloatingCallScreeningService

/**
 * Phone (SIM) call states for NotchCallHandler, registered by registerPhoneStateListener:
 * ringing starts the incoming step, off-hook the ongoing step and idle the end step.
 */
@Suppress("DEPRECATION")
class CallStateListener(private val context: Context) : PhoneStateListener() {
    @Deprecated("Deprecated in Java")
    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                // The ringing number (given with call-log access) is the caller the end step saves.
                if (!phoneNumber.isNullOrEmpty()) FloatingCallScreeningService.callerNumber = phoneNumber
                NotchCallHandler.stopCallSetup(context)
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> NotchCallHandler.showOverlay(context)
            TelephonyManager.CALL_STATE_IDLE -> NotchCallHandler.startCallSetup(context)
        }
    }
}
