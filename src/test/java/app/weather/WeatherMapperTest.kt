/*
 * Checks how WeatherMapper turns a WeatherSnapshot into a DayPeriod, plus the icon and string
 * resource shown with it. The cases cover WMO code 95 at night, code 0 at night, the rain amount
 * threshold and when wind overrides the code.
 */
package app.weather

import app.weather.WeatherMapper.DayPeriod
import app.weather.WeatherMapper.WeatherSnapshot
import com.zentenix.notchscreenviex.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WeatherMapperTest {
    // "99" never matches the clock's hour, so clear skies stay clear whatever time the test runs.
    private fun snapshot(code: Int, isDay: Boolean = true, wind: Double = 0.0, rain: Double = 0.0) =
        WeatherSnapshot(code, "12", isDay, wind, rain, 20.0, "99", "99")

    @Test
    fun theIslandShowsTheConditionOfTheWmoCode() {
        val storm = WeatherMapper.toWeatherOutput(snapshot(95, isDay = false))
        assertEquals(DayPeriod.THUNDERSTORM, storm.type)
        assertEquals(R.drawable.weather_thunderstorms, storm.icon)
        assertEquals("Thunderstorm", RuntimeEnvironment.getApplication().getString(storm.description))
        assertEquals(DayPeriod.CLEAR_NIGHT, WeatherMapper.resolveWeatherType(snapshot(0, isDay = false)))
    }

    @Test
    fun rainIsLightUpTo2point5AndWindOnlyReplacesDrySkies() {
        // 2.4 against 2.5 pins the boundary: 2.5 itself already counts as RAIN, not LIGHT_RAIN.
        assertEquals(DayPeriod.LIGHT_RAIN, WeatherMapper.resolveWeatherType(snapshot(61, rain = 2.4)))
        assertEquals(DayPeriod.RAIN, WeatherMapper.resolveWeatherType(snapshot(61, rain = 2.5)))
        // 30.0 turns overcast code 3 into WINDY while 29.9 leaves it CLOUDY, so the wind threshold
        // is inclusive.
        assertEquals(DayPeriod.WINDY, WeatherMapper.resolveWeatherType(snapshot(3, wind = 30.0)))
        assertEquals(DayPeriod.CLOUDY, WeatherMapper.resolveWeatherType(snapshot(3, wind = 29.9)))
        // Code 65 gives HEAVY_RAIN from the code alone, with rain left at 0.0, and wind of 45 does
        // not replace it because the sky is wet.
        assertEquals(DayPeriod.HEAVY_RAIN, WeatherMapper.resolveWeatherType(snapshot(65, wind = 45.0)))
    }
}
