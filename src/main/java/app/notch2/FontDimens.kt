/*
 * Picks a dimension resource for a notification view's height from the title and subtitle size
 * preferences, the chosen font and the install age in days. mapRange turns the preference
 * percentages into size ranges. A per-font linear factor from fontScale then scales the extra
 * title and subtitle space. The total becomes a resource name of the form _<n>sdp, which is looked
 * up by name, and the id of that resource is returned.
 */
package app.notch2

import android.content.Context
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlin.math.max
import kotlin.math.roundToInt

object FontDimens {

    /**
     * Linear in sizePercent, with an intercept and slope per font. Any font not listed, including
     * the default "System", uses the last line; for example, 28 gives 0.63 + 0.0616 = 0.6916.
     */
    private fun fontScale(font: String, sizePercent: Int): Float {
        return when (font) {
            "Nunito", "McLaren" -> 0.85f + (0.0022f * sizePercent)
            "SulphurPoint" -> 0.55f + (0.0015f * sizePercent)
            "ComicRelief" -> 0.75f + (0.0028f * sizePercent)
            "Baloo Bhai" -> 1.1f + (0.0022f * sizePercent)
            "Madimi One" -> 0.67f + (0.0035f * sizePercent)
            "Museo Moerno" -> 0.93f + (0.0028f * sizePercent)
            "Bricolage" -> 0.65f + (0.0025f * sizePercent)
            "Dyna Puff" -> 0.60f + (0.0029f * sizePercent)
            "El Messiri" -> 0.95f + (0.0023f * sizePercent)
            "Edu" -> 0.64f + (0.0033f * sizePercent)
            "Lora" -> 0.69f + (0.0027f * sizePercent)
            "Bayon" -> 1.15f + (0.0025f * sizePercent)
            "Padkova" -> 0.56f + (0.0023f * sizePercent)
            "Pathway" -> 0.72f + (0.0031f * sizePercent)
            "Freeman" -> 0.75f + (0.0027f * sizePercent)
            "RhodiumLibre" -> 1.1f + (0.0025f * sizePercent)
            "DMSerifText" -> 0.75f + (0.0027f * sizePercent)
            else -> 0.63f + (0.0022f * sizePercent)
        }
    }

    /**
     * Maps sn from 0–100 to 5–20, then adds base × factor for each day past the first. For
     * example, sn 50 gives base 13 (12.5 rounded); with days 2 and factor 0.74, 9.62 rounds to 10,
     * for 23. With days 1 nothing is added.
     */
    private fun sizeFunction(sn: Int, days: Int, fontFactor: Float): Int {
        val base = mapRange(sn, 0, 100, 5, 20)
        return base + (base * fontFactor * (days - 1)).roundToInt()
    }

    /**
     * A percentage of pn; for example, 28 × 0.6916 / 100 = 0.19, which rounds to 0.
     */
    private fun spacingFunction(pn: Int, fontFactor: Float): Int {
        return (pn * fontFactor / 100f).roundToInt()
    }

    private val fontScaleFunction: (String, Int) -> Float =  ::fontScale
    private val spacingFunction: (Int, Float) -> Int =  ::spacingFunction
    private val sizeFunction: (Int, Int, Float) -> Int =  ::sizeFunction
    /**
     * A linear map with no clamping, so an x above inMax extrapolates; equal input bounds return
     * outMax instead of dividing by zero.
     */
    private fun mapRange(x: Int, inMin: Int, inMax: Int, outMin: Int, outMax: Int): Int {

        if (inMin == inMax) return outMax
        val scale = (x - inMin) / (inMax - inMin).toFloat()
        return (scale * (outMax - outMin) + outMin).roundToInt()
    }

    fun resolveDimenId(
        context: Context,
        daysOfInstall: Int = 2,
        isLessThanHour: Boolean = false,
        isHourAndHalf: Boolean = false
    ): Int {
        val textSize = NotchPreferences.getNotificationTitleSize(context)
        val textSubTextSize = NotchPreferences.getNotificationSubTextSize(context)

        val fontStyle =
            AppPreferences.getString(context, "key_font_style", "System")

        // A title percentage of 50 maps to 28 in the 22–34 range.
        val titleSize = mapRange(textSize, 0, 100, 22, 34)
        val titleAdjust = spacingFunction(
            titleSize,
            fontScaleFunction(fontStyle, titleSize)
        )
        val subtitleAdjust =
            sizeFunction(textSubTextSize, daysOfInstall, fontScaleFunction(fontStyle, textSubTextSize))

        // Never below 130 before the time bonuses. With both percentages at 50, the System font
        // and days 2, this is max(130, 28 + 0 + 100 + 23) = 151, or 266 with isLessThanHour.
        val baseValue = max(130, (titleSize + titleAdjust) + (100 + subtitleAdjust)) +
                (if (isLessThanHour) 115 else 0) +
                (if (isHourAndHalf) 40 else 0)

        val dimenName = "_${baseValue}sdp"

        // Resolved by name at run time, so the computed number must match a dimen the app defines;
        // getIdentifier returns 0 when none does.
        return context.resources.getIdentifier(dimenName, "dimen", context.packageName)
    }
}
