/*
 * Sends each picked color to activity.applyWaveColor as "#AARRGGBB", alpha byte first. Failures
 * are swallowed, dialogId is unused, and closing the dialog triggers nothing.
 */
package com.zentenix.notchscreenview.activity

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.zentenix.notchscreenviex.activity.DisplayActivity

// Notch icon color picker listener
class NotchIconColorListener(private val activity: DisplayActivity) : ColorPickerDialogListener {

    override fun onColorSelected(dialogId: Int, color: Int) {
        try {
            val colorHex = String.format("#%08X", color)
            activity.applyWaveColor(colorHex)
        } catch (e: Exception) {
        }
    }

    override fun onDialogDismissed(dialogId: Int) {}
}
