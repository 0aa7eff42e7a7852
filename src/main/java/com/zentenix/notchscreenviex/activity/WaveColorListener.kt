/*
 * Formats the picked color as "#%08X", keeping the alpha byte, and hands it to the activity's wave
 * color setter; dismissing the dialog does nothing.
 */
package com.zentenix.notchscreenviex.activity

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener

class WaveColorListener(private val activity: DisplayActivity) : ColorPickerDialogListener {
    override fun onColorSelected(dialogId: Int, color: Int) {
        try {
            activity.applyWaveColor(String.format("#%08X", color))
        } catch (e: Exception) { }
    }

    override fun onDialogDismissed(dialogId: Int) {
        
    }
}
