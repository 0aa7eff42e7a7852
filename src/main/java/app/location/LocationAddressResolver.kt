/*
 * Turns the device's last known position into a list of distinct street names and delivers it
 * through a callback. fetchNearbyRoads asks the fused location provider for its cached fix and
 * passes a non-null one to reverseGeocode. A missing fix or a failed request reports an empty list
 * instead.
 */
package app.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class LocationAddressResolver(val context: Context) {

    /**
     * Created once per resolver from the constructor's context and reused for every lookup.
     */
    private val locationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    fun fetchNearbyRoads(onNearbyRoadsRetrieved: (List<String>) -> Unit) {
        // lastLocation can be null when the provider holds no cached fix, which is treated the
        // same as a failure.
        locationClient.lastLocation
            .addOnSuccessListener { location -> location?.let { reverseGeocode(it, onNearbyRoadsRetrieved) } ?: onNearbyRoadsRetrieved(emptyList()) }
            .addOnFailureListener { onNearbyRoadsRetrieved(emptyList()) }
    }

    // Resolves street names around the location off the main thread; the callback always runs on the main thread.
    fun reverseGeocode(loc: Location, callback: (List<String>) -> Unit) {
        // Each call starts a fresh scope that is not tied to any lifecycle, so nothing cancels the
        // lookup.
        CoroutineScope(Dispatchers.IO).launch {
            val geocoder = Geocoder(context, Locale.getDefault())
            try {
                @Suppress("DEPRECATION")
                val addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 10)
                if (!addresses.isNullOrEmpty()) {
                    // Roads with no thoroughfare are dropped before distinct() is applied.
                    val roadsNearby = addresses.mapNotNull { it.thoroughfare }.distinct()

                    withContext(Dispatchers.Main) {
                        callback(roadsNearby)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        callback(emptyList())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    callback(emptyList())
                }
            }
        }
    }
}
