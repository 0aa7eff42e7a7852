/*
 * Static helpers in a companion object, so they are called without an instance: a connectivity
 * check, country detection with caching, hiding the soft keyboard, and a notification listener
 * access check. Each catches its own exceptions, and the ones that return a value give a fallback
 * instead of throwing.
 */
package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.util.Locale

abstract class NetworkUtils {

    companion object {
        /**
         * Cached lowercase country code; while it is empty, detectCountryCode runs detection
         * again.
         */
        var countryCode: String = ""

        /**
         * A null context counts as connected, and a failing lookup counts as offline. Otherwise
         * the active network must be connected or connecting.
         */
        fun isNetworkConnected(context: Context?): Boolean {
            if (context == null) return true
            return try {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                activeNetwork != null && activeNetwork.isConnectedOrConnecting
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Tries the SIM country first, then the network country, then the default locale's
         * country, lowercasing each with the default locale; a SIM ISO of "DE" gives "de". A null
         * context or an exception returns an empty string and caches nothing.
         */
        fun detectCountryCode(context: Context?): String{
            return try {
                if (TextUtils.isEmpty(countryCode)) {
                    if (context == null) return ""
                    val telephonyManager =
                        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    var code: String? = telephonyManager.simCountryIso
                    if (code == null || code.isEmpty()) {
                        code = telephonyManager.networkCountryIso
                    }
                    countryCode = if (code == null || code.isEmpty()) {
                        val defaultLocale = Locale.getDefault().country
                        val locale3 = Locale.getDefault()
                        defaultLocale.lowercase(locale3)
                    } else {
                        val locale2 = Locale.getDefault()
                        code.lowercase(locale2)
                    }
                }
                countryCode
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Uses the focused view's window token, or that of a new View when nothing has focus; any
         * failure is ignored.
         */
        fun hideKeyboard(activity: Activity) {
            try {
                val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(
                    (activity.currentFocus ?: View(activity)).windowToken,
                    0
                )
            } catch (e: Exception) {
            }
        }

        /**
         * Checks whether the app's FloatingNotifService is listed among the enabled
         * notification listeners, in either short or fully qualified component form.
         */
        fun isNotificationListenerEnabled(context: Context): Boolean {
            return try {
                val pkg = context.packageName
                val componentName = "$pkg/.service.FloatingNotifService"
                val fullComponentName = "$pkg/$pkg.service.FloatingNotifService"

                val enabledListeners = Settings.Secure.getString(
                    context.contentResolver,
                    "enabled_notification_listeners"
                )

                // A missing setting makes both checks false. Any exception is printed and also
                // returns false.
                val result = enabledListeners?.contains(componentName, false) == true ||
                        enabledListeners?.contains(fullComponentName, false) == true
                result
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }


    }
}
