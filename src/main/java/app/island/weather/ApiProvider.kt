package app.island.weather

import com.zentenix.notchscreenviex.weatherpkgs.apiService.LocationApiService
import com.zentenix.notchscreenviex.weatherpkgs.apiService.WeatherApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Retrofit services of the weather island, each built once on first use. */
object ApiProvider {
    private const val WEATHER_BASE_URL = "https://api.open-meteo.com/"
    private const val GEO_BASE_URL = "https://nominatim.openstreetmap.org/"

    private val weatherService: WeatherApiService by lazy {
        build(WEATHER_BASE_URL, OkHttpClient()).create(WeatherApiService::class.java)
    }

    // Nominatim asks every client to identify itself with its own User-Agent.
    private val geoService: LocationApiService by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("User-Agent", "NotchScreenView-Weather").build())
            }
            .build()
        build(GEO_BASE_URL, client).create(LocationApiService::class.java)
    }

    fun weatherApi(): WeatherApiService = weatherService

    fun geoApi(): LocationApiService = geoService

    private fun build(baseUrl: String, client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
