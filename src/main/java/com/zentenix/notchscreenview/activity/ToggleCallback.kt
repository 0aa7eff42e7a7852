package com.zentenix.notchscreenview.activity

import android.widget.ImageView
import app.recorder.ContactCallback
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.activity.LiveAlertsActivity

/**
 * On success, stores that live alerts are enabled and switches the
 * toggle icon of [activity] to `R.drawable.switch_on_new`.
 */
class ToggleCallback(
    private val activity: LiveAlertsActivity
) : ContactCallback {

    /**
     * The preference is written before the icon changes, so it is stored even if the switch view
     * is null.
     */
    override fun onSuccess() {
        NotchPreferences.setShowVoiceRecording(activity, true)
        val view: ImageView? = activity.voiceRecorderSwitch
        view?.setImageResource(R.drawable.switch_on_new)
    }

    override fun onDenied()  { /* no-op */ }
    /**
     * Retry hands control back to the activity to reconnect; cancel and dismiss leave the toggle
     * and preference unchanged.
     */
    override fun onPermanentlyDenied()   { activity.showPermissionDialog() }
    override fun onRequested() { /* no-op */ }
}
