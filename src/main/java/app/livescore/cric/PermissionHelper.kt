package app.livescore.cric

import com.zentenix.notchscreenviex.Models.CityLocation
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings

/**
 * Weather city helper: the default city is the manually chosen one stored in preferences (name,
 * address and coordinates), read through the already loaded prefs.
 */
object PermissionHelper {

    fun getDefaultCity(): CityLocation {
        return CityLocation(
            NotchPreferences.getWeatherManualLocation(null, ""),
            AppSettings.getWeatherManualAddress(null, ""),
            AppSettings.getWeatherManualLatitude(null, "").toDoubleOrNull() ?: 0.0,
            NotchPreferences.getWeatherManualLongitude(null, "").toDoubleOrNull() ?: 0.0,
            false
        )
    }
}
