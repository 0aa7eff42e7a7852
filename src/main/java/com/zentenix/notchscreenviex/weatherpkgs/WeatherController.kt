package com.zentenix.notchscreenviex.weatherpkgs

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.notch2.WeatherIslandManager
import app.recorder.ContactCallback
import app.recorder.PermissionHelper
import com.zentenix.notchscreenviex.Models.CityLocation
import com.zentenix.notchscreenviex.activity.WeatherActivity
import com.zentenix.notchscreenviex.activity.showSwitchCoroutine
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.launch

/**
 * Switches the weather island on and off for the weather screen. While the location is detected
 * automatically, weather can only be switched on with location access.
 */
class WeatherController {

    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /** True from the moment the system permission dialog opens until its result arrives. */
    private var pendingRequest = false

    fun hasPendingRequest(): Boolean = pendingRequest

    fun hasLocationAccess(context: Context): Boolean = locationPermissions.any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Access is needed only when no city was picked by hand. */
    fun needsAccess(context: Context): Boolean =
        NotchPreferences.isWeatherAutoDetect(context) && !hasLocationAccess(context)

    /**
     * Saves the new state and refreshes the island. Switching on without the needed location
     * access saves nothing and reports false.
     */
    suspend fun setEnabled(activity: WeatherActivity, enabled: Boolean, onResult: (Boolean) -> Unit) {
        if (enabled && needsAccess(activity)) {
            onResult(false)
            return
        }
        NotchPreferences.setWeatherInNotch(activity, enabled)
        WeatherIslandManager.fetchWeather(activity.applicationContext)
        onResult(enabled)
    }

    /**
     * Asks for location access; once it is granted the weather is switched on. The callback gets
     * false while the dialog is open and when access is refused.
     */
    fun requestAccess(activity: WeatherActivity, onResult: (Boolean) -> Unit) {
        PermissionHelper().request(activity, true, locationPermissions, activity.activityResultRegistry,
            object : ContactCallback {
                override fun onSuccess() {
                    pendingRequest = false
                    onResult(true)
                    activity.lifecycleScope.launch(block = showSwitchCoroutine(activity))
                }

                override fun onRequested() {
                    pendingRequest = true
                    onResult(false)
                }

                override fun onDenied() {
                    pendingRequest = false
                    onResult(false)
                }

                override fun onPermanentlyDenied() {
                    pendingRequest = false
                    onResult(false)
                }
            })
    }

    /** Uses the picked city instead of the detected location and switches weather on. */
    suspend fun selectLocation(activity: WeatherActivity, location: CityLocation, onResult: (Boolean) -> Unit) {
        NotchPreferences.setWeatherAutoDetect(activity, false)
        NotchPreferences.setWeatherManualLocation(activity, location.location)
        NotchPreferences.setWeatherManualAddress(activity, location.address)
        NotchPreferences.setWeatherManualLatitude(activity, location.latitude.toString())
        NotchPreferences.setWeatherManualLongitude(activity, location.longitude.toString())
        setEnabled(activity, true, onResult)
        // fetchWeather keeps weather already loaded; the picked city's weather is fetched here.
        if (WeatherIslandManager.weatherManager?.isDataLoaded() == true) WeatherIslandManager.launchWeatherFetch(activity.applicationContext)
    }
}
