/*
 * Holds sizing data for the notch: pixel bounds for small, medium and large elements, read from
 * sdp dimension resources, and font names with a per-font text size adjustment. The scale
 * functions map a 0 to 100 setting linearly onto one pair of bounds through mapRange, so
 * loadDimensions must run first; otherwise every bound is zero and each scaled result is zero
 * unless min and max are passed in.
 */
package app.notch2

import android.content.Context
import com.intuit.sdp.R
import kotlin.math.roundToInt

object NotchSizes {

    var smallMin             = 0
    var smallMax             = 0
    var mediumMin            = 0
    var mediumMax            = 0
    var largeMin             = 0
    var largeMax             = 0

    val baseSize             = 54
    val midSize              = 59
    val maxSize             = 63

    val fontNames = listOf(
        "System",
        "Core UI",
        "Padkova",
        "Nunito",
        "McLaren",
        "Freeman",
        "DMSerifText",
        "ComicRelief",
        "SulphurPoint",
        "Sansita",
        "Museo Moerno",
        "RhodiumLibre",
        "Bayon",
        "Bricolage",
        "Lora",
        "Madimi One",
        "El Messiri",
        "Dyna Puff",
        "Pathway",
        "Baloo Bhai",
        "Edu"
    )

    val fontSizeMapper: (Int, String) -> Float = { sizeDp, font -> scaleFont(sizeDp, font) }

    // Some fonts render smaller, so their size is raised by 10%
    @JvmStatic
    fun scaleFont(sizeDp: Int, font: String): Float {
        // Listed fonts get 10% more, so 20 becomes 22.0. The names must match fontNames entries
        // exactly, so renaming an entry there needs the same change here.
        return when (font) {
            "McLaren", "Baloo Bhai"-> sizeDp + (sizeDp * 0.1f)
            "Museo Moerno" -> sizeDp + (sizeDp * 0.1f)
            "" -> sizeDp + (sizeDp * 0.1f)
            "El Messiri" -> sizeDp + (sizeDp * 0.1f)
            "Bayon" -> sizeDp + (sizeDp * 0.1f)
            "Freeman" -> sizeDp + (sizeDp * 0.1f)
            "RhodiumLibre" -> sizeDp + (sizeDp * 0.1f)
            else -> sizeDp.toFloat()
        }
    }

    fun mapRange(
        value: Int,
        fromStart: Int, fromEnd: Int,
        toStart: Int, toEnd: Int
    ): Int {
        // Equal start and end would divide by zero. Example: 50 on 0..100 into 10..36 gives 23;
        // input is not clamped, so 150 gives 49.
        if (fromStart == fromEnd) return toEnd
        val ratio = (value - fromStart.toFloat()) / (fromEnd - fromStart.toFloat())
        return (ratio * (toEnd - toStart.toFloat()) + toStart).roundToInt()
    }

    fun scaleSmall(value: Int, min: Int? = null, max: Int? = null): Int {
        return mapRange(value, 0, 100, min ?: smallMin, max ?: smallMax)
    }

    fun scaleMedium(value: Int, min: Int? = null, max: Int? = null): Int {
        return mapRange(value, 0, 100, min ?: mediumMin, max ?: mediumMax)
    }

    fun scaleLarge(value: Int, min: Int? = null, max: Int? = null): Int {
        return mapRange(value, 0, 100, min ?: largeMin, max ?: largeMax)
    }

    fun loadDimensions(context: Context, force: Boolean = false) {
        // A nonzero smallMin marks the bounds as loaded, and force reloads them anyway.
        if (smallMin != 0 && !force) return
        smallMin  = context.resources.getDimensionPixelSize(R.dimen._5sdp)
        smallMax  = context.resources.getDimensionPixelSize(R.dimen._18sdp)
        mediumMin = context.resources.getDimensionPixelSize(R.dimen._3sdp)
        mediumMax = context.resources.getDimensionPixelSize(R.dimen._15sdp)
        largeMin  = context.resources.getDimensionPixelSize(R.dimen._3sdp)
        largeMax  = context.resources.getDimensionPixelSize(R.dimen._11sdp)
    }
}
