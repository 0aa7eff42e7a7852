/*
 * Hands the coordinates straight to the reverse-geocoding service and returns its result
 * unchanged.
 */
package app.geo.weather

import com.zentenix.notchscreenviex.weatherpkgs.apiService.LocationApiService

class LocationRepository(private val api: LocationApiService) {

    suspend fun reverseGeocode(lat: Double, lon: Double) = api.reverseGeocode(lat, lon)
}
