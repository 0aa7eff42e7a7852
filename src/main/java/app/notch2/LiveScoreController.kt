package app.notch2

import android.content.Context
import android.view.View
import android.widget.TextView
import app.livescore.cric.LiveScoreViewModel
import app.livescore.ui.FixtureRepository
import app.livescore.ui.ScoreCardBinder
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.liveScore.cric.LiveScoreCricApiInterface
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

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

    /** Score of the selected match is fetched again this often while tracking. */
    private const val SCORE_POLL_MS = 30_000L

    /** The fixture lists are fetched again once this long has passed since the last fetch. */
    private const val FIXTURES_POLL_MS = 10 * 60_000L

    /** The one score model shared by the score screen and the service's score island. */
    private var model: LiveScoreViewModel? = null

    private var pollJob: Job? = null

    /** When the fixture lists were last fetched; the poll interval for them counts from here. */
    @Volatile private var fixturesFetchedAt = 0L

    /**
     * The shared model, built on first use with the cricket API at remote config's
     * livecribaseurl. Null while that URL is not known yet (or not usable) and after releaseModel.
     */
    fun getOrCreateModel(): LiveScoreViewModel? {
        if (released) return null
        model?.let { return it }
        val baseUrl = MyAppIsland.appInstance?.appDetails?.livecribaseurl
        if (baseUrl.isNullOrEmpty()) return null
        return try {
            val api = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LiveScoreCricApiInterface::class.java)
            LiveScoreViewModel(FixtureRepository(api)).also { model = it }
        } catch (_: Exception) {
            null
        }
    }

    /** Loads the fixture lists and keeps the selected match's score updated. */
    fun fetchScores(context: Context) {
        val vm = getOrCreateModel() ?: return
        vm.fetchRecentMatches(null)
        startPolling(vm, context.applicationContext)
    }

    /** Marks the time the fixture lists were fetched; the next fixture poll is due from it. */
    fun setPollInterval(time: Long) {
        fixturesFetchedAt = time
    }

    /**
     * A match was just picked on the score screen: it is saved as the notch's match, the
     * binder redraws everything for it and its score is fetched and then polled.
     */
    fun startLiveScore(vm: LiveScoreViewModel, context: Context) {
        val appContext = context.applicationContext
        NotchPreferences.setCurrentCricMatchId(appContext, vm.selectedId)
        ScoreCardBinder.setUpdated(false)
        CoroutineScope(Dispatchers.Main).launch { ScoreCardBinder.bind(vm, appContext) }
        vm.refreshScore { }
        startPolling(vm, appContext)
    }

    /** The selected match is in progress: its score is bound to the notch views and shown. */
    fun showLiveScore(vm: LiveScoreViewModel, context: Context? = null) {
        val appContext = (context ?: MyAccesibilityService.appContext())?.applicationContext ?: return
        CoroutineScope(Dispatchers.Main).launch {
            ScoreCardBinder.bind(vm, appContext)
            runAutoStart(appContext)
        }
    }

    /** Stops polling the score and takes the score island down. */
    suspend fun stopTracking() {
        pollJob?.cancel()
        pollJob = null
        withContext(Dispatchers.Main) { IslandAnimator.hideAnimatedView() }
        clearActive()
    }

    fun stopTrackingAsync() {
        CoroutineScope(Dispatchers.Main).launch { stopTracking() }
    }

    /** Empty text hides the view; any other text is shown. */
    fun setTextOrHide(view: TextView, text: CharSequence) {
        if (text.isEmpty()) {
            view.visibility = View.GONE
        } else {
            view.text = text
            view.visibility = View.VISIBLE
        }
    }

    // One loop at a time. The score is fetched only while the switch is on or the score screen
    // is open; refreshScore itself does nothing while no match is selected.
    private fun startPolling(vm: LiveScoreViewModel, context: Context) {
        if (pollJob?.isActive == true) return
        pollJob = CoroutineScope(Dispatchers.Main).launch {
            // delay() ends the loop once the job is cancelled.
            while (true) {
                val enabled = withContext(Dispatchers.IO) { NotchPreferences.isCricScoreInNotch(context) }
                if (enabled || isCardVisible) vm.refreshScore { }
                if (System.currentTimeMillis() - fixturesFetchedAt >= FIXTURES_POLL_MS) vm.fetchRecentMatches(null)
                delay(SCORE_POLL_MS)
            }
        }
    }

    suspend fun runAutoStart(context: Context?, force: Boolean = false) {
        if (context == null) return
        try {
            val enabled = withContext(Dispatchers.IO) { NotchPreferences.isCricScoreInNotch(context) }
            val matchId = withContext(Dispatchers.IO) { NotchPreferences.getCurrentCricMatchId(context) }
            if (released || !enabled || matchId.isEmpty()) {
                // Switched off or no match saved: a score island still on screen is taken down.
                IslandAnimator.hideAnimatedView()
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
        pollJob?.cancel()
        pollJob = null
        clearActive()
    }
}
