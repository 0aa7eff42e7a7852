package com.zentenix.notchscreenview.activity

import xc.e_2

// Notch color picker listener
class NotchColorListener(private val activity: DisplayActivity) : e_2 {

    /**
     * The colour becomes eight uppercase hex digits with alpha first, so 0xFF00FF00 gives
     * #FF00FF00.
     */
    override fun a(dialogId: Int, color: Int) {
        try {
            val colorHex = String.format("#%08X", color)
            activity.setNotchColor(colorHex)
        } catch (e: Exception) {
        }
    }

    override fun b(dialogId: Int) {}
}
