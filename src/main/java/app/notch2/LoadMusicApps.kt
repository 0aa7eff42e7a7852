/*
 * Asks AppRepository for the MUSIC list, using the music filter and exclusions, and returns the
 * entries sorted by name.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.Models.AppsDataModel
import java.util.Locale

/** Loads the apps for [AppRepository.BlockType.MUSIC], sorted by trimmed name ignoring case. */
suspend fun loadMusicApps(context: Context): List<AppsDataModel> {
    val apps = AppRepository.loadApps(
        context.applicationContext,
        AppRepository.BlockType.MUSIC,
        AppRepository.musicFilter(),
        AppRepository.musicExclusions()
    )
    // The sort is stable, so apps whose trimmed, lowercased names match keep the order they were
    // loaded in.
    return apps.sortedWith { lhs, rhs ->
        compareValues(
            lhs.appName.trim().toString().lowercase(Locale.ROOT),
            rhs.appName.trim().toString().lowercase(Locale.ROOT)
        )
    }
}
