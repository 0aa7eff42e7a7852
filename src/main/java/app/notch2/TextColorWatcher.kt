/*
 * Sets the big weather icon's tint from whether the edited text is blank; only the after-change
 * callback does any work.
 */
package app.notch2

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R

class TextColorWatcher(private val context: Context) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        // Trimming makes input of only whitespace count as empty, and a null editable is treated
        // the same way.
        val text = editable?.toString()?.trim()
        val holder = NotchLayoutHolder.instance

        if (!text.isNullOrEmpty()) {
            holder.bigWeatherIconLayout?.clearColorFilter()
        } else {
            // Empty text gets the text_lite color as a filter; nothing happens if the layout is
            // null.
            holder.bigWeatherIconLayout
                ?.setColorFilter(ContextCompat.getColor(context, R.color.text_lite))
        }
    }
}
