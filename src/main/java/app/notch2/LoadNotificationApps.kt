/*
 * Loads NOTIFICATION-type app entries from AppRepository with the notification filter and
 * exclusions. It returns them in alphabetical order, ignoring surrounding spaces and case.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.Models.AppsDataModel
import java.util.Locale

/** Loads the apps for [AppRepository.BlockType.NOTIFICATION], sorted by trimmed name ignoring case. */
suspend fun loadNotificationApps(context: Context): List<AppsDataModel> {
    val apps = AppRepository.loadApps(
        context.applicationContext,
        AppRepository.BlockType.NOTIFICATION,
        AppRepository.notificationFilter(),
        AppRepository.notificationExclusions()
    )
    // Locale.ROOT makes lowercasing independent of the device language, for example for Turkish
    // "I".
    return apps.sortedWith { lhs, rhs ->
        compareValues(
            lhs.appName.trim().toString().lowercase(Locale.ROOT),
            rhs.appName.trim().toString().lowercase(Locale.ROOT)
        )
    }
}
