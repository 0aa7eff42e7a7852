/*
 * Holds the state behind a cricket live-score view: the fixture lists, the selected match id and a
 * LiveData score card. refreshScore fetches the selected match's card on the IO dispatcher and
 * merges it with the data already shown. Depending on the result, it tells LiveScoreController to
 * show, clear or stop tracking, and reloads recent fixtures once a winner appears. selectFixture,
 * setReminder and resetSelection change the selection or reminder state and signal listeners
 * through two callback slots filled by registerCallback. loadSelection has to run first, because
 * refreshScore returns at once while selectedId is empty.
 */
package app.livescore.cric

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.livescore.ui.FixtureRepository
import app.notch2.LiveScoreController
import com.zentenix.notchscreenviex.Models.LiveScoreCricDataModels.AllFixtures
import com.zentenix.notchscreenviex.Models.LiveScoreCricDataModels.CricShowingData
import com.zentenix.notchscreenviex.Models.LiveScoreCricDataModels.MainMatchScoreCard
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveScoreViewModel(private val repo: FixtureRepository) : ViewModel() {

    /**
     * Starts with an empty card so observers never see a null value before the first refresh; it
     * is only assigned on the main dispatcher.
     */
    private val scoreLiveData = MutableLiveData(MainMatchScoreCard())

    /**
     * Each job field keeps its latest launch so the next call can cancel it, leaving at most one
     * run of each kind in flight.
     */
    private var refreshJob: Job? = null
    private var recentJob: Job? = null
    /**
     * Consecutive failed refreshes; a successful refresh resets it to 0.
     */
    private var refreshCount = 0

    val fixtures = AllFixtures()

    /**
     * Slot 0 is fired by notifyPrimary and slot 1 by notifySecondary; any other index throws,
     * which registerCallback swallows.
     */
    private val callbacks = arrayOfNulls<(Boolean) -> Unit>(size = 2)

    var ready = false
    private var initialized = false

    /**
     * Token from the most recent registerCallback for either slot; unregisterCallback clears a
     * slot only when given this same token.
     */
    private var pendingToken = 0L

    val score: LiveData<MainMatchScoreCard> = scoreLiveData
    var lastUpdate = 0L
    var selectedId = ""

    fun fetchRecentMatches(onComplete: ((Boolean) -> Unit)? = null) {
        recentJob?.cancel()
        recentJob = viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val recentFixtures = async { repo.fetchCompletedFixtures() }.await()
                    // The last argument is true only while a match is selected.
                    fixtures.refreshFixtures(recentFixtures, selectedId, selectedId != "")
                    lastUpdate = System.currentTimeMillis()
                    // Success is reported on the main dispatcher before the poll interval is
                    // updated.
                    withContext(Dispatchers.Main) { onComplete?.invoke(true) }
                    LiveScoreController.setPollInterval(System.currentTimeMillis())
                }
            } catch (e: Exception) {
                onComplete?.invoke(false)
            }
        }
    }


    fun refreshScore(callback: (Boolean) -> Unit) {
        // With no selection, nothing is fetched and the callback is never invoked.
        if (selectedId == "") return
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val scoreData = async { repo.fetchScoreCard(selectedId) }.await()
                    if (scoreData.fixture != null) {
                        val current = scoreLiveData.value?.new ?: CricShowingData()
                        // Merges the fresh card into the previously shown data, falling back to
                        // that data when no card value exists.
                        var newData = scoreLiveData.value?.buildShowingData(current, scoreData) ?: current


                        // A non-empty winner text means the match has ended, so recent fixtures
                        // are reloaded and the active match is cleared.
                        if (newData.winnerText().isNotEmpty()) {
                            fetchRecentMatches(null)
                            LiveScoreController.clearActive()
                        } else if (scoreData.fixture?.isInProgress == true && (MyAccesibilityService.isRunning() && MyAccesibilityService.overlayView != null || LiveScoreController.isCardVisible)) {
                            LiveScoreController.showLiveScore(this@LiveScoreViewModel)
                        } else if (newData.isTest) {


                            LiveScoreController.clearActive()
                        }

                        withContext(Dispatchers.Main) {
                            // Pairs the new data with the previous data so observers can compare
                            // the two.
                            scoreLiveData.value = MainMatchScoreCard(newData, current)
                        }

                    }
                    // Set even when the response had no fixture.
                    ready = true
                    withContext(Dispatchers.Main) { callback.invoke(true) }
                    refreshCount = 0
                }
            } catch (e: Exception) {
                // Rethrown so that cancellation by a newer refresh is not counted as a failure.
                if (e is CancellationException) throw e
                // On the fifth failure in a row, and on each one after it until a success,
                // tracking is stopped.
                refreshCount++
                // Stop tracking after five failed refreshes in a row
                if (refreshCount >= 5) {

                    LiveScoreController.stopTracking()
                }
                callback.invoke(false)

            }
        }
    }

    fun loadSelection(context: Context) {
        if (!initialized) {
            // Runs once per instance; later calls keep the in-memory selection.
            selectedId = NotchPreferences.getCurrentCricMatchId(context)
            ready = false
            initialized = true
        }
    }

    /** Loads the saved selection (once) and fetches the selected match's score. */
    fun refresh(context: Context) {
        loadSelection(context)
        refreshScore { }
    }

    fun registerCallback(type: Int, vmId: Long, callback: (Boolean) -> Unit) {
        try {
            pendingToken = vmId
            callbacks[type] = callback
        } catch (_: Exception) {
        }
    }


    fun selectFixture(cid: Int, context: Context, call: (Boolean) -> Unit) {
        // The matching match is flagged as shown in the notch and every other live match is
        // unflagged; a new id starts live scoring, while the current id only re-shows it.
        for (match in fixtures.liveMatches) {
            if (match.fixture.id == cid) {
                if (selectedId != cid.toString()) {
                    selectedId = cid.toString()
                    match.isMatchInNotch = true
                    LiveScoreController.startLiveScore(this, context)
                    CoroutineScope(Dispatchers.Main).launch {
                        LiveScoreController.runAutoStart(context)
                    }
                    notifyPrimary()
                    call.invoke(true)
                } else {
                    LiveScoreController.showLiveScore(this, context)
                    call.invoke(true)
                }
            } else match.isMatchInNotch = false
        }

        // Runs only when no listed live match has the given id.
        if (fixtures.liveMatches.none { it.fixture.id == cid }) call.invoke(false)
    }

    fun setReminder(context: Context, reminder: Boolean, cid: Int, callback: (Boolean) -> Unit) {
        // The skipped flag is the inverse of reminder and is also the value passed to the
        // callback.
        val status = !reminder

        if (reminder) NotchPreferences.removeLiveScoreFromNotch(context, cid) else AppSettings.addLiveScoreMatch(context, cid)

        for (match in fixtures.upcomingMatches) {
            if (match.fixture.id == cid) {
                match.isMatchSkipped = status
                callback.invoke(status)
                // Returning here means notifySecondary runs only when no upcoming match has this
                // id, and the callback is not invoked in that case.
                return
            }
        }
        notifySecondary()
    }

    fun unregisterCallback(type: Int, vmId: Long) {
        try {
            if (vmId == pendingToken) {
                callbacks[type] = null
            }
        } catch (_: Exception) {
        }
    }

    fun notifyPrimary() {
        try {
            callbacks[0]?.invoke(true)
        } catch (_: Exception) {
        }
    }

    fun notifySecondary() {
        try {
            callbacks[1]?.invoke(true)
        } catch (_: Exception) {
        }
    }

    fun resetSelection() {
        selectedId = ""
        for (match in fixtures.liveMatches) {
            match.isMatchInNotch = false
        }
        notifyPrimary()
        LiveScoreController.stopTrackingAsync()
        // Saves the now-empty id so that a later loadSelection finds no selection.
        NotchPreferences.setCurrentCricMatchId(MyAccesibilityService.appContext(), selectedId)
    }
}
