package com.zentenix.notchscreenview.activity

import xc.e_2

// Notch text color picker listener
class NotchTextColorListener(private val activity: DisplayActivity) : e_2 {

    /**
     * Any exception from formatting or setTextColor is dropped without any feedback.
     */
    override fun a(dialogId: Int, color: Int) {
        try {
            val colorHex = String.format("#%08X", color)
            activity.setTextColor(colorHex)
        } catch (e: Exception) {
        }
    }

    override fun b(dialogId: Int) {}
}
