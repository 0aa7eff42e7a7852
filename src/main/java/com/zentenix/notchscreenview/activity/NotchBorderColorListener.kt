/*
 * Turns a picked color into an eight-digit "#AARRGGBB" string, so 0xFF00FF00 gives "#FF00FF00",
 * and hands it to activity.applyBorderColor. Exceptions are dropped, and dismissal does nothing.
 */
package com.zentenix.notchscreenview.activity

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.zentenix.notchscreenviex.activity.DisplayActivity

// Notch border color picker listener
class NotchBorderColorListener(private val activity: DisplayActivity) : ColorPickerDialogListener {

    override fun onColorSelected(dialogId: Int, color: Int) {
        try {
            val colorHex = String.format("#%08X", color)
            activity.applyBorderColor(colorHex)
        } catch (e: Exception) {
        }
    }

    override fun onDialogDismissed(dialogId: Int) {}
}
