package com.zentenix.notchscreenviex.weatherpkgs.apiService

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** Nominatim forward geocoding: the city search of the weather screen. */
interface GeoCodingApiService {

    @GET("search")
    suspend fun search(
        @Query("q") query: String?,
        @Query("accept-language") language: String?,
        @Query("format") format: String = "json",
        @Query("addressdetails") addressDetails: Int = 1
    ): Response<List<GeoCodingPlace>>
}

/** One search hit; Nominatim sends the coordinates as strings. */
data class GeoCodingPlace(
    val lat: String = "",
    val lon: String = "",
    val display_name: String = "",
    val address: GeoAddress? = null
)

/** A search hit with parsed coordinates. */
data class LocationResult(
    val latitude: Double,
    val longitude: Double,
    val displayName: String,
    val address: GeoAddress?
)
