/*
 * Reacts to selection events from the ask input. A selection opens the selection popup, and a
 * collapsed cursor resets AskAiManager.lastTime.
 */
package com.zentenix.notchscreenview.askAI

import android.content.Context
import app.notch2.NotchLayoutHolder
import com.zentenix.notchscreenviex.askAI.AskAiManager
import com.zentenix.notchscreenviex.askAI.SelectionEditText

internal class SelectionChangeListener(
    private val context: Context
) : SelectionEditText.SelectionChangeListener {

    override fun onTextSelected(selectedText: String, start: Int, end: Int) {
        NotchLayoutHolder.askInputText?.let { askInputText ->
            AskAiManager.showSelectionPopup(context, askInputText)
        }
    }

    override fun onSelectionCleared() {
    }

    override fun onSelectionRangeChanged(start: Int, end: Int) {
        val editText = NotchLayoutHolder.askInputText ?: return
        val text = editText.text ?: return
        val textLength = text.length
        if (start < 0 || end < 0) return
        // When start equals end the input has a bare cursor, not a selection.
        if (start == end) {
            AskAiManager.lastTime = 0L
            return
        }
        // Reversed or overlong ranges are ordered and clamped. For example, (9, 3) on a
        // 5-character text gives 3 and 5.
        val safeStart = minOf(start, end).coerceIn(0, textLength)
        val safeEnd = maxOf(start, end).coerceIn(0, textLength)
    }
}
