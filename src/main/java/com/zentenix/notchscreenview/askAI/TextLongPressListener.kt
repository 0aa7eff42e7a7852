/*
 * Opens the selection popup on the ask input when a long press is reported. The press coordinates
 * are ignored, and nothing happens if the input view is null.
 */
package com.zentenix.notchscreenview.askAI

import android.content.Context
import app.notch2.NotchLayoutHolder
import com.zentenix.notchscreenviex.askAI.AskAiManager
import com.zentenix.notchscreenviex.askAI.SelectionEditText

internal class TextLongPressListener(
    private val context: Context
) : SelectionEditText.LongPressListener {

    override fun onLongPress(x: Float, y: Float) {
        NotchLayoutHolder.askInputText?.let { askInputText ->
            AskAiManager.showSelectionPopup(context, askInputText)
        }
    }
}
