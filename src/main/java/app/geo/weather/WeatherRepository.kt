/*
 * Forwards a coordinate pair to the weather service and returns whatever that call returns.
 */
package app.geo.weather

import com.zentenix.notchscreenviex.weatherpkgs.apiService.WeatherApiService

class WeatherRepository(private val api: WeatherApiService) {


    suspend fun fetchWeather(lat: Double, lon: Double) = api.getWeather(lat, lon)
}
