/*
 * Loads the hide-notch app entries from AppRepository, passing the application context with the
 * hide-notch filter and exclusions. It returns a new list in alphabetical order.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.Models.AppsDataModel
import java.util.Locale

/** Loads the apps for [AppRepository.BlockType.HIDE_NOTCH], sorted by trimmed name ignoring case. */
suspend fun loadHideNotchApps(context: Context): List<AppsDataModel> {
    val apps = AppRepository.loadApps(
        context.applicationContext,
        AppRepository.BlockType.HIDE_NOTCH,
        AppRepository.hideNotchFilter(),
        AppRepository.hideNotchExclusions()
    )
    // Leading spaces and case are ignored, so " Zoom" comes after "apple".
    return apps.sortedWith { lhs, rhs ->
        compareValues(
            lhs.appName.trim().toString().lowercase(Locale.ROOT),
            rhs.appName.trim().toString().lowercase(Locale.ROOT)
        )
    }
}
