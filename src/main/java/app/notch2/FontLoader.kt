/*
 * Turns an asset path into a Typeface, falling back to font/font_1.ttf when none is given or
 * loading fails.
 */
package app.notch2

import android.content.Context
import android.graphics.Typeface

object FontLoader {
    /**
     * Asset-relative paths in the same form loadTypeface expects for fontName.
     */
    val fontPaths: Array<String> = arrayOf(
        "font/font_1.ttf", "font/font_2.ttf", "font/font_3.ttf", "font/font_inter.ttf",
        "font/font1.ttf", "font/font4.ttf", "font/font5.ttf", "font/font6.ttf",
        "font/font7.ttf", "font/font9.ttf", "font/font10.ttf", "font/font11.ttf",
        "font/font12.ttf", "font/font13.ttf", "font/font14.ttf", "font/font15.ttf",
        "font/font16.ttf", "font/font17.ttf", "font/font21.ttf", "font/font22.ttf"
    )

    fun loadTypeface(context: Context, fontName: String?): Typeface {
        return try {
            if (!fontName.isNullOrEmpty()) {
                Typeface.createFromAsset(context.assets, fontName)
            } else {
                Typeface.createFromAsset(context.assets, "font/font_1.ttf")
            }
        } catch (e: Exception) {
            Typeface.createFromAsset(context.assets, "font/font_1.ttf")
        }
    }
}
