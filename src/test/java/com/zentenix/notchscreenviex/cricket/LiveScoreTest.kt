package com.zentenix.notchscreenviex.cricket

import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.livescore.cric.LiveScoreViewModel
import app.notch2.LiveScoreController
import app.notch2.NotchLayoutHolder
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.RemoteConfigFixture
import com.zentenix.notchscreenviex.activity.CricScoreActivity
import com.zentenix.notchscreenviex.activity.assertShowApart
import com.zentenix.notchscreenviex.activity.textOn
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.connectIsland
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.service.pump
import com.zentenix.notchscreenviex.service.until
import com.zentenix.notchscreenviex.utils.NotchPreferences
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The live cricket score: remote config's livecribaseurl points the score model at the cricket
 * server (here the stand-in stubs/server/data_server.py with src/test/resources/dataserver), whose
 * live and upcoming fixtures it loads; picking a live match fetches its scorecard, from which the
 * score model works out the chase that the island's score strip and score panel show; the score
 * screen lists the loaded matches.
 */
@RunWith(RobolectricTestRunner::class)
class LiveScoreTest {

    companion object {
        private lateinit var server: Process
        private var baseUrl = ""
        // A copy of the server's data, which a test may move on (a match ends).
        private val data = Files.createTempDirectory("dataserver").toFile()

        @BeforeClass @JvmStatic
        fun startServer() {
            File("src/test/resources/dataserver").copyRecursively(data, overwrite = true)
            server = ProcessBuilder("python3", "stubs/server/data_server.py", data.path, "0").start()
            baseUrl = "http://localhost:${server.inputStream.bufferedReader().readLine()}/"
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.destroy()
            data.deleteRecursively()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** Remote config's appdetail with the cricket server and the countries the feature is kept for. */
    private fun deliverConfig(countries: String) {
        val detail = JSONObject().put("livecribaseurl", baseUrl).put("livecricountries", countries).toString()
        RemoteConfigFixture.deliver(app, JSONObject().put("appdetail", detail).toString())
    }

    @Before
    fun freshProcess() {
        freshSettings()
        // The score model and its release are process state; a fresh process has neither.
        LiveScoreController::class.java.getDeclaredField("released").apply { isAccessible = true }.setBoolean(LiveScoreController, false)
        LiveScoreController::class.java.getDeclaredField("model").apply { isAccessible = true }.set(LiveScoreController, null)
    }

    /** Stops the score poll that fetchScores started, and puts back the server's data. */
    @After
    fun endProcess() {
        LiveScoreController.releaseModel()
        File("src/test/resources/dataserver").copyRecursively(data, overwrite = true)
    }

    /** Runs the main looper until [done] holds; the server is answered on the model's IO threads. */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** What the island service does on start with the score switch on (StartupCoroutine). */
    private fun fetchFixtures(): LiveScoreViewModel {
        LiveScoreController.fetchScores(app)
        val model = LiveScoreController.getOrCreateModel()!!
        waitFor { model.lastUpdate != 0L }
        return model
    }

    @Test
    fun theLiveAndUpcomingFixturesAreLoadedFromTheServer() {
        deliverConfig(NetworkUtils.detectCountryCode(app))
        val fixtures = fetchFixtures().fixtures

        val match = fixtures.liveMatches.single()
        assertEquals("Valley Vipers", match.fixture.awayTeam.name)
        assertEquals("130/4", match.getAwayStatsText(app))
        assertEquals(" (12.3)", match.getAwayOversText(app))
        assertEquals("Harbour Hawks", match.fixture.homeTeam.name)
        assertEquals("160/7", match.getHomeStatsText(app))
        assertEquals("Stand-in T20 Cup", match.fixture.information)
        // The chase line from the list: 161 to win, 130 scored, 12.3 of 20 overs gone.
        assertEquals("Valley Vipers needs 31 Runs from 45 Balls to win", match.getSummaryText(app).toString())
        // With no match picked yet, the first live match is the one shown in the notch.
        assertTrue(match.isMatchInNotch)

        assertEquals(listOf(9201, 9202), fixtures.upcomingMatches.map { it.fixture.id })
        assertEquals("Coast Kings", fixtures.upcomingMatches[0].fixture.homeTeam.name)
        assertEquals("Mountain Lions", fixtures.upcomingMatches[1].fixture.awayTeam.name)
        assertEquals("2030-01-20T04:30:00Z", fixtures.upcomingMatches[1].startTime)
    }

    @Test
    fun pickingALiveMatchFetchesItsScorecardAndWorksOutTheChase() {
        deliverConfig(NetworkUtils.detectCountryCode(app))
        val model = fetchFixtures()

        // What a tap on the match's "Show in notch" does (LiveScoreAdapter).
        model.selectFixture(9101, app) {}
        assertEquals("9101", NotchPreferences.getCurrentCricMatchId(app))
        waitFor { model.score.value!!.new.matchSummary.requiredRuns != "" }

        // The scorecard is newer than the list: 142/5 after 14.2 overs chasing 160.
        val card = model.score.value!!.new
        assertEquals("19", card.matchSummary.requiredRuns)
        assertEquals("34", card.matchSummary.remainingBalls)
        // No run rate in the scorecard: it is worked out from the overs, 142 / 14 2/6.
        assertEquals("9.91", card.currentRunRate())
        assertEquals("", card.winnerText())
    }

    @Test
    fun thePickedMatchsScoreShowsOnTheIslandsStripAndATapOpensTheScorePanel() {
        val island = connectWithTheScoreOn()
        val model = LiveScoreController.getOrCreateModel()!!

        model.selectFixture(9101, app) {}
        val strip = MyAccesibilityService.holder.getSmallCricLayout()!!
        // The strip comes up and its score arrives, each off the main thread.
        until { strip.visibility == View.VISIBLE && MyAccesibilityService.cricRuns?.text?.toString() == "VIP 142/5" }
        assertEquals("(14.2)", MyAccesibilityService.cricOvers!!.text.toString())

        val tapped = SystemClock.uptimeMillis()
        strip.performClick()
        assertEquals(View.VISIBLE, NotchLayoutHolder.StandByLayout!!.visibility)
        assertEquals("Valley Vipers needs 19 Runs from 34 Balls to win", NotchLayoutHolder.txtCricFinalScoreDismiss!!.text.toString())
        // The panel's texts draw on the island (the live dot above them keeps its own size).
        until { NotchLayoutHolder.screenRecordingSubtitle!!.let { it.text.isNotEmpty() && it.isShown && it.height > 0 } }
        // It closes after the pop-up duration by the island's clock, as the other pop-ups do.
        until { !NotchLayoutHolder.StandByLayout!!.isShown }
        assertTrue(SystemClock.uptimeMillis() - tapped >= NotchPreferences.getExpandedPopupDuration(app))

        // Taken out of the notch on the score screen, the match leaves the island.
        model.resetSelection()
        until { strip.visibility == View.GONE }

        // Picked again, the match ends, the chase won at 161/5: after the next poll the panel, opened
        // from the strip, shows the result without the chase line under it.
        model.selectFixture(9101, app) {}
        until { strip.visibility == View.VISIBLE }
        changeScorecards { endMatch(it) }
        val result = NotchLayoutHolder.timerLabel!!
        until { result.text.toString() == "Valley Vipers Won by 5 Wickets" }
        strip.performClick()
        until { result.height > 0 }
        assertShowApart(result)
        assertEquals("", NotchLayoutHolder.txtCricFinalScoreDismiss!!.text.toString())
        // Switched off on the score screen after the next poll (30 s on), the ended match's
        // strip leaves the island.
        val screen = Robolectric.buildActivity(CricScoreActivity::class.java).setup().get()
        pump(105)
        assertTrue(strip.isShown)
        screen.findViewById<View>(R.id.imgSwitchCricscoreMain).performClick()
        until { strip.visibility == View.GONE }
        island.destroy()
    }

    /** With the score switch on, the island connects and its start-up loads the [live] live matches. */
    private fun connectWithTheScoreOn(live: Int = 1): ServiceController<MyAccesibilityService> {
        deliverConfig(NetworkUtils.detectCountryCode(app))
        NotchPreferences.setCricScoreInNotch(app, true)
        val island = connectIsland(notificationAccess = true)
        waitFor { LiveScoreController.getOrCreateModel()!!.fixtures.liveMatches.size == live }
        return island
    }

    /** The server's scorecards, changed by [change]. */
    private fun changeScorecards(change: (JSONObject) -> Unit) {
        val cards = File(data, "scorecards.json")
        cards.writeText(JSONObject(cards.readText()).also(change).toString())
    }

    /** Match 9101 ends in [cards], the chase won at 161/5. */
    private fun endMatch(cards: JSONObject) = cards.getJSONObject("9101").getJSONObject("fixture").apply {
        put("isCompleted", true).put("isInProgress", false).put("isLive", false).put("gameStatus", "Completed")
        getJSONObject("awayTeam").put("isMatchWinner", true)
        getJSONArray("innings").getJSONObject(1).put("runsScored", 161)
    }

    @Test
    fun aLiveMatchPickedAfterAnEndedOneShowsNoResult() {
        // Match 9101 has ended; a second match, 9102, is live with the chase 9101 had.
        val list = File(data, "fixtures.json")
        val fixtures = JSONObject(list.readText())
        fixtures.getJSONArray("InProgressFixtures").apply { put(JSONObject(getJSONObject(0).toString()).put("Id", 9102)) }
        list.writeText(fixtures.toString())
        changeScorecards { it.put("9102", JSONObject(it.getJSONObject("9101").toString())); endMatch(it) }
        val island = connectWithTheScoreOn(live = 2)
        val model = LiveScoreController.getOrCreateModel()!!
        model.selectFixture(9101, app) {}
        until { NotchLayoutHolder.timerLabel!!.text.toString() == "Valley Vipers Won by 5 Wickets" }

        // The live match's panel, opened from the strip, holds its own chase and shows no result.
        model.selectFixture(9102, app) {}
        until { NotchLayoutHolder.txtCricFinalScoreDismiss!!.text.toString() == "Valley Vipers needs 19 Runs from 34 Balls to win" }
        MyAccesibilityService.holder.getSmallCricLayout()!!.performClick()
        until { NotchLayoutHolder.StandByLayout!!.let { it.isShown && it.height > 0 } }
        assertFalse(NotchLayoutHolder.timerLabel!!.isShown)
        island.destroy()
    }

    @Test
    fun aMatchEndedWithNoWinnerShowsItsDrawOnTheIsland() {
        changeScorecards { card -> endMatch(card).apply { listOf("awayTeam", "homeTeam").forEach { getJSONObject(it).put("isMatchWinner", false) } } }
        val island = connectWithTheScoreOn()
        LiveScoreController.getOrCreateModel()!!.selectFixture(9101, app) {}
        val result = NotchLayoutHolder.timerLabel!!
        until { result.text.toString().trim() == "Match draw" }
        MyAccesibilityService.holder.getSmallCricLayout()!!.performClick()
        until { result.height > 0 }
        assertShowApart(result)
        island.destroy()
    }

    @Test
    fun aSuperOverChaseNamesItsSuperOverOnceOnTheIsland() {
        // The tie went to a second super over: Hawks made 12/1, Vipers chase at 6/0.
        changeScorecards { card -> card.getJSONObject("9101").getJSONObject("fixture").getJSONArray("innings").apply {
            put(JSONObject().put("inningNumber", 3).put("battingTeamId", 11).put("bowlingTeamId", 12).put("runsScored", 12).put("numberOfWicketsFallen", 1).put("oversBowled", "1.0"))
            put(JSONObject().put("inningNumber", 4).put("battingTeamId", 12).put("bowlingTeamId", 11).put("runsScored", 6).put("numberOfWicketsFallen", 0).put("oversBowled", "0.3"))
        } }
        val island = connectWithTheScoreOn()
        LiveScoreController.getOrCreateModel()!!.selectFixture(9101, app) {}
        val chase = NotchLayoutHolder.txtCricFinalScoreDismiss!!
        until { chase.text.startsWith("In super over 2: ") }
        assertEquals("In super over 2: Valley Vipers needs 7 Runs from 3 Balls to win", chase.text.toString())
        island.destroy()
    }

    @Test
    fun noScoreModelIsMadeWhereTheCountryIsNotListed() {
        deliverConfig("zz")

        LiveScoreController.fetchScores(app)
        assertNull(LiveScoreController.getOrCreateModel())
    }

    @Test
    fun theScoreScreenShowsTheLoadedMatchesRows() {
        deliverConfig(NetworkUtils.detectCountryCode(app))
        fetchFixtures()
        val screen = Robolectric.buildActivity(CricScoreActivity::class.java).setup().get()
        val live = screen.findViewById<RecyclerView>(R.id.rv_livecric)
        until { live.childCount == 1 && !screen.findViewById<View>(R.id.txtCricDataFetchStatus).isShown }
        assertShowApart(textOn(live, "Valley Vipers"), textOn(live, "130/4"), textOn(live, "Harbour Hawks"),
            live.getChildAt(0).findViewById(R.id.liveScoreClickType))

        screen.findViewById<View>(R.id.txtTabUpcoming).performClick()
        val upcoming = screen.findViewById<RecyclerView>(R.id.rv_upcomingcric)
        until { upcoming.childCount == 2 }
        assertShowApart(textOn(upcoming, "Coast Kings"), textOn(upcoming, "Mountain Lions"))
    }
}
