/*
 * Enables or disables sending after each edit, and treats input made only of whitespace as empty.
 */
package com.zentenix.notchscreenview.askAI

import android.text.Editable
import android.text.TextWatcher
import com.zentenix.notchscreenviex.askAI.AskAiManager

internal class TextInputWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // Null or blank text gives false, and "  hi " gives true.
        val hasText = s?.toString()?.trim()?.isNotEmpty() == true
        AskAiManager.updateSendState(hasText)
    }
}
