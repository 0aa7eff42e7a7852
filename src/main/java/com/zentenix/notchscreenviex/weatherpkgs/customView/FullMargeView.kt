/*
 * Builds a horizontal row of 24 hourly forecast slots by inflating a layout into itself. For each
 * slot it collects the container, time text, weather icon, temperature text and feels-like text
 * into five parallel lists that share one index. When XML attributes are present, the constructor
 * reads sizes for the fonts, icon, slot width and background corner radius, and applies them to
 * every slot. Callers then fill in content through the four read-only list getters, using the same
 * index across them to address one hour.
 */
package com.zentenix.notchscreenviex.weatherpkgs.customView

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zentenix.notchscreenviex.R
import kotlin.math.roundToInt

class FullMargeView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(
    context,
    attr,
    defStyleAttr) {
    /**
     * Index i holds the view with id txtTime(i+1); icons, temperatures, feelsLikes and slots use
     * the same mapping, so index 0 in every list belongs to the first hourly slot.
     */
    private val times: MutableList<TextView> = ArrayList()
    private val icons: MutableList<ImageView> = ArrayList()
    private val temperatures: MutableList<TextView> = ArrayList()
    private val feelsLikes: MutableList<TextView> = ArrayList()
    /**
     * Slot containers are used only for styling in init, where their width and background corner
     * radius are set; no getter exposes them.
     */
    private val slots: MutableList<View> = ArrayList()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Inflating with attachToRoot true adds the layout's children directly under this view,
        // which lets the findViewById calls below resolve them, so every lookup must come after
        // this line.
        LayoutInflater.from(context).inflate(R.layout.weather_custom_view_hourly_forecast, this, true)
        // The add order fixes the index: slot1 goes to index 0 and slot24 to index 23, matching
        // the other four lists.
        slots.add(findViewById<View>(R.id.slot1))
        slots.add(findViewById<View>(R.id.slot2))
        slots.add(findViewById<View>(R.id.slot3))
        slots.add(findViewById<View>(R.id.slot4))
        slots.add(findViewById<View>(R.id.slot5))
        slots.add(findViewById<View>(R.id.slot6))
        slots.add(findViewById<View>(R.id.slot7))
        slots.add(findViewById<View>(R.id.slot8))
        slots.add(findViewById<View>(R.id.slot9))
        slots.add(findViewById<View>(R.id.slot10))
        slots.add(findViewById<View>(R.id.slot11))
        slots.add(findViewById<View>(R.id.slot12))
        slots.add(findViewById<View>(R.id.slot13))
        slots.add(findViewById<View>(R.id.slot14))
        slots.add(findViewById<View>(R.id.slot15))
        slots.add(findViewById<View>(R.id.slot16))
        slots.add(findViewById<View>(R.id.slot17))
        slots.add(findViewById<View>(R.id.slot18))
        slots.add(findViewById<View>(R.id.slot19))
        slots.add(findViewById<View>(R.id.slot20))
        slots.add(findViewById<View>(R.id.slot21))
        slots.add(findViewById<View>(R.id.slot22))
        slots.add(findViewById<View>(R.id.slot23))
        slots.add(findViewById<View>(R.id.slot24))
        times.add(findViewById<TextView>(R.id.txtTime1))
        times.add(findViewById<TextView>(R.id.txtTime2))
        times.add(findViewById<TextView>(R.id.txtTime3))
        times.add(findViewById<TextView>(R.id.txtTime4))
        times.add(findViewById<TextView>(R.id.txtTime5))
        times.add(findViewById<TextView>(R.id.txtTime6))
        times.add(findViewById<TextView>(R.id.txtTime7))
        times.add(findViewById<TextView>(R.id.txtTime8))
        times.add(findViewById<TextView>(R.id.txtTime9))
        times.add(findViewById<TextView>(R.id.txtTime10))
        times.add(findViewById<TextView>(R.id.txtTime11))
        times.add(findViewById<TextView>(R.id.txtTime12))
        times.add(findViewById<TextView>(R.id.txtTime13))
        times.add(findViewById<TextView>(R.id.txtTime14))
        times.add(findViewById<TextView>(R.id.txtTime15))
        times.add(findViewById<TextView>(R.id.txtTime16))
        times.add(findViewById<TextView>(R.id.txtTime17))
        times.add(findViewById<TextView>(R.id.txtTime18))
        times.add(findViewById<TextView>(R.id.txtTime19))
        times.add(findViewById<TextView>(R.id.txtTime20))
        times.add(findViewById<TextView>(R.id.txtTime21))
        times.add(findViewById<TextView>(R.id.txtTime22))
        times.add(findViewById<TextView>(R.id.txtTime23))
        times.add(findViewById<TextView>(R.id.txtTime24))
        icons.add(findViewById<ImageView>(R.id.imgWeather1))
        icons.add(findViewById<ImageView>(R.id.imgWeather2))
        icons.add(findViewById<ImageView>(R.id.imgWeather3))
        icons.add(findViewById<ImageView>(R.id.imgWeather4))
        icons.add(findViewById<ImageView>(R.id.imgWeather5))
        icons.add(findViewById<ImageView>(R.id.imgWeather6))
        icons.add(findViewById<ImageView>(R.id.imgWeather7))
        icons.add(findViewById<ImageView>(R.id.imgWeather8))
        icons.add(findViewById<ImageView>(R.id.imgWeather9))
        icons.add(findViewById<ImageView>(R.id.imgWeather10))
        icons.add(findViewById<ImageView>(R.id.imgWeather11))
        icons.add(findViewById<ImageView>(R.id.imgWeather12))
        icons.add(findViewById<ImageView>(R.id.imgWeather13))
        icons.add(findViewById<ImageView>(R.id.imgWeather14))
        icons.add(findViewById<ImageView>(R.id.imgWeather15))
        icons.add(findViewById<ImageView>(R.id.imgWeather16))
        icons.add(findViewById<ImageView>(R.id.imgWeather17))
        icons.add(findViewById<ImageView>(R.id.imgWeather18))
        icons.add(findViewById<ImageView>(R.id.imgWeather19))
        icons.add(findViewById<ImageView>(R.id.imgWeather20))
        icons.add(findViewById<ImageView>(R.id.imgWeather21))
        icons.add(findViewById<ImageView>(R.id.imgWeather22))
        icons.add(findViewById<ImageView>(R.id.imgWeather23))
        icons.add(findViewById<ImageView>(R.id.imgWeather24))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature1))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature2))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature3))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature4))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature5))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature6))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature7))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature8))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature9))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature10))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature11))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature12))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature13))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature14))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature15))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature16))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature17))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature18))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature19))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature20))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature21))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature22))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature23))
        temperatures.add(findViewById<TextView>(R.id.txtTemperature24))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike1))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike2))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike3))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike4))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike5))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike6))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike7))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike8))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike9))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike10))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike11))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike12))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike13))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike14))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike15))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike16))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike17))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike18))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike19))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike20))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike21))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike22))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike23))
        feelsLikes.add(findViewById<TextView>(R.id.txtFeelsLike24))
        // A view built in code passes a null attribute set, so all styling is skipped and every
        // slot keeps the sizes from the inflated layout.
        if (attr != null) {
            try {
                // Only the FullMargeView styleable is read, with no default style attribute or
                // resource, so each value comes from the XML tag or else from the fallback
                // dimension given beside it.
                val typedArray = context.obtainStyledAttributes(
                    attr,
                    R.styleable.FullMargeView,
                    0, 0)
                // The time and temperature fonts are multiplied by 0.9 after lookup, whether the
                // value came from the attribute or the fallback, so a 20px attribute yields 18px
                // text; the feels-like font is used unscaled.
                val timeTextFont = typedArray.getDimension(R.styleable.FullMargeView_timeFont,
                    context.resources.getDimension(com.intuit.ssp.R.dimen._10ssp)) * .9f
                val temperatureTextFont = typedArray.getDimension(R.styleable.FullMargeView_temperatureFont,
                    context.resources.getDimension(com.intuit.ssp.R.dimen._11ssp)) * .9f
                val feelsLikeTextFont = typedArray.getDimension(R.styleable.FullMargeView_feelsLike,
                    context.resources.getDimension(com.intuit.sdp.R.dimen._7sdp))
                // Icon size and slot width are rounded to whole pixels because layout params take
                // Int, e.g. 31.5px becomes 32.
                val imageSize = typedArray.getDimension(R.styleable.FullMargeView_imageSize,
                    context.resources.getDimension(com.intuit.sdp.R.dimen._20sdp)).roundToInt()
                // The corner radius stays a Float since GradientDrawable accepts fractional
                // pixels.
                val radiusBack = typedArray.getDimension(R.styleable.FullMargeView_backRadius,
                    context.resources.getDimension(com.intuit.sdp.R.dimen._7sdp))
                val itemWidth = typedArray.getDimension(R.styleable.FullMargeView_itemWidth,
                    context.resources.getDimension(com.intuit.sdp.R.dimen._35sdp)).roundToInt()
                // The bound comes from times alone, and the loop indexes the other four lists with
                // the same i, so each must hold at least as many entries; this holds while all
                // five are filled with 24.
                val size = times.size
                for (i in 0..<size) {
                    // dimensions from the attributes are already in pixels
                    times[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextFont)
                    temperatures[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, temperatureTextFont)
                    feelsLikes[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, feelsLikeTextFont)
                    // Layout params are changed in place without calling setLayoutParams; this
                    // runs in the constructor, before the first measure pass, which reads the new
                    // values.
                    icons[i].layoutParams.height = imageSize
                    icons[i].layoutParams.width = imageSize
                    (slots[i] as LinearLayout).layoutParams.width = itemWidth
                    // The cast requires each slot to be a LinearLayout in the inflated layout; any
                    // other type throws, and the catch below then ends styling at that slot,
                    // leaving later slots at layout defaults.
                    val shape = (slots[i] as LinearLayout).background
                    // Only a GradientDrawable background gets the radius; any other background, or
                    // none, is left as it is.
                    if (shape is GradientDrawable) {
                        (shape as GradientDrawable).cornerRadius = radiusBack
                    }
                }
                // Recycling returns the TypedArray to the framework, so it must not be read after
                // this point.
                typedArray.recycle()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * The four getters return the backing lists themselves typed as List, so callers cannot add or
     * remove entries through them but get the live views to set text and images on by index.
     */
    val allFeelsLike: List<TextView>
        get() = feelsLikes

    val allIcon: List<ImageView>
        get() = icons

    val allTemperature: List<TextView>
        get() = temperatures

    val allTimes: List<TextView>
        get() = times
}
