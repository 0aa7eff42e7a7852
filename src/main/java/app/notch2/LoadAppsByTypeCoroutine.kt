package app.notch2

import android.content.Context

/**
 * Loads the list for [type]; for [AppRepository.BlockType.ALL] all three lists are loaded
 * and the hide-notch list is returned.
 */
suspend fun loadAppsByType(type: AppRepository.BlockType, context: Context): List<*> {
    // prepare runs before any list is fetched, for every type including ALL.
    AppRepository.prepare(type)
    return when (type) {
        AppRepository.BlockType.NOTIFICATION -> AppRepository.notificationsApps(context)
        AppRepository.BlockType.MUSIC -> AppRepository.musicApps(context)
        AppRepository.BlockType.HIDE_NOTCH -> AppRepository.hideNotchApps(context)
        // The three loads run one after another; only the last expression, the hide-notch list,
        // becomes the result, so the other two results are discarded here.
        AppRepository.BlockType.ALL -> {
            AppRepository.notificationsApps(context)
            AppRepository.musicApps(context)
            AppRepository.hideNotchApps(context)
        }
        AppRepository.BlockType.COLOR_BY_APP -> AppRepository.colorByAppApps(context)
    }
}
