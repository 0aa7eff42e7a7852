package app.notch2

import android.content.Context
import android.view.View
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps the live cricket score island (the service's notice view) in step with the
 * "score in notch" switch and the match saved by the score screen.
 *
 * runAutoStart is called whenever another island view goes away: while the switch is on and a
 * match is saved, the score island is brought back. clearActive forgets that it is showing, so the
 * next runAutoStart shows it again; releaseModel switches the feature off for this run.
 */
object LiveScoreController {

    /** True while the score island has been started and not cleared since. */
    @Volatile var isActive = false

    /** True while the cricket score screen is in front; it also asks for the live score. */
    @JvmField @Volatile var isCardVisible = false

    fun setCardVisible(visible: Boolean) {
        isCardVisible = visible
    }

    /** Set once the feature is not available (country not allow-listed); nothing starts after. */
    @Volatile private var released = false

    suspend fun runAutoStart(context: Context?, force: Boolean = false) {
        if (context == null) return
        try {
            val enabled = withContext(Dispatchers.IO) { NotchPreferences.isCricScoreInNotch(context) }
            val matchId = withContext(Dispatchers.IO) { NotchPreferences.getCurrentCricMatchId(context) }
            if (released || !enabled || matchId.isEmpty()) {
                // Switched off or no match saved: a score island still on screen is taken down.
                if (isActive) IslandAnimator.hideAnimatedView()
                clearActive()
                return
            }
            // Already showing: only a forced call (the switch was just toggled) shows it again.
            if (isActive && !force) return
            // Like the weather island, the score gives way to any other content view on the island.
            val ui = MyAccesibilityService
            if (ui.mainState == View.VISIBLE || ui.callState == View.VISIBLE || ui.sideState == View.VISIBLE ||
                ui.hintState == View.VISIBLE || ui.panelState == View.VISIBLE || ui.topState == View.VISIBLE ||
                ui.bottomState == View.VISIBLE || ui.dataState == View.VISIBLE || ui.badgeState == View.VISIBLE ||
                ui.footState == View.VISIBLE || ui.infoState == View.VISIBLE || ui.chipState == View.VISIBLE ||
                ui.alertState == View.VISIBLE
            ) return
            // Marked before showing, so the hide calls made while the island comes up do not
            // start it a second time.
            isActive = true
            withContext(Dispatchers.Main) { IslandAnimator.refreshIslandLayout() }
            // The island module or the rotation may have kept it hidden; then it is not active.
            if (MyAccesibilityService.noticeState != View.VISIBLE) isActive = false
        } catch (_: Exception) {
        }
    }

    fun clearActive() {
        isActive = false
    }

    /**
     * Turns a fixture's ISO-8601 start time into "date · time" in the device's zone, e.g.
     * "12 Jan · 7:30 PM"; a time without offset is read as UTC. Text that cannot be parsed is
     * returned as it is, followed by " · ".
     */
    fun formatIsoDate(iso: String): String {
        val zoned = try {
            java.time.OffsetDateTime.parse(iso).atZoneSameInstant(java.time.ZoneId.systemDefault())
        } catch (_: Exception) {
            try {
                java.time.LocalDateTime.parse(iso).atZone(java.time.ZoneOffset.UTC)
                    .withZoneSameInstant(java.time.ZoneId.systemDefault())
            } catch (_: Exception) {
                return "$iso · "
            }
        }
        val date = zoned.format(java.time.format.DateTimeFormatter.ofPattern("d MMM", java.util.Locale.getDefault()))
        val time = zoned.format(java.time.format.DateTimeFormatter.ofPattern("h:mm a", java.util.Locale.getDefault()))
        return "$date · $time"
    }

    fun releaseModel() {
        released = true
        clearActive()
    }
}
