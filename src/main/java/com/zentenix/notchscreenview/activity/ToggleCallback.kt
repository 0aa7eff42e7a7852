package com.zentenix.notchscreenview.activity

import android.widget.ImageView
import app.recorder.ContactCallback
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.utils.NotchPreferences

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
        NotchPreferences.setLiveAlertEnabled(activity, true)
        val view: ImageView? = activity.switchView
        view?.setImageResource(R.drawable.switch_on_new)
    }

    override fun onCancel()  { /* no-op */ }
    /**
     * Retry hands control back to the activity to reconnect; cancel and dismiss leave the toggle
     * and preference unchanged.
     */
    override fun onRetry()   { activity.reconnect() }
    override fun onDismiss() { /* no-op */ }
}
