package app.island.weather

import com.zentenix.notchscreenviex.weatherpkgs.apiService.GeoCodingApiService
import com.zentenix.notchscreenviex.weatherpkgs.apiService.LocationApiService
import com.zentenix.notchscreenviex.weatherpkgs.apiService.WeatherApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit services of the weather island, each built once on first use. The tree names no weather
 * or places server, so one setting gives the base URL of both: the system property weather.server,
 * else the environment variable WEATHER_SERVER, else this machine.
 */
object ApiProvider {
    private val BASE_URL: String =
        System.getProperty("weather.server") ?: System.getenv("WEATHER_SERVER") ?: "http://localhost/"

    private val weatherService: WeatherApiService by lazy {
        build(BASE_URL, OkHttpClient()).create(WeatherApiService::class.java)
    }

    private val geoService: LocationApiService by lazy {
        build(BASE_URL, OkHttpClient()).create(LocationApiService::class.java)
    }

    private val geocodingService: GeoCodingApiService by lazy {
        build(BASE_URL, OkHttpClient()).create(GeoCodingApiService::class.java)
    }

    fun weatherApi(): WeatherApiService = weatherService

    fun geoApi(): LocationApiService = geoService

    fun geocodingApi(): GeoCodingApiService = geocodingService

    private fun build(baseUrl: String, client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
