package com.zentenix.notchscreenviex.weather

import android.os.Looper
import app.notch2.WeatherIslandManager
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The weather island's data comes from the stand-in server (stubs/server/data_server.py) on this
 * machine, which the weather.server setting points the app at.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherDataTest {

    companion object {
        private lateinit var server: Process

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ProcessBuilder("python3", "stubs/server/data_server.py", "src/test/resources/dataserver", "0").start()
            val port = server.inputStream.bufferedReader().readLine()
            System.setProperty("weather.server", "http://localhost:$port/")
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.destroy()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theIslandShowsTheWeatherAndPlaceNearestTheStoredLocation() {
        NotchPreferences.setWeatherInNotch(app, true)
        NotchPreferences.setWeatherAutoDetect(app, true)
        NotchPreferences.setWeatherLatitude(app, "59.5")
        NotchPreferences.setCurrentWeatherLongitude(app, "10.1")
        val weather = WeatherIslandManager.ensureWeatherManager()

        var loaded = false
        runBlocking { weather.loadWeather(app) { loaded = it } }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(loaded)
        val shown = weather.uiState.value!!
        assertEquals("-3°", shown.temperature)
        assertEquals("-6°", shown.feelsLike)
        assertEquals("Oslo", shown.location)
        // The hourly card starts at the current hour (10:00) and holds the next 24 hours.
        assertEquals(24, shown.hoursTemperature.size)
        assertEquals("-3°", shown.hoursTemperature[0])
    }
}
