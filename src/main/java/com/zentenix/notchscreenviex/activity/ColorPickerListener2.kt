package com.zentenix.notchscreenviex.activity

import colorpicker.ColorPickerListener

class ColorPickerListener2(private val activity: DisplayActivity) : ColorPickerListener {
    override fun onColorPicked(pickerId: Int, color: Int) {
        try {
            // %08X keeps alpha first; opaque red (-65536) becomes "#FFFF0000".
            activity.setGradientColor(String.format("#%08X", color))
        } catch (e: Exception) { }
    }

    override fun onPickerClosed(pickerId: Int) {
        
    }
}
