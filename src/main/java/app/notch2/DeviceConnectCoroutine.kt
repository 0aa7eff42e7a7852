/*
 * When a Bluetooth device connects and the notch is visible, hides the other panels and fills the
 * small call panel with the device's battery ring and name. Either way, it then schedules a
 * collapse after four seconds. The collapse runnable in NotchStateStore is replaced on each call,
 * so only the latest connection's collapse runs. If the small call panel is still visible at that
 * point, the collapse narrows the ring from the _2sdp width to the _1sdp width and sets smsActive.
 */
package app.notch2

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.InputFilter
import android.view.View
import android.widget.TextView
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.intuit.sdp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun deviceConnectCoroutine(context: Context, device: BluetoothDevice) {
    NotchLayoutHolder.showBluetoothNotch(context)
    // When the notch is not visible, only the collapse is rescheduled.
    if (NotchLayout.isNotchVisible()) {
        PanelVisibilityController.hideChargingPanel()
        PanelVisibilityController.hideMainPanels()
        PanelVisibilityController.hideOngoingPanel()
        PanelVisibilityController.hideMusicPanel()
        PanelVisibilityController.hideFlexWrapperPanel()
        PanelVisibilityController.hideQuickResponsePanel()

        // -1 when the device reports no battery level
        val batteryLevel = BluetoothHelper.getBatteryLevel(device)

        try {
            // Clearing the input filters lets the full device name and percentage show. Any
            // exception is ignored so the rest of the setup still runs.
            NotchLayoutHolder.otherCallSubtitleText?.filters = arrayOf<InputFilter>()
            NotchLayoutHolder.otherCallStatusText?.filters = arrayOf<InputFilter>()
        } catch (_: Exception) {}

        // The width falls back to 0 when the service context is null.
        val progressBarWidthPx = MyAccesibilityService.serviceContext?.resources?.getDimensionPixelSize(R.dimen._2sdp)?.toFloat() ?: 0f

        // For example, level 85 fills the ring to 85 and shows "85%". Level -1 hides both the ring
        // and the text.
        if (batteryLevel != -1) {
            NotchLayoutHolder.progressBar2?.visibility = View.VISIBLE
            NotchLayoutHolder.otherCallSubtitleText?.visibility = View.VISIBLE
            NotchLayoutHolder.progressBar2?.progress = batteryLevel.toFloat()
            NotchLayoutHolder.otherCallSubtitleText?.setText("$batteryLevel%", TextView.BufferType.NORMAL)
        } else {
            NotchLayoutHolder.progressBar2?.visibility = View.GONE
            NotchLayoutHolder.otherCallSubtitleText?.visibility = View.GONE
        }
        // "Connected" is shown when the device reports no name.
        NotchLayoutHolder.otherCallStatusText?.setText(device.name ?: "Connected", TextView.BufferType.NORMAL)

        NotchLayoutHolder.progressBar2?.progressBarWidth = progressBarWidthPx
        NotchLayoutHolder.progressBar2?.backgroundProgressBarWidth = progressBarWidthPx

        BluetoothDeviceInfoResolver.loadDeviceInfo(device, context)
        // Stamped on the elapsedRealtime clock.
        NotchAnimator.lastActionTime = SystemClock.elapsedRealtime()

        // The island comes up with the device's layout in it, without the quick panel.
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        PanelVisibilityController.showSmallCallRlPanel()
        AlarmSync.refresh()
    }

    // Cancels a collapse still pending from an earlier connection.
    NotchStateStore.hideRunnable?.let { NotchStateStore.hideHandler?.removeCallbacks(it) }

    NotchStateStore.hideHandler = Handler(Looper.getMainLooper())
    // Collapses the notch and thins the battery ring again after the delay
    NotchStateStore.hideRunnable = Runnable {
        NotchStateStore.collapse()
        CoroutineScope(Dispatchers.Main).launch { NotchAnimator.bluetoothAnimation() }
        if (NotchLayoutHolder.smallCallRootLayout?.visibility == View.VISIBLE) {
            val width1dp = MyAccesibilityService.serviceContext?.resources?.getDimensionPixelSize(R.dimen._1sdp)?.toFloat() ?: 0f
            NotchLayoutHolder.progressBar2?.progressBarWidth = width1dp
            NotchLayoutHolder.progressBar2?.backgroundProgressBarWidth = width1dp
            NotchAnimator.smsActive = true
        }
    }
    // The collapse runs 4000 ms after the latest call.
    NotchStateStore.hideRunnable?.let { NotchStateStore.hideHandler?.postDelayed(it, 4000) }
}
