package app.notch2

import android.content.Context
import android.view.MotionEvent
import app.recorder.GestureTouchListener
import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * The island's volume bar: a finger pressed on it and slid right or left raises or lowers the
 * music volume one step for each 40 px, while the music screen's press-and-hold volume choice
 * is on.
 */
class VolumeGestureListener(private val context: Context) : GestureTouchListener(context) {
    override fun onLongPressed(e: MotionEvent) {}

    override fun onHorizontalStepRight(steps: Int) {
        if (NotchPreferences.isAdjustVolumePressHold(context)) QuickSettingsManager.increaseVolume()
    }

    override fun onHorizontalStepLeft(steps: Int) {
        if (NotchPreferences.isAdjustVolumePressHold(context)) QuickSettingsManager.decreaseVolume()
    }
}
