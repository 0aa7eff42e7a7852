/*
 * Builds a fixed row of 24 hourly forecast slots by inflating weather_custom_view_hourly_forecast
 * into this horizontal, centered LinearLayout. It then gathers each slot's container, time text,
 * icon, temperature text and feels-like text into five parallel lists, in slot order 1 to 24.
 * Index i in every list refers to the same slot. That is how the sizing loop, and callers reading
 * allTimes, allIcon, allTemperature and allFeelsLike, line up one hour's views. When the view is
 * created from XML, size attributes from the FullMargeView styleable are resolved once in init and
 * applied to every slot.
 */
package com.zentenix.notchscreenview.weatherpkgs.customView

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
import com.zentenix.notchscreenview.R
import qh.NumberRounding

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so both code and XML
 * inflation can create the view; defStyleAttr defaults to 0.
 */
class FullMargeView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? =
        null, defStyleAttr: Int = 0
) :
    LinearLayout(context, attr, defStyleAttr) {

    /**
     * These backing lists are filled only in init, and list order matters: position i must match
     * slot i+1 in the layout.
     */
    private val timeViews: MutableList<TextView> = mutableListOf()
    private val iconViews: MutableList<ImageView> = mutableListOf()
    private val temperatureViews: MutableList<TextView> = mutableListOf()
    private val feelsLikeViews: MutableList<TextView> = mutableListOf()
    /**
     * Holds the slot containers; the sizing loop casts each one to LinearLayout, so every slotN in
     * the layout must be a LinearLayout.
     */
    private val slotViews: MutableList<View> = mutableListOf()


    /**
     * These getters return the same list objects typed as read-only List, not copies, so callers
     * get the 24 views in slot order but cannot add or remove through this type.
     */
    val allTimes: List<TextView> get() = timeViews
    val allIcon: List<ImageView> get() = iconViews
    val allTemperature: List<TextView> get() = temperatureViews
    val allFeelsLike: List<TextView> get() = feelsLikeViews

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById lookups below search them; those lookups must come after this call.
        LayoutInflater.from(context).inflate(R.layout.weather_custom_view_hourly_forecast, this, true)

        // Slots are added in ascending id order, giving index 0 for slot1 through index 23 for
        // slot24; the other four lists use the same numbering.
        slotViews.add(findViewById(R.id.slot1))
        slotViews.add(findViewById(R.id.slot2))
        slotViews.add(findViewById(R.id.slot3))
        slotViews.add(findViewById(R.id.slot4))
        slotViews.add(findViewById(R.id.slot5))
        slotViews.add(findViewById(R.id.slot6))
        slotViews.add(findViewById(R.id.slot7))
        slotViews.add(findViewById(R.id.slot8))
        slotViews.add(findViewById(R.id.slot9))
        slotViews.add(findViewById(R.id.slot10))
        slotViews.add(findViewById(R.id.slot11))
        slotViews.add(findViewById(R.id.slot12))
        slotViews.add(findViewById(R.id.slot13))
        slotViews.add(findViewById(R.id.slot14))
        slotViews.add(findViewById(R.id.slot15))
        slotViews.add(findViewById(R.id.slot16))
        slotViews.add(findViewById(R.id.slot17))
        slotViews.add(findViewById(R.id.slot18))
        slotViews.add(findViewById(R.id.slot19))
        slotViews.add(findViewById(R.id.slot20))
        slotViews.add(findViewById(R.id.slot21))
        slotViews.add(findViewById(R.id.slot22))
        slotViews.add(findViewById(R.id.slot23))
        slotViews.add(findViewById(R.id.slot24))


        // The time labels are kept index-aligned with slotViews.
        timeViews.add(findViewById(R.id.txtTime1))
        timeViews.add(findViewById(R.id.txtTime2))
        timeViews.add(findViewById(R.id.txtTime3))
        timeViews.add(findViewById(R.id.txtTime4))
        timeViews.add(findViewById(R.id.txtTime5))
        timeViews.add(findViewById(R.id.txtTime6))
        timeViews.add(findViewById(R.id.txtTime7))
        timeViews.add(findViewById(R.id.txtTime8))
        timeViews.add(findViewById(R.id.txtTime9))
        timeViews.add(findViewById(R.id.txtTime10))
        timeViews.add(findViewById(R.id.txtTime11))
        timeViews.add(findViewById(R.id.txtTime12))
        timeViews.add(findViewById(R.id.txtTime13))
        timeViews.add(findViewById(R.id.txtTime14))
        timeViews.add(findViewById(R.id.txtTime15))
        timeViews.add(findViewById(R.id.txtTime16))
        timeViews.add(findViewById(R.id.txtTime17))
        timeViews.add(findViewById(R.id.txtTime18))
        timeViews.add(findViewById(R.id.txtTime19))
        timeViews.add(findViewById(R.id.txtTime20))
        timeViews.add(findViewById(R.id.txtTime21))
        timeViews.add(findViewById(R.id.txtTime22))
        timeViews.add(findViewById(R.id.txtTime23))
        timeViews.add(findViewById(R.id.txtTime24))

        iconViews.add(findViewById(R.id.imgWeather1))
        iconViews.add(findViewById(R.id.imgWeather2))
        iconViews.add(findViewById(R.id.imgWeather3))
        iconViews.add(findViewById(R.id.imgWeather4))
        iconViews.add(findViewById(R.id.imgWeather5))
        iconViews.add(findViewById(R.id.imgWeather6))
        iconViews.add(findViewById(R.id.imgWeather7))
        iconViews.add(findViewById(R.id.imgWeather8))
        iconViews.add(findViewById(R.id.imgWeather9))
        iconViews.add(findViewById(R.id.imgWeather10))
        iconViews.add(findViewById(R.id.imgWeather11))
        iconViews.add(findViewById(R.id.imgWeather12))
        iconViews.add(findViewById(R.id.imgWeather13))
        iconViews.add(findViewById(R.id.imgWeather14))
        iconViews.add(findViewById(R.id.imgWeather15))
        iconViews.add(findViewById(R.id.imgWeather16))
        iconViews.add(findViewById(R.id.imgWeather17))
        iconViews.add(findViewById(R.id.imgWeather18))
        iconViews.add(findViewById(R.id.imgWeather19))
        iconViews.add(findViewById(R.id.imgWeather20))
        iconViews.add(findViewById(R.id.imgWeather21))
        iconViews.add(findViewById(R.id.imgWeather22))
        iconViews.add(findViewById(R.id.imgWeather23))
        iconViews.add(findViewById(R.id.imgWeather24))

        temperatureViews.add(findViewById(R.id.txtTemperature1))
        temperatureViews.add(findViewById(R.id.txtTemperature2))
        temperatureViews.add(findViewById(R.id.txtTemperature3))
        temperatureViews.add(findViewById(R.id.txtTemperature4))
        temperatureViews.add(findViewById(R.id.txtTemperature5))
        temperatureViews.add(findViewById(R.id.txtTemperature6))
        temperatureViews.add(findViewById(R.id.txtTemperature7))
        temperatureViews.add(findViewById(R.id.txtTemperature8))
        temperatureViews.add(findViewById(R.id.txtTemperature9))
        temperatureViews.add(findViewById(R.id.txtTemperature10))
        temperatureViews.add(findViewById(R.id.txtTemperature11))
        temperatureViews.add(findViewById(R.id.txtTemperature12))
        temperatureViews.add(findViewById(R.id.txtTemperature13))
        temperatureViews.add(findViewById(R.id.txtTemperature14))
        temperatureViews.add(findViewById(R.id.txtTemperature15))
        temperatureViews.add(findViewById(R.id.txtTemperature16))
        temperatureViews.add(findViewById(R.id.txtTemperature17))
        temperatureViews.add(findViewById(R.id.txtTemperature18))
        temperatureViews.add(findViewById(R.id.txtTemperature19))
        temperatureViews.add(findViewById(R.id.txtTemperature20))
        temperatureViews.add(findViewById(R.id.txtTemperature21))
        temperatureViews.add(findViewById(R.id.txtTemperature22))
        temperatureViews.add(findViewById(R.id.txtTemperature23))
        temperatureViews.add(findViewById(R.id.txtTemperature24))

        feelsLikeViews.add(findViewById(R.id.txtFeelsLike1))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike2))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike3))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike4))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike5))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike6))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike7))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike8))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike9))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike10))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike11))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike12))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike13))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike14))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike15))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike16))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike17))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike18))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike19))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike20))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike21))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike22))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike23))
        feelsLikeViews.add(findViewById(R.id.txtFeelsLike24))

        // Apply the XML size attributes to every hourly slot
        try {
            // Only XML construction supplies an attribute set; a view built in code with attr null
            // keeps the sizes its inflated layout declares.
            if (attr != null) {
                val typedArray = context.obtainStyledAttributes(attr, R.styleable.FullMargeView, 0, 0)
                // getDimension returns pixels and falls back to the _10ssp library dimension when
                // timeFont is absent; the result is scaled by 0.9, so a resolved 20px becomes
                // 18px.
                val margeTimeTextSize =
                    typedArray.getDimension(R.styleable.FullMargeView_timeFont, context.resources.getDimension(com.intuit.ssp.R.dimen._10ssp)) * 0.9f

                // Uses the same 0.9 scaling as the time text, with an _11ssp fallback: a resolved
                // 22px gives 19.8px.
                val margeTemperatureTextSize =
                    typedArray.getDimension(
                        R.styleable.FullMargeView_temperatureFont,
                        context.resources.getDimension(com.intuit.ssp.R.dimen._11ssp)
                    ) * 0.9f

                // The feels-like size is used as resolved, without the 0.9 factor, and falls back
                // to _7sdp.
                val margeFeelsLikeTextSize =
                    typedArray.getDimension(R.styleable.FullMargeView_feelsLike, context.resources.getDimension(com.intuit.sdp.R.dimen._7sdp))

                // Layout params take whole pixels, so the icon edge length goes through
                // NumberRounding.roundToInt and is then used for both width and height.
                val margeImageSize = NumberRounding.roundToInt(
                    typedArray.getDimension(
                        R.styleable.FullMargeView_imageSize,
                        context.resources.getDimension(com.intuit.sdp.R.dimen._20sdp)
                    )
                )

                // Kept as a float because GradientDrawable.setCornerRadius takes float pixels.
                val margeBackRadius = typedArray.getDimension(
                    R.styleable.FullMargeView_backRadius, context.resources.getDimension(com.intuit.sdp.R.dimen._7sdp)
                )

                // Gives the slot width in whole pixels, with a _35sdp fallback; only the width is
                // set, so slot height stays as the layout defines it.
                val margeItemWidth = NumberRounding.roundToInt(
                    typedArray.getDimension(
                        R.styleable.FullMargeView_itemWidth,
                        context.resources.getDimension(com.intuit.sdp.R.dimen._35sdp)
                    )
                )

                // The bound comes from timeViews but is used to index all five lists, so each list
                // must hold at least that many entries; as filled above, each holds 24.
                val count = timeViews.size
                for (i in 0 until count) {
                    // COMPLEX_UNIT_PX is used because getDimension already produced pixels; the
                    // plain setTextSize(float) treats its value as sp and would scale it a second
                    // time.
                    timeViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, margeTimeTextSize)
                    temperatureViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, margeTemperatureTextSize)
                    feelsLikeViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, margeFeelsLikeTextSize)


                    // Layout params are edited in place during construction, before the first
                    // measure pass, so the new sizes take effect when the row is first laid out.
                    iconViews[i].layoutParams.height = margeImageSize
                    iconViews[i].layoutParams.width = margeImageSize
                    (slotViews[i] as LinearLayout).layoutParams.apply {
                        width = margeItemWidth
                    }
                    ((slotViews[i] as LinearLayout).background as? GradientDrawable)?.apply {
                        // Because of the as? cast, a slot whose background is null or is not a
                        // GradientDrawable keeps its corners unchanged instead of throwing.
                        setCornerRadius(margeBackRadius)
                    }
                }

                // Releases the TypedArray once all values have been read; nothing uses typedArray
                // after this call.
                typedArray.recycle()
            }
        } catch (exception: Exception) {
        }
    }
}
