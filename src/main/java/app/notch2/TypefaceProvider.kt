/*
 * Lazily loads and caches the app's regular and bold fonts, so each font is normally read from
 * resources once per process.
 */
package app.notch2

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.zentenix.notchscreenviex.R

object TypefaceProvider {
    private var regularTypeface: Typeface? = null
    private var boldTypeface: Typeface? = null

    fun getRegularTypeface(context: Context): Typeface? {
        if (regularTypeface == null) {
            // A null result is not remembered as loaded, so the next call tries getFont again. The
            // bold getter works the same way.
            regularTypeface = ResourcesCompat.getFont(context, R.font.ios_reg)
        }
        return regularTypeface
    }

    fun getBoldTypeface(context: Context): Typeface? {
        if (boldTypeface == null) {
            boldTypeface = ResourcesCompat.getFont(context, R.font.ios_bold)
        }
        return boldTypeface
    }
}
