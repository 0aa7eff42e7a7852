package com.zentenix.notchscreenview.activity

import xc.e_2

// Notch border color picker listener
class NotchBorderColorListener(private val activity: DisplayActivity) : e_2 {

    /**
     * Formats the Int as #AARRGGBB; negative Ints still print as eight digits.
     */
    override fun a(dialogId: Int, color: Int) {
        try {
            val colorHex = String.format("#%08X", color)
            activity.applyBorderColor(colorHex)
        } catch (e: Exception) {
        }
    }

    override fun b(dialogId: Int) {}
}
