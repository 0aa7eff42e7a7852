package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlin.jvm.internal.Ref

/**
 * Resets the island state and refreshes it with the given flags.
 */
suspend fun showIslandJob(showMusicPlayer: Boolean, startMirror: Ref.BooleanRef) {
    // Cleared before refreshing so the island is treated as hidden when the flags are applied
    // again.
    IslandPrefs.setIslandShown(false)
    // The third parameter keeps its default value
    val context = MyAccesibilityService.getAppContext() ?: return
    NotchLayout.showOverlay(context, showMusicPlayer, showingThroughFlexible = startMirror.element)
}
