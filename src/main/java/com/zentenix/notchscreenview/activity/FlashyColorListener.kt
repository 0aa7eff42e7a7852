package com.zentenix.notchscreenview.activity

import xc.e_2

// Flashy border color picker listener
class FlashyColorListener(private val activity: DisplayActivity) : e_2 {

    /**
     * Uses the same #AARRGGBB format as the other listeners; dialogId is ignored.
     */
    override fun a(dialogId: Int, color: Int) {
        try {
            val colorHex = String.format("#%08X", color)
            activity.setFlashyColor(colorHex)
        } catch (e: Exception) {
        }
    }

    override fun b(dialogId: Int) {}
}
