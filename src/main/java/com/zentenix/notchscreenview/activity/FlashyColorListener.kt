/*
 * Receives picked colors and formats each as "#AARRGGBB" in uppercase hex, for example 0xFFFF0000
 * becomes "#FFFF0000". It passes the string to activity.setFlashyColor and ignores dismissals.
 */
package com.zentenix.notchscreenview.activity

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.zentenix.notchscreenviex.activity.DisplayActivity

// Flashy border color picker listener
class FlashyColorListener(private val activity: DisplayActivity) : ColorPickerDialogListener {

    override fun onColorSelected(dialogId: Int, color: Int) {
        try {
            val colorHex = String.format("#%08X", color)
            activity.setFlashyColor(colorHex)
        } catch (e: Exception) {
        }
    }

    override fun onDialogDismissed(dialogId: Int) {}
}
