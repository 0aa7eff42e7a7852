package discount

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

/**
 * Paints a text view's text with a left-to-right two-colour gradient (colours as "#RRGGBB").
 */
object GradientTextHelper {

    fun applyGradient(textView: TextView?, startColor: String, endColor: String) {
        if (textView == null) return
        // The text width is only known after layout, so the shader is set once the view is laid
        // out, and again whenever its size changes (a running chronometer changes its text).
        textView.post { setShader(textView, startColor, endColor) }
        textView.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            setShader(view as TextView, startColor, endColor)
        }
    }

    private fun setShader(textView: TextView, startColor: String, endColor: String) {
        try {
            val width = textView.paint.measureText(textView.text?.toString() ?: "")
            if (width <= 0f) return
            textView.paint.shader = LinearGradient(
                0f, 0f, width, 0f,
                intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor)),
                null,
                Shader.TileMode.CLAMP
            )
            textView.invalidate()
        } catch (_: Exception) {
            // An unparsable colour leaves the text in its plain colour.
        }
    }
}
