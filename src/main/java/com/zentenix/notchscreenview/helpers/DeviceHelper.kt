/*
 * Groups static device utilities in the companion object of an abstract class: a connectivity
 * check, a country-code lookup, soft-keyboard hiding, and a check for whether this package's
 * notification listener is enabled. Every function catches its own exceptions and returns a
 * fallback value, so callers never receive a throw. The one piece of shared state is countryCode.
 * Once detectCountryCode stores a non-empty value there, later calls return it without querying
 * telephony or the locale again.
 */
package com.zentenix.notchscreenview.helpers

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.util.Locale

public abstract class DeviceHelper  {

companion object{

   fun isNetworkAvailable(context: Context?): Boolean {
       // A null context is treated as online, so callers go ahead rather than stop.
       if (context ==null) return true
       try {
           val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
           val netInfo = cm.activeNetworkInfo
           // A null activeNetworkInfo means there is no default network, and a connection still
           // being set up counts as available.
           return netInfo != null && netInfo.isConnectedOrConnecting
       } catch (e: Exception){
       }
       return false
    }

    /**
     * An empty value means no country has been cached yet, so the next detectCountryCode call runs
     * the full lookup again.
     */
    var countryCode:String=""

    /**
     * Detects the user's country code from the SIM, the network or the default locale.
     * Returns the lowercase country code, or "" if undetectable.
     * Usage: `detectCountryCode(context)`
     */
    fun detectCountryCode(context: Context?): String {
        try {
            // 1. Check if already detected and cached
            if (!TextUtils.isEmpty(countryCode)) return countryCode
            if (context==null) return ""
            // If the service lookup returns null, the cast throws, and the catch returns ""
            // without caching anything.
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // 2. Try SIM Country
            val simCountry = tm.simCountryIso
            if (simCountry != null && simCountry.isNotEmpty()) {
                countryCode =simCountry.lowercase(Locale.getDefault())
                return countryCode
            }

            // 3. Try Network Country
            val networkCountry = tm.networkCountryIso
            if (networkCountry != null && networkCountry.isNotEmpty()) {
                countryCode=networkCountry.lowercase(Locale.getDefault())
                return countryCode
            }

            // 4. Try system default locale country
            val localeCountry = Locale.getDefault().country
            // The locale country can itself be empty (for example, a language-only locale). The
            // cache then stays empty and the lookup is retried on the next call.
            countryCode=localeCountry.lowercase(Locale.getDefault())
            return countryCode

        } catch (_: Exception) {
            return ""
        }
    }


    fun hideKeyboard(activity:Activity) {
        try {

            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            var view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                // A fresh unattached View is used when nothing has focus, and its window token may
                // be null.
                view = View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (_:Exception){

        }

    }


    fun isNotificationListenerEnabled(context: Context): Boolean {
        try {
            val pkgName = context.packageName
            // The enabled-listeners setting may name the same component in either short or fully
            // qualified form, so both strings are checked.
            val flatShort = "$pkgName/.service.FloatingNotifService"
            val flatFull  = "$pkgName/$pkgName.service.FloatingNotifService"
            val flatList = Settings.Secure.getString(
                context.contentResolver,
                "enabled_notification_listeners"
            )


            // The check is a plain substring match against the colon-separated list of component
            // names.
            val enabledShort=flatList != null && flatList.contains(flatShort)
            val enabledFull=flatList != null && flatList.contains(flatFull)

            return enabledShort || enabledFull
        } catch (e: Exception) {
            e.printStackTrace()
        }

       return false
    }
}
}
