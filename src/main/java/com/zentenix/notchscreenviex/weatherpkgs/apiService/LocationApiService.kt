package com.zentenix.notchscreenviex.weatherpkgs.apiService

import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query

/** Nominatim reverse geocoding: the place name shown for the weather coordinates. */
interface LocationApiService {

    @GET("reverse")
    suspend fun reverseGeocode(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("format") format: String = "json",
        @Query("zoom") zoom: Int = 10
    ): ReverseGeocodeResponse
}

data class ReverseGeocodeResponse(
    @SerializedName("display_name") val displayName: String? = null,
    val address: GeoAddress? = null
) {
    /** The most local name available: city, then town, village, state, and the full name last. */
    fun placeName(): String? =
        address?.city ?: address?.town ?: address?.village ?: address?.state ?: displayName
}

data class GeoAddress(
    val city: String? = null,
    val town: String? = null,
    val village: String? = null,
    val state: String? = null,
    val country: String? = null
)
