/*
 * Wraps a geocoding search so callers get a Result instead of an HTTP response or a thrown error,
 * and turns each returned place into a LocationResult with numeric coordinates.
 */
package app.geo.weather

import com.zentenix.notchscreenviex.weatherpkgs.apiService.GeoCodingApiService
import com.zentenix.notchscreenviex.weatherpkgs.apiService.LocationResult
import kotlin.coroutines.cancellation.CancellationException

class GeocodingRepository(private val api: GeoCodingApiService) {

    suspend fun searchLocations(query: String?, language: String?): Result<List<LocationResult>> {
        return try {
            val response = api.search(
                query = query,
                language = language
            )
            if (response.isSuccessful) {
                // A null body gives an empty list. Text coordinates that don't parse become 0.0,
                // so "12.5" gives 12.5 and "n/a" gives 0.0.
                Result.success(response.body()?.map {
                    LocationResult(
                        latitude = it.lat.toDoubleOrNull() ?: 0.0,
                        longitude = it.lon.toDoubleOrNull() ?: 0.0,
                        displayName = it.display_name,
                        address = it.address
                    )
                } ?: emptyList())
            } else {
                // A non-2xx response becomes a failure whose message carries the status code, the
                // reason phrase and the error body text.
                Result.failure(Exception("API Error : ${response.code()}  - ${response.message()} \nDetails : ${response.errorBody()?.string()}"))
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops; otherwise the general
            // catch below would turn it into a failure Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
