package com.zentenix.notchscreenview.askAI

import android.content.Context
import app.notch2.NotchLayoutHolder

internal class TextLongPressListener(
    private val context: Context
) : SelectionEditText.OnLongPressListener {

    /**
     * The touch coordinates are ignored. The menu shows only while the input field exists.
     */
    override fun onLongPress(x: Float, y: Float) {
        NotchLayoutHolder.askInputText?.let { askInputText ->
            AskAiController.showTextMenu(context, askInputText)
        }
    }
}
