/*
 * Fetches the per-app colour entries through AppRepository, using its colour filter and
 * exclusions, and returns them as a new list in alphabetical order.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.Models.AppsWiseColorModel
import java.util.Locale

/** Loads the per-app colour entries, sorted by trimmed name ignoring case. */
suspend fun loadColorByApp(context: Context): List<AppsWiseColorModel> {
    val apps = AppRepository.loadColorApps(
        context.applicationContext,
        AppRepository.colorFilter(),
        AppRepository.colorExclusions()
    )
    // Keys are trimmed and lowercased with Locale.ROOT, so " Zoom" sorts after "apple" and the
    // order does not depend on the device language.
    return apps.sortedWith { lhs, rhs ->
        compareValues(
            lhs.appName.trim().toString().lowercase(Locale.ROOT),
            rhs.appName.trim().toString().lowercase(Locale.ROOT)
        )
    }
}
