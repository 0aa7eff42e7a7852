/*
 * Turns a WeatherSnapshot into a WeatherCondition holding an icon, a background, two animation
 * entries and a description string resource. toWeatherOutput drives the flow. resolveWeatherType
 * first reduces the weather code, wind speed and clock to a DayPeriod. toLottieVariant then folds
 * that DayPeriod and isDay into a coarser WeatherVariant, and getDescriptionRes picks the text.
 * Icons are looked up by DayPeriod, while backgrounds and animations are looked up by
 * WeatherVariant. The only mutable state is one Calendar shared by all calls, which
 * resolveWeatherType resets to the current time before it reads the hour.
 */
package app.weather

import android.icu.util.Calendar
import androidx.annotation.StringRes
import com.zentenix.notchscreenviex.R

/**
 * Keeps all state at object level: the lookup maps and the calendar are created once, when the
 * object is first accessed.
 */
object WeatherMapper {

    /**
     * Condition category chosen from a weather code. Day and night are split here only for clear,
     * partly cloudy and mostly cloudy skies; other categories leave that choice to the isDay
     * argument of toLottieVariant. Within this object, MORNING and EVENING are produced only by
     * the hour check in resolveWeatherType.
     */
    enum class DayPeriod {
        MORNING,
        EVENING,
        CLEAR,
        CLEAR_NIGHT,

        PARTLY_CLOUDY,
        PARTLY_CLOUDY_NIGHT,

        MOSTLY_CLOUDY,
        MOSTLY_CLOUDY_NIGHT,
        CLOUDY,
        WINDY,

        RAIN,
        LIGHT_RAIN,
        SCATTERED_SHOWERS,
        HEAVY_RAIN,

        LIGHT_SNOW,
        MODERATE_SNOW,
        SNOW_SHOWERS,
        HEAVY_SNOW,
        BLOWING_SNOW,
        RAIN_AND_SNOW,

        THUNDERSTORM,
        SCATTERED_THUNDERSTORMS,

        HAIL,
        HAIL_SHOWERS,

        FOG,
        DEPOSITING_RIME_FOG,
    }

    /**
     * Key for the animation and background maps. Several DayPeriod values collapse onto one
     * variant: RAIN, LIGHT_RAIN and SCATTERED_SHOWERS all become LIGHT_RAIN_DAY in daytime. There
     * is no fog night constant, so fog always uses FOG_DAY.
     */
    enum class WeatherVariant {
        CLEAR_NIGHT,
        CLOUDY_DAY,
        FOG_DAY,
        HEAVY_RAIN_DAY,
        HEAVY_RAIN_NIGHT,
        LIGHT_RAIN_DAY,
        LIGHT_RAIN_NIGHT,
        CLEAR_DAY,
        MOSTLY_CLEAR_DAY,
        MOSTLY_CLEAR_NIGHT,
        MOSTLY_CLOUD_DAY,
        MOSTLY_CLOUD_NIGHT,
        RAIN_SNOW,
        SNOW_DAY,
        SNOW_NIGHT,
        THUNDERSTORM_RAIN_DAY,
        THUNDERSTORM_RAIN_NIGHT,
        WINDY_DAY,
        WINDY_NIGHT,
        CLOUDY_NIGHT,
        CLEAR_MORNING,
        CLEAR_EVENING
    }

    /**
     * Result handed to the caller. icon and background are drawable resource ids and description
     * is a string resource id. As built by toWeatherOutput, lottieAnimation always holds two
     * entries, with the big-layout entry first and the small-layout entry second.
     */
    class WeatherCondition(
        val icon: Int,
        val type: DayPeriod,
        val lottieAnimation: List<String>,
        val background: Int,
        @StringRes val description: Int
    ) {
        /**
         * Compares all five properties. lottieAnimation uses List equality, so two separate lists
         * with the same entries in the same order count as equal. Any new property must be added
         * here and in hashCode together, so that equal objects keep equal hashes.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WeatherCondition) return false

            if (icon != other.icon) return false
            if (type != other.type) return false
            if (lottieAnimation != other.lottieAnimation) return false
            if (background != other.background) return false
            if (description != other.description) return false

            return true
        }

        /**
         * Uses the usual 31-multiplier combination over the same five properties that equals
         * checks. For an Int, hashCode() is the value itself, so icon seeds result unchanged.
         */
        override fun hashCode(): Int {
            var result = icon.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + lottieAnimation.hashCode()
            result = 31 * result + background.hashCode()
            result = 31 * result + description.hashCode()
            return result
        }

        override fun toString(): String {
            return "WeatherOutput(icon=$icon, type=$type, lottieAnimation=$lottieAnimation, background=$background, description=$description)"
        }
    }

    /**
     * Input for one mapping. time, sunrise and sunset are compared as plain strings against a
     * zero-padded current hour in resolveWeatherType. They must use that same two-digit form, such
     * as "07", for the morning or evening case to ever match.
     */
    data class WeatherSnapshot(
        val weatherCode: Int,
        val time: String,
        val isDay: Boolean,
        val windSpeed: Double,
        val precipitation: Double,
        val temperature: Double,
        val sunrise: String,
        val sunset: String
    ) {
        /**
         * The Double properties are compared with compareTo, not ==. As a result, two NaN values
         * count as equal, while 0.0 and -0.0 count as different. Double.hashCode in hashCode
         * follows the same rules, so equal snapshots still hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WeatherSnapshot) return false

            if (weatherCode != other.weatherCode) return false
            if (time != other.time) return false
            if (isDay != other.isDay) return false
            if (windSpeed.compareTo(other.windSpeed) != 0) return false
            if (precipitation.compareTo(other.precipitation) != 0) return false
            if (temperature.compareTo(other.temperature) != 0) return false
            if (sunrise != other.sunrise) return false
            if (sunset != other.sunset) return false

            return true
        }

        /**
         * Mirrors equals property by property. weatherCode seeds result directly because it is
         * already an Int.
         */
        override fun hashCode(): Int {
            var result = weatherCode
            result = 31 * result + time.hashCode()
            result = 31 * result + isDay.hashCode()
            result = 31 * result + windSpeed.hashCode()
            result = 31 * result + precipitation.hashCode()
            result = 31 * result + temperature.hashCode()
            result = 31 * result + sunrise.hashCode()
            result = 31 * result + sunset.hashCode()
            return result
        }

        override fun toString(): String {
            return "WeatherInput(weatherCode=$weatherCode, time=$time, isDay=$isDay, windSpeed=$windSpeed, precipitation=$precipitation, temperature=$temperature, sunrise=$sunrise, sunset=$sunset)"
        }
    }


    /**
     * Single Calendar reused by every resolveWeatherType call. Calendar.getInstance fixes its time
     * zone to the device default at the moment this object is initialised, so HOUR_OF_DAY is read
     * in that zone.
     */
    private val calendar: Calendar = Calendar.getInstance()

    /**
     * Icons are keyed by DayPeriod rather than WeatherVariant, so the icon keeps finer detail than
     * the animation. For example, LIGHT_RAIN and RAIN get different icons but the same light-rain
     * animation. Every DayPeriod has an entry here, and MORNING and EVENING share one drawable.
     */
    private val weatherIcons = mapOf(
        DayPeriod.CLEAR to R.drawable.weather_clear,
        DayPeriod.MORNING to R.drawable.weather_sunrise_sunset,
        DayPeriod.EVENING to R.drawable.weather_sunrise_sunset,
        DayPeriod.CLEAR_NIGHT to R.drawable.weather_clear_night,
        DayPeriod.PARTLY_CLOUDY to R.drawable.weather_mostly_clear,
        DayPeriod.PARTLY_CLOUDY_NIGHT to R.drawable.weather_mostly_clear_night,
        DayPeriod.MOSTLY_CLOUDY to R.drawable.weather_mostly_cloudy,
        DayPeriod.MOSTLY_CLOUDY_NIGHT to R.drawable.weather_mostly_cloudy_night,
        DayPeriod.CLOUDY to R.drawable.weather_cloudy,
        DayPeriod.WINDY to R.drawable.weather_windy,
        DayPeriod.RAIN to R.drawable.weather_wind_and_rain,
        DayPeriod.LIGHT_RAIN to R.drawable.weather_light_rain,
        DayPeriod.SCATTERED_SHOWERS to R.drawable.weather_scattered_showers,
        DayPeriod.HEAVY_RAIN to R.drawable.weather_heavy_rain_showers,
        DayPeriod.LIGHT_SNOW to R.drawable.weather_light_snow_showers,
        DayPeriod.MODERATE_SNOW to R.drawable.weather_chance_of_snow_showers,
        DayPeriod.SNOW_SHOWERS to R.drawable.weather_scattered_snow_showers,
        DayPeriod.HEAVY_SNOW to R.drawable.weather_heavy_snow_showers,
        DayPeriod.BLOWING_SNOW to R.drawable.weather_blowing_snow,
        DayPeriod.RAIN_AND_SNOW to R.drawable.weather_rain_and_snow,
        DayPeriod.THUNDERSTORM to R.drawable.weather_thunderstorms,
        DayPeriod.SCATTERED_THUNDERSTORMS to R.drawable.weather_scattered_thunderstorms,
        DayPeriod.HAIL to R.drawable.weather_hail,
        DayPeriod.HAIL_SHOWERS to R.drawable.weather_hail_showers,
        DayPeriod.FOG to R.drawable.weather_fog,
        DayPeriod.DEPOSITING_RIME_FOG to R.drawable.weather_depositing_rime_fog
    )

    // Morning and evening use drawable ids (as strings) instead of Lottie asset paths
    private val lottieFiles = mapOf(
        WeatherVariant.CLEAR_NIGHT to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Clear Night.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Clear Night.json"
        ),
        WeatherVariant.CLOUDY_DAY to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Cloudy day.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Cloudy Day.json"
        ),
        WeatherVariant.FOG_DAY to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Fog Day.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Fog Day.json"
        ),
        WeatherVariant.LIGHT_RAIN_DAY to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Light Rain Day.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Light Rain Day.json"
        ),
        WeatherVariant.LIGHT_RAIN_NIGHT to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Light Rain Night.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Light Rain Night.json"
        ),
        WeatherVariant.HEAVY_RAIN_DAY to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Heavy Rain Day.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Heavy Rain Day.json"
        ),
        WeatherVariant.HEAVY_RAIN_NIGHT to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Heavy Rain Night.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Heavy Rain Night.json"
        ),
        WeatherVariant.CLEAR_DAY to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Clear Day.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Clear Day.json"
        ),
        WeatherVariant.MOSTLY_CLEAR_DAY to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Mostly Clear Day.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Mostly Clear Day.json"
        ),
        WeatherVariant.MOSTLY_CLEAR_NIGHT to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Mostly Clear Night.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Mostly Clear Night.json"
        ),
        WeatherVariant.MOSTLY_CLOUD_DAY to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Mostly Cloud Day.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Mostly Cloud Day.json"
        ),
        WeatherVariant.MOSTLY_CLOUD_NIGHT to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Mostly Cloud Night.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Mostly Cloud Night.json"
        ),
        WeatherVariant.RAIN_SNOW to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Rain Snow.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Rain Snow.json"
        ),
        WeatherVariant.SNOW_DAY to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Snow Day.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Snow Day.json"
        ),
        WeatherVariant.SNOW_NIGHT to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Snow Night.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Snow Night.json"
        ),
        WeatherVariant.THUNDERSTORM_RAIN_DAY to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Thunderstorm Rain Day.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Thunderstorm Rain Day.json"
        ),
        WeatherVariant.THUNDERSTORM_RAIN_NIGHT to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Thunderstorm Rain Night.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Thunderstorm Rain Night.json"
        ),
        WeatherVariant.WINDY_DAY to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Windy Day.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Windy Day.json"
        ),
        WeatherVariant.WINDY_NIGHT to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Windy Night.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Windy Night.json"
        ),
        WeatherVariant.CLOUDY_NIGHT to listOf(
            "WeatherPredicationBigLayoutLottieFiles/Big Cloudy Night.json",
            "WeatherPredicationSmallLayoutLottieFiles/Small Cloudy Night.json"
        ),
        WeatherVariant.CLEAR_MORNING to listOf(
            R.drawable.weather_morning_background.toString(),
            R.drawable.weather_morning_background.toString()
        ),
        WeatherVariant.CLEAR_EVENING to listOf(
            R.drawable.weather_evening_background.toString(),
            R.drawable.weather_evening_background.toString()
        )
    )

    /**
     * Has an entry for every WeatherVariant. CLEAR_MORNING and CLEAR_EVENING reuse the drawables
     * that lottieFiles stores as strings for them, so for those two variants the background and
     * both animation entries name the same resource.
     */
    private val backgrounds = mapOf(
        WeatherVariant.CLEAR_DAY to R.drawable.weather_lottie_drawable_clear_day,
        WeatherVariant.CLEAR_NIGHT to R.drawable.weather_lottie_drawable_clear_night,
        WeatherVariant.CLOUDY_DAY to R.drawable.weather_lottie_drawable_cloudy_day,
        WeatherVariant.CLOUDY_NIGHT to R.drawable.weather_lottie_drawable_cloudy_night,
        WeatherVariant.LIGHT_RAIN_DAY to R.drawable.weather_lottie_drawable_light_rain_day,
        WeatherVariant.LIGHT_RAIN_NIGHT to R.drawable.weather_lottie_drawable_light_rain_night,
        WeatherVariant.HEAVY_RAIN_DAY to R.drawable.weather_lottie_drawable_heavy_rain_day,
        WeatherVariant.HEAVY_RAIN_NIGHT to R.drawable.weather_lottie_drawable_heavy_rain_night,
        WeatherVariant.MOSTLY_CLEAR_DAY to R.drawable.weather_lottie_drawable_mostly_clear_day,
        WeatherVariant.MOSTLY_CLEAR_NIGHT to R.drawable.weather_lottie_drawable_mostly_clear_night,
        WeatherVariant.MOSTLY_CLOUD_DAY to R.drawable.weather_lottie_drawable_mostly_cloudy_day,
        WeatherVariant.MOSTLY_CLOUD_NIGHT to R.drawable.weather_lottie_drawable_mostly_cloudy_night,
        WeatherVariant.SNOW_DAY to R.drawable.weather_lottie_drawable_snow_day,
        WeatherVariant.SNOW_NIGHT to R.drawable.weather_lottie_drawable_snow_night,
        WeatherVariant.THUNDERSTORM_RAIN_DAY to R.drawable.weather_lottie_drawable_thunderstorm_rain_day,
        WeatherVariant.THUNDERSTORM_RAIN_NIGHT to R.drawable.weather_lottie_drawable_thunderstorm_rain_night,
        WeatherVariant.WINDY_DAY to R.drawable.weather_lottie_drawable_windy_day,
        WeatherVariant.WINDY_NIGHT to R.drawable.weather_lottie_drawable_windy_night,
        WeatherVariant.FOG_DAY to R.drawable.weather_lottie_drawable_fog_day,
        WeatherVariant.RAIN_SNOW to R.drawable.weather_lottie_drawable_rain_snow,
        WeatherVariant.CLEAR_MORNING to R.drawable.weather_morning_background,
        WeatherVariant.CLEAR_EVENING to R.drawable.weather_evening_background
    )

    /**
     * Works in three steps. The weather code picks a base type. Strong wind then replaces calm-sky
     * and fog types with WINDY. Finally, a clear sky may become MORNING or EVENING when the
     * current hour matches sunrise or sunset. Because the wind check returns first, a windy clear
     * hour never reaches the hour check.
     */
    fun resolveWeatherType(input: WeatherSnapshot): DayPeriod {
        // Positional destructuring follows the constructor order of WeatherSnapshot and skips
        // temperature. Reordering those constructor parameters would silently bind the wrong
        // values here.
        val (weatherCode, time, isDay, windSpeed, precipitation, _, sunrise, sunset) = input

        // Codes not listed fall to the else branch as daytime CLEAR, even at night. That result
        // still goes through the wind and hour checks below.
        val type: DayPeriod = when (weatherCode) {
            // Only codes 0, 1 and 2 consult isDay here. The other types get their day or night
            // look later, in toLottieVariant.
            0 -> if (isDay) DayPeriod.CLEAR else DayPeriod.CLEAR_NIGHT
            1 -> if (isDay) DayPeriod.PARTLY_CLOUDY else DayPeriod.PARTLY_CLOUDY_NIGHT
            2 -> if (isDay) DayPeriod.MOSTLY_CLOUDY else DayPeriod.MOSTLY_CLOUDY_NIGHT
            3 -> DayPeriod.CLOUDY
            45 -> DayPeriod.FOG
            48 -> DayPeriod.DEPOSITING_RIME_FOG
            51, 53, 55, 56, 57 -> DayPeriod.LIGHT_RAIN
            // Precipitation splits these codes at 2.5. A value of 1.0 gives LIGHT_RAIN, while
            // exactly 2.5 or more gives RAIN. Code 80 below uses the same cut, with
            // SCATTERED_SHOWERS as its lighter result.
            61, 63, 66, 67 -> if (precipitation < 2.5) DayPeriod.LIGHT_RAIN else DayPeriod.RAIN
            65 -> DayPeriod.HEAVY_RAIN
            68 -> DayPeriod.RAIN_AND_SNOW
            71, 77 -> DayPeriod.LIGHT_SNOW
            73 -> DayPeriod.MODERATE_SNOW
            75 -> DayPeriod.HEAVY_SNOW
            80 -> if (precipitation < 2.5) DayPeriod.SCATTERED_SHOWERS else DayPeriod.RAIN
            81 -> DayPeriod.RAIN
            82 -> DayPeriod.HEAVY_RAIN
            85 -> DayPeriod.SNOW_SHOWERS
            86 -> DayPeriod.HEAVY_SNOW
            95 -> DayPeriod.THUNDERSTORM
            96, 99 -> DayPeriod.HAIL
            else -> DayPeriod.CLEAR
        }

        // A wind speed at or above 30 overrides only the listed calm-sky and fog types; rain,
        // snow, storm and hail keep their type however strong the wind. For example, code 3 with
        // windSpeed 30.0 returns WINDY, while 29.9 stays CLOUDY. Night types are in the list, and
        // toLottieVariant restores day or night from isDay.
        if (windSpeed >= 30 && type in arrayOf(
                DayPeriod.CLEAR,
                DayPeriod.PARTLY_CLOUDY,
                DayPeriod.MOSTLY_CLOUDY,
                DayPeriod.CLEAR_NIGHT,
                DayPeriod.PARTLY_CLOUDY_NIGHT,
                DayPeriod.MOSTLY_CLOUDY_NIGHT,
                DayPeriod.CLOUDY,
                DayPeriod.FOG,
                DayPeriod.DEPOSITING_RIME_FOG,
            )
        ) {
            return DayPeriod.WINDY
        }

        // Only clear skies, day or night, can turn into MORNING or EVENING. An unlisted code
        // qualifies too, since the else branch made it CLEAR.
        if (type == DayPeriod.CLEAR || type == DayPeriod.CLEAR_NIGHT) {
            // Refreshes the shared calendar before reading it, so the hour belongs to this call
            // and not to an earlier one.
            calendar.timeInMillis = System.currentTimeMillis()
            val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            // Zero-pads to two digits: hour 7 becomes "07", 0 becomes "00" and 15 stays "15". The
            // comparisons below are plain string equality, so a sunrise of "7" would never match.
            val formattedHour =
                if (currentHour > 9) currentHour.toString() else "0$currentHour"

            // when takes the first matching branch. If sunrise equals the current hour but time
            // does not, the sunset branch is never tried. If sunrise and sunset are the same hour,
            // only MORNING can result. For example, at 06:40 with sunrise "06" and time "06", the
            // result is MORNING.
            when (formattedHour) {
                sunrise -> if (time == formattedHour) return DayPeriod.MORNING
                // Both the current hour and the snapshot time must equal sunset, so a snapshot for
                // another hour keeps CLEAR or CLEAR_NIGHT even at sunset.
                sunset -> if (time == formattedHour) return DayPeriod.EVENING
            }
        }

        // Reached for every type that was not replaced by WINDY, MORNING or EVENING.
        return type

    }

    /**
     * Chooses the key for animation and background. The when has no else, so adding a DayPeriod
     * constant fails to compile until it is mapped here; getDescriptionRes follows the same rule.
     * isDay is ignored wherever the type already carries day or night.
     */
    fun toLottieVariant(type: DayPeriod, isDay: Boolean): WeatherVariant {
        return when (type) {
            // These types already carry day or night, so isDay is not read. An unlisted code
            // resolved to CLEAR therefore shows CLEAR_DAY even when isDay is false.
            DayPeriod.CLEAR -> WeatherVariant.CLEAR_DAY
            DayPeriod.CLEAR_NIGHT -> WeatherVariant.CLEAR_NIGHT
            DayPeriod.MORNING -> WeatherVariant.CLEAR_MORNING
            DayPeriod.EVENING -> WeatherVariant.CLEAR_EVENING

            DayPeriod.PARTLY_CLOUDY -> WeatherVariant.MOSTLY_CLEAR_DAY
            DayPeriod.PARTLY_CLOUDY_NIGHT -> WeatherVariant.MOSTLY_CLEAR_NIGHT

            DayPeriod.MOSTLY_CLOUDY -> WeatherVariant.MOSTLY_CLOUD_DAY
            DayPeriod.MOSTLY_CLOUDY_NIGHT -> WeatherVariant.MOSTLY_CLOUD_NIGHT

            // CLOUDY and WINDY have no day or night split of their own, so isDay picks the
            // variant. For example, WINDY with isDay false gives WINDY_NIGHT.
            DayPeriod.CLOUDY -> if (isDay) WeatherVariant.CLOUDY_DAY
            else WeatherVariant.CLOUDY_NIGHT

            DayPeriod.WINDY -> if (isDay) WeatherVariant.WINDY_DAY
            else WeatherVariant.WINDY_NIGHT

            // Plain RAIN shares the light-rain animation with lighter rain; only HEAVY_RAIN gets
            // the heavy variants.
            DayPeriod.RAIN,
            DayPeriod.LIGHT_RAIN,
            DayPeriod.SCATTERED_SHOWERS -> if (isDay) WeatherVariant.LIGHT_RAIN_DAY
            else WeatherVariant.LIGHT_RAIN_NIGHT

            DayPeriod.HEAVY_RAIN -> if (isDay) WeatherVariant.HEAVY_RAIN_DAY
            else WeatherVariant.HEAVY_RAIN_NIGHT

            // All snow strengths share one snow animation per time of day, while the icon map
            // still keeps them apart.
            DayPeriod.LIGHT_SNOW,
            DayPeriod.MODERATE_SNOW,
            DayPeriod.SNOW_SHOWERS,
            DayPeriod.HEAVY_SNOW,
            DayPeriod.BLOWING_SNOW -> if (isDay) WeatherVariant.SNOW_DAY
            else WeatherVariant.SNOW_NIGHT

            // Mixed rain and snow has a single variant, with no day or night split.
            DayPeriod.RAIN_AND_SNOW -> WeatherVariant.RAIN_SNOW

            // Hail shares the thunderstorm animation.
            DayPeriod.THUNDERSTORM,
            DayPeriod.SCATTERED_THUNDERSTORMS,
            DayPeriod.HAIL,
            DayPeriod.HAIL_SHOWERS -> if (isDay) WeatherVariant.THUNDERSTORM_RAIN_DAY
            else WeatherVariant.THUNDERSTORM_RAIN_NIGHT

            // Fog has only a day variant, so that variant is used at night as well.
            DayPeriod.FOG,
            DayPeriod.DEPOSITING_RIME_FOG -> WeatherVariant.FOG_DAY

        }
    }

    /**
     * Picks the text resource for a DayPeriod. The day and night forms of clear, partly cloudy and
     * mostly cloudy share one string, while MORNING and EVENING each have their own.
     */
    @StringRes
    fun getDescriptionRes(type: DayPeriod): Int {
        return when (type) {
            DayPeriod.CLEAR -> R.string.weather_clear
            DayPeriod.CLEAR_NIGHT -> R.string.weather_clear
            DayPeriod.MORNING -> R.string.weather_clear_morning
            DayPeriod.EVENING -> R.string.weather_clear_evening
            DayPeriod.PARTLY_CLOUDY -> R.string.weather_partly_cloudy
            DayPeriod.PARTLY_CLOUDY_NIGHT -> R.string.weather_partly_cloudy
            DayPeriod.MOSTLY_CLOUDY -> R.string.weather_mostly_cloudy
            DayPeriod.MOSTLY_CLOUDY_NIGHT -> R.string.weather_mostly_cloudy
            DayPeriod.CLOUDY -> R.string.weather_cloudy
            DayPeriod.WINDY -> R.string.weather_windy
            DayPeriod.RAIN -> R.string.weather_rain
            DayPeriod.LIGHT_RAIN -> R.string.weather_light_rain
            DayPeriod.SCATTERED_SHOWERS -> R.string.weather_scattered_showers
            DayPeriod.HEAVY_RAIN -> R.string.weather_heavy_rain
            DayPeriod.LIGHT_SNOW -> R.string.weather_light_snow
            DayPeriod.MODERATE_SNOW -> R.string.weather_moderate_snow
            DayPeriod.SNOW_SHOWERS -> R.string.weather_snow_showers
            DayPeriod.HEAVY_SNOW -> R.string.weather_heavy_snow
            DayPeriod.BLOWING_SNOW -> R.string.weather_blowing_snow
            DayPeriod.RAIN_AND_SNOW -> R.string.weather_rain_and_snow
            DayPeriod.THUNDERSTORM -> R.string.weather_thunderstorm
            DayPeriod.SCATTERED_THUNDERSTORMS -> R.string.weather_scattered_Thunderstorms
            DayPeriod.HAIL -> R.string.weather_hail
            DayPeriod.HAIL_SHOWERS -> R.string.weather_hail_showers
            DayPeriod.FOG -> R.string.weather_fog
            DayPeriod.DEPOSITING_RIME_FOG -> R.string.weather_freezing_fog
        }
    }

    /**
     * Resolves the type once and reuses it for the icon, the description and the variant. All
     * parts of the result therefore agree, even though resolveWeatherType reads the clock.
     */
    fun toWeatherOutput(input: WeatherSnapshot): WeatherCondition {
        val type = resolveWeatherType(input)
        // Uses the resolved type rather than the raw code, so WINDY, MORNING and EVENING reach the
        // animation and background. isDay comes straight from the snapshot.
        val variant = toLottieVariant(type, input.isDay)
        val description = getDescriptionRes(type)

        // Every DayPeriod and WeatherVariant currently has a map entry, so these fallbacks apply
        // only if a constant is added without one. In that case the result shows the clear icon,
        // the morning background and the clear-night animations.
        return WeatherCondition(
            icon = weatherIcons[type] ?: R.drawable.weather_clear,
            background = backgrounds[variant] ?: R.drawable.weather_morning_background,
            lottieAnimation = lottieFiles[variant] ?: listOf(
                "WeatherPredicationBigLayoutLottieFiles/Big Clear Night.json",
                "WeatherPredicationSmallLayoutLottieFiles/Small Clear Night.json"
            ),
            description = description,
            type = type,
        )
    }

}
