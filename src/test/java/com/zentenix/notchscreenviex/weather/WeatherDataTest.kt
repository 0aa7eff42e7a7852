package com.zentenix.notchscreenviex.weather

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CityLocationAdapter
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.WeatherActivity
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import app.notch2.WeatherIslandManager
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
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

    @Test
    fun aCityFoundInTheWeatherScreensSearchBecomesTheWeatherLocation() {
        val screen = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        screen.binding!!.searchCity.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtSearchCity).setText("par")

        val results = dialog.findViewById<RecyclerView>(R.id.rvSearchCity)
        // The search answers on OkHttp's thread; the list fills once its result reaches the main thread.
        var waited = 0
        while ((results.adapter as CityLocationAdapter).currentList.firstOrNull()?.location != "Paris" && waited++ < 100) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("Paris"), (results.adapter as CityLocationAdapter).currentList.map { it.location })
        results.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        results.layout(0, 0, 1000, 1000)
        results.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cityLocation).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(NotchPreferences.isWeatherAutoDetect(app))
        assertEquals("Paris", NotchPreferences.getWeatherManualLocation(app, ""))
        assertEquals("48.86", AppSettings.getWeatherManualLatitude(app, ""))
    }
}
