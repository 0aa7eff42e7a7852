/*
 * Formats a picked color as "#AARRGGBB" and passes it to activity.applyWaveColor, the same target
 * NotchIconColorListener uses. Exceptions and dismissals are ignored.
 */
package com.zentenix.notchscreenview.activity

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.zentenix.notchscreenviex.activity.DisplayActivity

// Notch text color picker listener
class NotchTextColorListener(private val activity: DisplayActivity) : ColorPickerDialogListener {

    override fun onColorSelected(dialogId: Int, color: Int) {
        try {
            val colorHex = String.format("#%08X", color)
            activity.applyWaveColor(colorHex)
        } catch (e: Exception) {
        }
    }

    override fun onDialogDismissed(dialogId: Int) {}
}
