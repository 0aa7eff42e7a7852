package com.zentenix.notchscreenview.activity

import xc.e_2

// Notch expanded color picker listener
class NotchExpandedColorListener(private val activity: DisplayActivity) : e_2 {

    /**
     * Passes #AARRGGBB, so opaque red 0xFFFF0000 becomes "#FFFF0000"; errors are swallowed.
     */
    override fun a(dialogId: Int, color: Int) {
        try {
            val colorHex = String.format("#%08X", color)
            activity.setExpandedColor(colorHex)
        } catch (e: Exception) {
        }
    }

    override fun b(dialogId: Int) {}
}
