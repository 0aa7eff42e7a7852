package com.zentenix.notchscreenview.activity

import xc.e_2

// Notch icon color picker listener
class NotchIconColorListener(private val activity: DisplayActivity) : e_2 {

    /**
     * Alpha is kept, so 0x80FFFFFF yields "#80FFFFFF", a half-transparent white.
     */
    override fun a(dialogId: Int, color: Int) {
        try {
            val colorHex = String.format("#%08X", color)
            activity.setIconColor(colorHex)
        } catch (e: Exception) {
        }
    }

    override fun b(dialogId: Int) {}
}
