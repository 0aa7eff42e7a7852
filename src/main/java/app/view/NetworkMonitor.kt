/*
 * Tracks whether the device has a validated internet connection, both as an on-demand check and
 * through a registered system network callback. isConnected reads the active network's
 * capabilities each time it is called. registerCallbacks stores the caller's two lambdas in the
 * object's fields and registers a nested callback that reads those fields when events arrive. The
 * callback remembers which matching networks are up, so the available lambda runs for every new
 * network but the lost lambda runs only when the last one goes, both posted to the main thread.
 * Because the state lives in a singleton, only one pair of lambdas is active at a time.
 */
package app.view

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper

object NetworkMonitor {
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var onAvailableCallback: (() -> Unit)? = null
    private var onLostCallback: (() -> Unit)? = null

    /**
     * Перевіряє, чи є активне підключення до Інтернету.
     */
    fun isConnected(context: Context): Boolean {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A missing active network or missing capabilities both count as offline, as does any
            // exception in this block.
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            // INTERNET only means the network claims internet access, while VALIDATED means the
            // system has confirmed it. For example, a network behind a sign-in portal that has not
            // been validated returns false.
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                   caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Реєструє функції зворотного виклику для зміни стану мережі.
     */
    fun registerCallbacks(context: Context, onAvailable: () -> Unit, onLost: () -> Unit) {
        try {
            // The manager and callbacks are kept in the object. Calling this again unregisters the
            // earlier callback, replaces the stored lambdas and registers a new one.
            networkCallback?.let { cb -> runCatching { connectivityManager?.unregisterNetworkCallback(cb) } }
            networkCallback = null
            connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            onAvailableCallback = onAvailable
            onLostCallback = onLost

            // The request uses the same two capabilities as isConnected, so the callback only
            // hears about networks that would also pass that check.
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build()

            networkCallback = NetworkMonitorCallback()
            connectivityManager?.registerNetworkCallback(networkRequest, networkCallback!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private class NetworkMonitorCallback : ConnectivityManager.NetworkCallback() {
        /**
         * Each callback instance has its own set, so a new registerCallbacks call starts from an
         * empty set. Adding a network that is already in the set does nothing.
         */
        private val availableNetworks = mutableSetOf<Network>()

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            availableNetworks.add(network)
            //в мейн
            Handler(Looper.getMainLooper()).post {
                onAvailableCallback?.invoke()
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            availableNetworks.remove(network)
            // Example: Wi-Fi and cellular are both in the set and Wi-Fi is lost. Cellular remains,
            // so the method returns here and the lost lambda is not called.
            if (availableNetworks.isNotEmpty()) return
            //в мейн
            Handler(Looper.getMainLooper()).post {
                onLostCallback?.invoke()
            }
        }

        override fun onUnavailable() {
            // Unlike onLost, this does not touch availableNetworks.
            super.onUnavailable()
            //в мейн
            Handler(Looper.getMainLooper()).post {
                onLostCallback?.invoke() // той самий колбек, що й для onLost
            }
        }
    }
}
