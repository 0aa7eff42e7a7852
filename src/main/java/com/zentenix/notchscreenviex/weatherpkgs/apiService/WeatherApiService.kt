package com.zentenix.notchscreenviex.weatherpkgs.apiService

import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Open-Meteo forecast: current conditions, 48 hourly entries and today's sunrise/sunset, all in
 * the location's own time zone. Codes are WMO weather codes, as WeatherMapper expects.
 */
interface WeatherApiService {

    @GET("v1/forecast")
    suspend fun getWeather(
        @Query("latitude") lat: Double,
        @Query("longitude") lon: Double,
        @Query("current") current: String = FIELDS,
        @Query("hourly") hourly: String = FIELDS,
        @Query("daily") daily: String = "sunrise,sunset",
        @Query("timezone") timezone: String = "auto",
        @Query("forecast_days") forecastDays: Int = 2
    ): WeatherResponse

    companion object {
        const val FIELDS = "temperature_2m,apparent_temperature,is_day,weather_code,wind_speed_10m,precipitation"
    }
}

data class WeatherResponse(
    val current: CurrentWeather? = null,
    val hourly: HourlyWeather? = null,
    val daily: DailyWeather? = null
)

/** time is local, e.g. "2024-05-01T14:15". */
data class CurrentWeather(
    val time: String = "",
    @SerializedName("temperature_2m") val temperature: Double = 0.0,
    @SerializedName("apparent_temperature") val apparentTemperature: Double = 0.0,
    @SerializedName("is_day") val isDay: Int = 1,
    @SerializedName("weather_code") val weatherCode: Int = 0,
    @SerializedName("wind_speed_10m") val windSpeed: Double = 0.0,
    val precipitation: Double = 0.0
)

/** Parallel lists, one entry per hour; time entries look like "2024-05-01T14:00". */
data class HourlyWeather(
    val time: List<String> = emptyList(),
    @SerializedName("temperature_2m") val temperature: List<Double> = emptyList(),
    @SerializedName("apparent_temperature") val apparentTemperature: List<Double> = emptyList(),
    @SerializedName("is_day") val isDay: List<Int> = emptyList(),
    @SerializedName("weather_code") val weatherCode: List<Int> = emptyList(),
    @SerializedName("wind_speed_10m") val windSpeed: List<Double> = emptyList(),
    val precipitation: List<Double> = emptyList()
)

/** One entry per day; sunrise and sunset look like "2024-05-01T06:12". */
data class DailyWeather(
    val sunrise: List<String> = emptyList(),
    val sunset: List<String> = emptyList()
)
