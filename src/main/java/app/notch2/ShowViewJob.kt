/*
 * Fetches weather for the context, then makes the notch progress bar visible.
 */
package app.notch2

import android.content.Context
import android.view.View

suspend fun showViewJob(context: Context) {
    WeatherIslandManager.fetchWeather(context = context)
    NotchLayoutHolder.progressBar?.visibility = View.VISIBLE
}
