package com.zentenix.notchscreenviex.weather

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.notch2.NotchLayoutHolder
import app.adapters.CityLocationAdapter
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.WeatherActivity
import com.zentenix.notchscreenviex.activity.assertShows
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.connectIsland
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.service.until
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import app.notch2.IslandAnimator
import app.notch2.WeatherIslandManager
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The weather island's data comes from the stand-in server (stubs/server/data_server.py) on this
 * machine, which the weather.server setting points the app at; the island shows the picked city's.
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

    @Before
    fun freshInstall() = freshSettings() // the settings store caches its file for the process

    @Test
    fun autoDetectTakesTheDevicesLocationAndNamesThePlaceNearestIt() {
        NotchPreferences.setWeatherInNotch(app, true)
        // What the weather screen's auto-detect switch stores.
        NotchPreferences.setWeatherAutoDetect(app, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val device = Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.5; longitude = 10.1; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, device)
        val weather = WeatherIslandManager.ensureWeatherManager()

        var loaded = false
        runBlocking { weather.loadWeather(app) { loaded = it } }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(loaded)
        // The device's location is kept for the next fetch.
        assertEquals("59.5", NotchPreferences.getCurrentWeatherLatitude(app, ""))
        val shown = weather.uiState.value!!
        assertEquals("-3°", shown.temperature)
        assertEquals("-6°", shown.feelsLike)
        assertEquals("Oslo", shown.location)
        // The hourly card starts at the current hour (10:00) and holds the next 24 hours.
        assertEquals(24, shown.hoursTemperature.size)
        assertEquals("-3°", shown.hoursTemperature[0])
    }

    /** Searches the weather screen's city dialog for [typed] and picks the one result, [city]. */
    private fun pickCity(screen: WeatherActivity, typed: String, city: String) {
        screen.binding!!.searchCity.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val results = dialog.findViewById<RecyclerView>(R.id.rvSearchCity)
        fun layOut() {
            results.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            results.layout(0, 0, 1000, 1000)
        }
        // Before the search the list offers the stored city, if any: no row without a name.
        layOut()
        for (i in 0 until results.childCount) assertShows(results.getChildAt(i).findViewById(R.id.displayName))
        dialog.findViewById<EditText>(R.id.edtSearchCity).setText(typed)

        // The search answers on OkHttp's thread; the list fills once its result reaches the main thread.
        until { (results.adapter as CityLocationAdapter).currentList.firstOrNull()?.location == city }
        assertEquals(listOf(city), (results.adapter as CityLocationAdapter).currentList.map { it.location })
        layOut()
        results.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cityLocation).also { assertShows(it) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aCityPickedInTheWeatherScreenShowsItsWeatherOnTheIslandAndAnotherCityChangesIt() {
        connectIsland(notificationAccess = true)
        // The island's views are process state: one that an earlier test left showing (weather
        // gives way to any other) is taken down first.
        val cleared = CoroutineScope(Dispatchers.Main).launch { IslandAnimator.dismiss() }
        until { cleared.isCompleted }
        val screen = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()

        pickCity(screen, "par", "Paris")
        assertFalse(NotchPreferences.isWeatherAutoDetect(app))
        assertEquals("Paris", NotchPreferences.getWeatherManualLocation(app, ""))
        assertEquals("48.86", AppSettings.getWeatherManualLatitude(app, ""))
        // Picking a city switches the weather on; the island fetches and shows it.
        assertTrue(NotchPreferences.isWeatherInNotch(app))
        val weather = MyAccesibilityService.holder.getSmallView()!!.findViewById<View>(R.id.relSmallWeathersLayout)
        until { weather.visibility == View.VISIBLE && WeatherIslandManager.titleView?.text?.toString() == "18°" }
        // The temperature draws inside the island, beside its small animation.
        val temperature = WeatherIslandManager.titleView!!
        until { temperature.isShown && temperature.width > 0 && temperature.right <= (temperature.parent as View).width }

        pickCity(screen, "oslo", "Oslo")
        until { WeatherIslandManager.titleView?.text?.toString() == "-3°" }
        // The big panel's line gives the feels-like temperature in brackets.
        assertEquals(" (-6°)", NotchLayoutHolder.descriptionText!!.text.toString())

        // Back to the current location (the device is in Paris): the island fetches its weather.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val device = Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.86; longitude = 2.35; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, device)
        screen.binding!!.currentLocation.performClick()
        assertTrue(NotchPreferences.isWeatherAutoDetect(app))
        // The "Search city" row no longer names the picked city.
        assertEquals("", screen.binding!!.txtActSelectedLoc.text.toString())
        until { WeatherIslandManager.titleView?.text?.toString() == "18°" }
    }
}
