/*
 * Formats the chosen color as "#AARRGGBB" in uppercase hex and passes it to
 * activity.setNotchColor. Exceptions are swallowed, and dismissals are ignored.
 */
package com.zentenix.notchscreenview.activity

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener

// Notch color picker listener
class NotchColorListener(private val activity: DisplayActivity) : ColorPickerDialogListener {

    override fun onColorSelected(dialogId: Int, color: Int) {
        try {
            val colorHex = String.format("#%08X", color)
            activity.setNotchColor(colorHex)
        } catch (e: Exception) {
        }
    }

    override fun onDialogDismissed(dialogId: Int) {}
}
