/*
 * Converts each picked color to an eight-digit "#AARRGGBB" string, such as "#80FFFFFF" for
 * half-transparent white, and forwards it to activity.setExpandedColor. Exceptions and dismissals
 * are ignored.
 */
package com.zentenix.notchscreenview.activity

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.zentenix.notchscreenviex.activity.DisplayActivity

// Notch expanded color picker listener
class NotchExpandedColorListener(private val activity: DisplayActivity) : ColorPickerDialogListener {

    override fun onColorSelected(dialogId: Int, color: Int) {
        try {
            val colorHex = String.format("#%08X", color)
            activity.setExpandedColor(colorHex)
        } catch (e: Exception) {
        }
    }

    override fun onDialogDismissed(dialogId: Int) {}
}
