/*
 * Turns cricket feed models into display models for a live-score notch. AllFixtures.update walks a
 * RecentMatchModel and rebuilds the lists of live and upcoming fixtures. For each live fixture it
 * computes per-team runs and overs strings, test and super-over flags, and a MatchSummary from
 * calculateMatchSummary, and it checks each id against the fixture ids stored under the current
 * hourly key before saving the new batch. MainMatchScoreCard.buildShowingData turns a
 * ScoreBoardModel into a CricShowingData, taking the previous card so that team sides, batters and
 * the bowler carry over; syncOld then makes that result the previous card. CricShowingData and
 * LiveFixtures expose getters that read this stored data per side and put placeholders in place of
 * figures for delayed or abandoned matches before the toss.
 */
package com.zentenix.notchscreenview.Models

import android.content.Context
import androidx.annotation.Keep
import app.livescore.ui.ScoreCardBinder
import app.recorder.StringResolver
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.liveScore.cric.RecentMatchModel
import com.zentenix.notchscreenview.liveScore.cric.ScoreBoardModel
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

@Keep

object LiveScoreCricDataModels {
    /**
     * Both lists are replaced as a whole by update and are never edited item by item here; a fresh
     * instance starts with two empty lists.
     */
    data class AllFixtures(
        var upcomingMatches: List<UpcomingFixtures> = mutableListOf<UpcomingFixtures>(),
        var liveMatches: List<LiveFixtures> = mutableListOf<LiveFixtures>(),
    ) {

        /**
         * current is the id, as text, of the match already chosen for the notch, and scoreCardReal
         * tells whether a real scorecard is already in use. Live fixtures are processed first,
         * then upcoming ones, and the ids of both go into one batch that is saved at the end.
         */
        fun update(
            data: RecentMatchModel,
            current: String,
            scoreCardReal: Boolean
        ) {
            // New lists are built here and assigned to the properties only after both loops
            // finish, so the properties never hold a partly built list from this call.
            val tempUpcoming = mutableListOf<UpcomingFixtures>()
            val tempLive = mutableListOf<LiveFixtures>()

            // Without a real scorecard, the first live match that is not skipped goes to the notch
            var isNotchMatchPending = !scoreCardReal
            // These are the ids loaded under the same hourly key that saveShownIds writes at the
            // end of this method; any fixture whose id is in this collection is flagged as
            // skipped.
            val skipTournament = NotchPreferences
                .loadShownIds(MyAccesibilityService.HourlyWorkCoroutine.currentKey())
            val batchIds = ArrayList<Int>()

            // case 1 -> live innings

            data.inProgressFixtures?.forEach {
                // A fixture without an id gets 0, so every id-less fixture shares the id 0, both
                // in the skip check and in the saved batch.
                val id = it?.fixtureId ?: 0

                val isSkipped = id in skipTournament
                // This is the id of the team judged to bat first from the toss. The runs and overs
                // helpers only use it when the innings list is empty, to choose between zero
                // figures and a placeholder.
                val leftSide = getTheLeftSideTeam(it)
                // The check is a case-insensitive substring match, so any status text containing
                // "delayed" counts.
                val isDelayed = (it?.gameStatus?.lowercase()?.contains("delayed") == true)

                // Any one of three signals marks a long match: a type starting with "Test" in any
                // case, a matchDay of 1, or more than one scheduled day.
                val isTestMatch = (it?.matchType?.startsWith("Test", ignoreCase = true) == true
                        || it?.matchDay == 1
                        || (it?.numberOfDays ?: 0) > 1)
                // Only limited-overs matches can be super overs, and only once the feed lists more
                // than the two regular innings.
                val isSuperOver =
                    !isTestMatch && ((it?.innings?.size ?: 0) > 2)

                // Integer division gives the super-over label: 3 innings give "1", 4 give "2" and
                // 6 give "3". For a match that is not a super over the label is empty.
                val isSuperOverNumber =
                    if (isSuperOver) ((it?.innings?.size ?: 0) / 2).toString() else ""


                // The away team's overs come from the latest innings that the home team bowled,
                // which is the innings the away team batted, so the opposing id is passed for
                // overs. The runs lookup gets the team's own id.
                val awayTeam = TeamData(
                    id = it?.awayTeamId ?: 0,
                    name = it?.awayTeam?.name ?: "",
                    shortname = it?.awayTeam?.shortName ?: "",
                    image = it?.awayTeam?.imageUrl ?: "",
                    stats = getTheFilteredRuns(
                        it?.innings,
                        it?.awayTeamId ?: 0,
                        leftSide,
                        isSuperOver
                    ),
                    overs = getTheFilteredOvers(
                        it?.innings,
                        it?.homeTeamId ?: 0,
                        leftSide,
                        isSuperOver
                    )
                )

                // This mirrors the away team: runs are looked up by the home id and overs by the
                // away id.
                val homeTeam = TeamData(
                    id = it?.homeTeamId ?: 0,
                    name = it?.homeTeam?.name ?: "",
                    shortname = it?.homeTeam?.shortName ?: "",
                    image = it?.homeTeam?.imageUrl ?: "",
                    stats = getTheFilteredRuns(
                        it?.innings,
                        it?.homeTeamId ?: 0,
                        leftSide,
                        isSuperOver
                    ),
                    overs = getTheFilteredOvers(
                        it?.innings,
                        it?.awayTeamId ?: 0,
                        leftSide,
                        isSuperOver
                    )
                )

                val information = it?.result?.resultText ?: ""

                val fixture = Fixture(
                    id = id,
                    awayTeam = awayTeam,
                    homeTeam = homeTeam,
                    information = information
                )
                // While no match has been picked, the first fixture that is not skipped takes the
                // notch and clears the pending flag. Every other fixture is in the notch only when
                // its id text equals current. Example: with no real scorecard, ids 5 (skipped), 7
                // and 9, and current "9", fixture 5 is false, 7 is true and 9 is true, so two
                // entries can both be flagged.
                val isNotch = if (isNotchMatchPending && !isSkipped) {
                    isNotchMatchPending = false
                    true
                } else {
                    id.toString() == current
                }

                // isTossDone is true when either team's isActive flag is set;
                // calculateMatchSummary reads that same flag as the toss winner.
                tempLive.add(

                    LiveFixtures(
                        fixture,
                        isMatchInNotch = isNotch,
                        matchSummary = calculateMatchSummary(it),
                        isMatchSkipped = isSkipped,
                        isTest = isTestMatch,
                        isSuperOverNumber = isSuperOverNumber,
                        isSuperOver = isSuperOver,
                        isDelayed = isDelayed,
                        isTossDone =
                            it?.awayTeam?.isActive == true || it?.homeTeam?.isActive == true

                    )

                )

                // Every live id is collected, skipped ones and 0 included, so the saved batch
                // covers the whole feed.
                batchIds.add(id)
            }

            // case 2 - upcoming

            data.upcomingFixtures?.forEach {

                // Upcoming fixtures carry no innings figures: stats and overs stay empty, and none
                // of them can take the notch.
                val id = it?.fixtureId ?: 0

                val awayTeam = TeamData(
                    id = it?.awayTeamId ?: 0,
                    name = it?.awayTeam?.name ?: "",
                    shortname = it?.awayTeam?.shortName ?: "",
                    image = it?.awayTeam?.imageUrl ?: "",
                    stats = "",
                    overs = ""
                )

                val homeTeam = TeamData(
                    id = it?.homeTeamId ?: 0,
                    name = it?.homeTeam?.name ?: "",
                    shortname = it?.homeTeam?.shortName ?: "",
                    image = it?.homeTeam?.imageUrl ?: "",
                    stats = "",
                    overs = ""
                )

                val information = it?.result?.resultText ?: ""

                val fixture = Fixture(
                    id = id,
                    awayTeam = awayTeam,
                    homeTeam = homeTeam,
                    information = information
                )

                // The start time is kept as the raw feed string, or empty when it is missing.
                val startTime = it?.startTime ?: ""
                tempUpcoming.add(

                    UpcomingFixtures(
                        fixture = fixture,
                        startTime = startTime,
                        isMatchSkipped = id in skipTournament
                    )

                )
                // Upcoming ids join the same batch as the live ones.
                batchIds.add(id)
            }
            // Each list is copied before it is assigned, so the properties do not share the
            // temporary lists built above.
            upcomingMatches = tempUpcoming.toMutableList()
            liveMatches = tempLive.toMutableList()

            // This stores the full batch of ids from this call under the current hourly key, which
            // is the key the skip check above reads.
            NotchPreferences.saveShownIds(
                MyAccesibilityService.HourlyWorkCoroutine.currentKey(), batchIds
            )
        }
    }


    /**
     * One scheduled match: the fixture with empty figures, its start time, and whether its id was
     * found in the stored skip list.
     */
    data class UpcomingFixtures(
        var fixture: Fixture = Fixture(),
        var startTime: String = "",
        var isMatchSkipped: Boolean = false,
    )

    /**
     * One match in progress, with the flags update derived from the feed. The text helpers below
     * read these flags to format the notch lines.
     */
    data class LiveFixtures(
        var fixture: Fixture = Fixture(),
        var isMatchInNotch: Boolean = false,
        var matchSummary: MatchSummary = MatchSummary(),
        var isMatchSkipped: Boolean = false,
        var isSuperOver: Boolean = false,
        var isSuperOverNumber: String = "",
        var isTest: Boolean = false,
        var isDelayed: Boolean = false,
        var isTossDone: Boolean = false
    ) {
        // Before the toss of a delayed match, placeholders are shown instead of team figures

        fun awayOversText(context: Context): String {
            // Unlike the other three helpers, this one is prefixed with a space and goes through
            // formatWithParen. A delayed match without a toss passes R.string.bat as text in place
            // of the away overs.
            return " " + ScoreCardBinder.formatWithParen(
                if (isDelayed && !isTossDone) R.string.bat.toString() else fixture.awayTeam.overs,
                context
            )
        }

        /**
         * A delayed match without a toss passes R.string.yet_to as text in place of the away
         * runs/wickets.
         */
        fun awayStatsText(context: Context): String {
            return ScoreCardBinder.formatWithSlash(
                if (isDelayed && !isTossDone) R.string.yet_to.toString() else fixture.awayTeam.stats,
                context
            )
        }

        /**
         * This is formatted with formatWithSlash, like the stats helpers, not with the parenthesis
         * formatter used for the away overs.
         */
        fun homeOversText(context: Context): String {
            return ScoreCardBinder.formatWithSlash(
                if (isDelayed && !isTossDone) R.string.bat.toString() else fixture.homeTeam.overs,
                context
            )
        }

        fun homeStatsText(context: Context): String {
            return ScoreCardBinder.formatWithSlash(
                if (isDelayed && !isTossDone) R.string.yet_to.toString() else fixture.homeTeam.stats,
                context
            )
        }

        /**
         * The branches are tried in order, so a delay outranks everything, a live chase outranks
         * the super-over label, and the run rate outranks the toss text.
         */
        fun statusText(context: Context): CharSequence {
            return when {
                isDelayed -> StringResolver.WeatherTextFormatter.resolve(
                    context,
                    R.string.match_delayed
                )

                // A chase line needs the last innings and a non-empty requiredRuns and
                // remainingBalls, neither equal to "0". In long matches remainingBalls holds text
                // such as "3 wickets", which passes this test.
                matchSummary.isLastInning && matchSummary.requiredRuns != "" && matchSummary.remainingBalls != "" && matchSummary.remainingBalls != "0" && matchSummary.requiredRuns != "0" -> {
                    if (isSuperOver)
                        StringResolver.WeatherTextFormatter.formatSuperOver(
                            context,
                            matchSummary.chasingCountry,
                            matchSummary.requiredRuns,
                            matchSummary.remainingBalls,
                            isSuperOverNumber,
                            false
                        )
                    else
                        StringResolver.WeatherTextFormatter.formatScore(
                            context,
                            matchSummary.chasingCountry,
                            matchSummary.requiredRuns,
                            matchSummary.remainingBalls,
                            false
                        )
                }

                // Without a live chase a super over shows only its label, e.g. "Super Over2". With
                // an empty number the label is just "Super Over".
                isSuperOver -> {
                    StringResolver.WeatherTextFormatter.formatPlain(
                        "Super Over$isSuperOverNumber",
                        context
                    )
                }

                // calculateMatchSummary fills currentRunRate whenever at least one innings exists,
                // so the toss text below is reached mainly before the first innings.
                matchSummary.currentRunRate != "" -> "CRR : ${matchSummary.currentRunRate}"

                else -> {
                    // This uses the toss winner and decision that calculateMatchSummary sets even
                    // when there are no innings.
                    StringResolver.WeatherTextFormatter.formatRunRate(
                        context,
                        matchSummary.tossWinner,
                        matchSummary.tossChoice, false
                    )
                }
            }
        }
    }

    /**
     * Shared shape for live and upcoming matches; information holds the feed's result text, or
     * empty when there is none.
     */
    data class Fixture(
        var id: Int = 0,
        val awayTeam: TeamData = TeamData(),
        var homeTeam: TeamData = TeamData(),
        var information: String = "",
    )

    /**
     * Every figure is text, and an empty string means it was not computed for this state.
     * remainingBalls holds either a ball count or text like "4 wickets", and "0" stands for none
     * left or a hidden count.
     */
    data class MatchSummary(
        var requiredRuns: String = "",
        var remainingBalls: String = "",
        var isLastInning: Boolean = false,
        var tossWinner: String = "",
        var tossChoice: String = "",
        var chasingCountry: String = "",
        var currentRunRate: String = "",
        var requiredRunRate: String = "",
        var lastInformation: String = ""
    )

    /**
     * Per-team display values. stats is "runs/wickets" and overs is the text from the overs
     * helpers; both are empty for upcoming matches.
     */
    data class TeamData(
        var id: Int = 0,
        var name: String = "",
        var shortname: String = "",
        var image: String = "",
        var stats: String = "",
        var overs: String = "",
    )

    /**
     * Each team map uses the keys name, firstStatus, secondStatus, overs, image and isBatting,
     * where "-" marks a batting side. buildShowingData fills the fields by position, so awayTeamId
     * and the awayTeam map hold the left-side team, homeTeamID holds the right-side team, and
     * leftSideTeamId holds the id of the team batting first.
     */
    data class CricShowingData(
        var awayTeamId: Int = 0,
        var homeTeamID: Int = 0,
        var awayTeam: Map<String, String> = mapOf(
            "name" to "",
            "firstStatus" to "",
            "secondStatus" to "",
            "overs" to "",
            "image" to "",
            "isBatting" to "-",
        ),
        var homeTeam: Map<String, String> = mapOf(
            "name" to "",
            "firstStatus" to "",
            "secondStatus" to "",
            "overs" to "",
            "image" to "",
            "isBatting" to "",
        ),
        var batter1: PlayingBatter = PlayingBatter(),
        var batter2: PlayingBatter = PlayingBatter(),
        var leftSideTeamId: Int = 0,
        var bowler: PlayingBowler = PlayingBowler(),
        var matchSummary: MatchSummary = MatchSummary(),
        var shortStatus: ShortStats = ShortStats(),
        var isLive: Boolean = true,
        var isCompleted: Boolean = false,
        var isTest: Boolean = false,
        var batter1Visibility: Boolean = false,
        var batter2Visibility: Boolean = false,
        var bowler2Visibility: Boolean = false,
        var isSuperOver: Boolean = false,
        var isSuperNumber: String = "",
        var matchWinner: String = "",
        var matchWinnerSystem: String = "",
        var isDls: Boolean = false,
        var isDelayed: Boolean = false,
        var isTossDone: Boolean = false,
        var isAbandoned: Boolean = false
    ) {
        // Evaluated on every read
        private val defaultCases: () -> Boolean = { (isDelayed || isAbandoned) && !isTossDone }

        // Picks the awayTeam map when awayTeamId equals leftSideTeamId. As filled by
        // buildShowingData, that means the left-side slot when the left-side team bats first. The
        // lambda runs on each read, so it follows later changes to the var fields.
        private val getLeftSideDat: () -> Map<String, String> = {
            if (awayTeamId == leftSideTeamId) awayTeam else homeTeam
        }
        // This is always the map that getLeftSideDat does not pick.
        private val getRightSideDat: () -> Map<String, String> = {
            if (awayTeamId == leftSideTeamId) homeTeam else awayTeam
        }

        // Display values for the left and right side of the scorecard.

        val winnerText: String
            get() = if (isDls) matchWinnerSystem else matchWinner
        // The required run rate is passed through unchanged; buildSummary leaves it empty outside
        // a limited-overs chase.
        val requiredRunRate: String
            get() = matchSummary.requiredRunRate
        // Only the exact text "0.0" is hidden. buildSummary writes that value when there are no
        // innings, while a computed rate is formatted with two decimals, e.g. "0.00", and stays
        // visible.
        val currentRunRateText: String
            get() = if (isDelayed && matchSummary.currentRunRate == "0.0") "" else matchSummary.currentRunRate

        val leftImageUrl: String
            get() = getLeftSideDat()["image"] ?: ""
        // A side counts as batting only when its map holds "-". Before the toss in a delayed or
        // abandoned match both sides read false.
        val leftBatting: Boolean
            get() = if (defaultCases()) false else getLeftSideDat()["isBatting"] == "-"
        val leftSecondStatus: String
            get() = getLeftSideDat()["secondStatus"] ?: ""
        val leftName: String
            get() = getLeftSideDat()["name"] ?: ""
        // In the placeholder cases the R.string.bat id is returned as text; otherwise the map
        // value is used, or empty when the key is missing.
        val leftOvers: String
            get() = if (defaultCases()) R.string.bat.toString() else getLeftSideDat()["overs"] ?: ""
        val leftFirstStatus: String
            get() = if (defaultCases()) R.string.yet_to.toString() else getLeftSideDat()["firstStatus"] ?: ""

        val rightImageUrl: String
            get() = getRightSideDat()["image"] ?: ""
        val rightBatting: Boolean
            get() = if (defaultCases()) false else getRightSideDat()["isBatting"] == "-"
        val rightSecondStatus: String
            get() = getRightSideDat()["secondStatus"] ?: ""
        val rightName: String
            get() = getRightSideDat()["name"] ?: ""
        val rightOvers: String
            get() = if (defaultCases()) R.string.bat.toString() else getRightSideDat()["overs"] ?: ""
        val rightFirstStatus: String
            get() = if (defaultCases()) R.string.yet_to.toString() else getRightSideDat()["firstStatus"] ?: ""
    }


    /**
     * A null fixture yields an all-empty summary. Without innings only the toss fields are set,
     * and currentRunRate stays empty, which sends statusText to its toss branch.
     */
    fun calculateMatchSummary(
        fixture: RecentMatchModel.InProgressFixture?
    ): MatchSummary {
        val summary = MatchSummary()
        // The rest of the summary is filled only when the fixture is not null.
        fixture?.let { data ->
            // 1. Toss Info
            summary.tossWinner = when {
                // The home team is checked first, so if both teams have isActive set the home name
                // wins.
                data.homeTeam?.isActive == true -> data.homeTeam?.name ?: ""
                data.awayTeam?.isActive == true -> data.awayTeam?.name ?: ""
                else -> ""
            }
            summary.tossChoice = data.tossDecision ?: ""

            // Null innings entries are dropped before any counting, so size checks below see only
            // real innings.
            val innings = data.innings?.filterNotNull() ?: emptyList()
            if (innings.isEmpty()) return summary

            // 2. Logic for Last Innings
            val isTestMatch = data.matchType?.startsWith("Test", ignoreCase = true) == true
            // Unlike the test check in update, this one does not consult numberOfDays.
            val isFourDayMatch = isTestMatch || data.matchDay == 1

            // The last innings is the one with the highest inningNumber, not the last list entry.
            // A missing number counts as 0.
            val lastInning = innings.maxByOrNull { it.inningNumber ?: 0 }
            val inningNo = lastInning?.inningNumber ?: 1

            // In long matches only the fourth innings, or the third after a follow-on, is a chase.
            // In short matches any even innings is: 2 for the main chase, 4 or 6 for a super-over
            // chase.
            summary.isLastInning = if (isFourDayMatch) {
                inningNo == 4 || (inningNo == 3 && data.isFollowOn == true)
            } else {
                inningNo % 2 == 0
            }

            // Chase / target calculation
            if (summary.isLastInning && innings.size >= 2) {
                // The batting id is matched against the team objects' own ids, and an id that
                // matches neither gives an empty chasing name.
                val battingTeamId = lastInning?.battingTeamId
                summary.chasingCountry = when {
                    battingTeamId == data.homeTeam?.id -> data.homeTeam?.name ?: ""
                    battingTeamId == data.awayTeam?.id -> data.awayTeam?.name ?: ""
                    else -> ""
                }

                // Missing runs and wickets count as 0, and missing overs as "0.0".
                val currentRuns = lastInning?.runs ?: 0
                val currentWickets = lastInning?.wickets ?: 0
                val oversStr = lastInning?.overs ?: "0.0"

                // Logic for Current Run Rate
                val crr = lastInning?.runRate ?: run {
                    // When the feed has no run rate, it is runs per over from the parsed overs.
                    // Example: 45 runs in "7.3" gives 45 / 7.5 = 6.0; with zero overs the rate is
                    // 0.0.
                    val overs = parseOversToDouble(oversStr)
                    if (overs > 0) currentRuns / overs else 0.0
                }
                // String.format uses the default locale, so the decimal separator follows the
                // device language.
                summary.currentRunRate = "%.2f".format(crr)

                // Logic for Required Runs: one more than the previous innings' score
                val target = if (inningNo % 2 == 0) {
                    (innings.find { it.inningNumber == inningNo - 1 }?.runs ?: 0) + 1
                } else 0
                // The target is one more than the previous innings' runs, and odd innings get a
                // target of 0. Example: 150 then 120 gives a target of 151 and "31" required.
                // Reaching the target, or any odd-innings case such as a follow-on, gives "0",
                // which hides the chase line in statusText.
                val required = target - currentRuns
                summary.requiredRuns = if (required > 0) required.toString() else "0"

                // Limited-overs chases count balls left; long matches count wickets left.
                if (!isFourDayMatch) {
                    // SHORT DURATION: remaining balls
                    val totalOvers = if (innings.size > 2) 1.0 else (data.totalOvers?.toDoubleOrNull() ?: 0.0)
                    // With more than two innings the chase is a one-over super over, so 6 balls.
                    // Example: totalOvers "20" gives 120 balls, overs "15.4" give 94 balls, so 26
                    // remain.
                    val totalBalls = (totalOvers * 6).toInt()
                    val currentBalls = parseBallsFromOvers(oversStr)
                    val remainingBalls = totalBalls - currentBalls

                    // The count is "0" under DLS, when ten wickets are down, or when no balls
                    // remain.
                    summary.remainingBalls = if (data.isDls != true) {
                        if (currentWickets < 10 && remainingBalls > 0) remainingBalls.toString() else "0"
                    } else "0"
                } else {
                    // LONG DURATION: Use "wickets left" instead of runs-per-over RR
                    val remainingWickets = 10 - currentWickets
                    // The count is written into remainingBalls as text, e.g. 7 wickets down gives
                    // "3 wickets".
                    summary.remainingBalls = if (data.isDls != true) {
                        if (remainingWickets > 0) "$remainingWickets wickets" else "0"
                    } else "0"
                    summary.requiredRunRate =
                        "" // No required run rate for multi-day matches
                }
            } else {
                // NORMAL CRR LOGIC (When not last inning)
                val currentRuns = lastInning?.runs ?: 0
                // Outside a chase only the run rate and the remaining count are filled; the chase
                // fields are reset to empty.
                val oversStr = lastInning?.overs ?: "0.0"

                val crr = lastInning?.runRate ?: run {
                    val overs = parseOversToDouble(oversStr)
                    if (overs > 0) currentRuns / overs else 0.0
                }
                summary.currentRunRate = "%.2f".format(crr)
                summary.requiredRunRate = ""
                summary.chasingCountry = ""
                summary.requiredRuns = ""

                // This counts against the fixture's full totalOvers, with the same DLS, ten-wicket
                // and zero-balls rules as the chase branch.
                if (!isFourDayMatch) {
                    // SHORT DURATION: show remaining balls when match is in progress
                    val totalOvers = data.totalOvers?.toDoubleOrNull() ?: 0.0
                    val totalBalls = (totalOvers * 6).toInt()
                    val currentBalls = parseBallsFromOvers(oversStr)
                    val remainingBalls = totalBalls - currentBalls
                    val currentWickets = lastInning?.wickets ?: 0
                    summary.remainingBalls = if (data.isDls != true) {
                        if (currentWickets < 10 && remainingBalls > 0) remainingBalls.toString() else "0"
                    } else "0"
                } else {
                    // TEST MATCHES: Remaining Wickets only
                    val currentWickets = lastInning?.wickets ?: 0
                    val remainingWickets = 10 - currentWickets
                    summary.remainingBalls = if (data.isDls != true) {
                        if (remainingWickets > 0) "$remainingWickets wickets" else "0"
                    } else "0"
                }
            }
        }
        return summary
    }

    /**
     * Balls after the dot become sixths of an over: "12.4" gives 12.667. Missing or non-numeric
     * parts count as 0, so "" and "abc" give 0.0.
     */
    private fun parseOversToDouble(overs: String): Double {
        return try {
            val parts = overs.split(".")
            val fullOvers = parts.getOrNull(0)?.toIntOrNull() ?: 0
            val balls = parts.getOrNull(1)?.toIntOrNull() ?: 0
            fullOvers + (balls / 6.0)
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * Id of the team that bats first, derived from the toss winner and the toss decision.
     */
    private fun getTheLeftSideTeam(
        data: RecentMatchModel.InProgressFixture?
    ): Int {
        // A decision containing "FIELD" in any case means the toss winner bowls. Example: home
        // isActive with "field" gives the away id, and home isActive with "bat" gives the home id.
        // With no active team, "field" gives the home id and any other decision gives the away id.
        return if (
            data?.tossDecision?.uppercase()?.contains("FIELD") == true
        ) {
            if (data.homeTeam?.isActive == true) {
                data.awayTeamId ?: 0
            } else {
                data.homeTeamId ?: 0
            }
        } else {
            if (data?.homeTeam?.isActive == true) {
                data.homeTeamId ?: 0
            } else {
                data?.awayTeamId ?: 0
            }
        }
    }

    /**
     * Example: "15.4" gives 15 * 6 + 4 = 94 balls, and unreadable parts count as 0.
     */
    private fun parseBallsFromOvers(overs: String): Int {
        return try {
            val parts = overs.split(".")
            val fullOvers = parts.getOrNull(0)?.toIntOrNull() ?: 0
            val balls = parts.getOrNull(1)?.toIntOrNull() ?: 0
            (fullOvers * 6) + balls
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Returns the overs, in parentheses, of the latest innings that teamId bowled, so callers pass
     * the opponent's id to get a team's batting overs. A null list gives an empty string.
     */
    fun getTheFilteredOvers(
        innings: List<RecentMatchModel.Inning?>?,
        teamId: Int,
        firstBattingTeamId: Int,
        superOver: Boolean
    ): String {
        return when {

            innings == null -> ""
            // Before any innings, a teamId equal to the first-batting id means the opposing team
            // bats first, so the team being shown gets the bat placeholder and the first batters
            // show "(0.0)".
            innings.isEmpty() -> if (firstBattingTeamId == teamId) R.string.bat.toString() else "(0.0)"
            else -> {
                if (superOver) {
                    val last = innings[innings.size - 1]
                    if (innings.size % 2 != 0 && last?.battingTeamId != teamId) {
                        (last?.overs ?: 0.0).toString()
                    }
                }
                // Scanning from the end finds the most recent innings. Example: with innings 1 (A
                // bats, B bowls) and 2 (B bats, A bowls), teamId B matches innings 1 and returns
                // A's overs.
                for (i in innings.indices.reversed()) {
                    val inn = innings[i]
                    if (inn != null && inn.bowlingTeamId == teamId) return "(${inn.overs ?: "0.0"})"
                }
                // If teamId has not bowled yet, the R.string.bat id is returned as text.
                R.string.bat.toString()
            }
        }
    }

    /**
     * Returns "runs/wickets" for the latest innings that teamId batted, with missing values
     * counted as 0. A null list gives an empty string.
     */
    fun getTheFilteredRuns(
        innings: List<RecentMatchModel.Inning?>?,
        teamId: Int,
        firstBattingTeamId: Int,
        superOver: Boolean
    ): String {
        return when {
            innings == null -> ""
            // Before any innings the team batting first shows "0/0" and the other team shows the
            // R.string.yet_to id as text.
            innings.isEmpty() -> if (firstBattingTeamId == teamId) "0/0" else R.string.yet_to.toString()
            else -> {
                if (superOver) {
                    val last = innings[innings.size - 1]
                    if (innings.size % 2 != 0 && last != null && last.battingTeamId == teamId) {
                        "${last.runs}/${last.wickets}"
                    }
                }
                // In a four-innings match where A batted first and third, A's third innings is the
                // one returned.
                for (i in innings.indices.reversed()) {
                    val inn = innings[i]
                    if (inn != null && inn.battingTeamId == teamId) return "${inn.runs ?: 0}/${inn.wickets ?: 0}"
                }
                R.string.yet_to.toString()
            }
        }
    }

    /**
     * One batter line: stats reads "runs(balls)" and onStrike marks the striker.
     */
    data class PlayingBatter(
        var id: Int = 0,
        var name: String = "",
        var stats: String = "",
        var onStrike: Boolean = false,
    )

    /**
     * One bowler line: stats reads "wickets/runs" and over reads "(overs.balls)".
     */
    data class PlayingBowler(
        var id: Int = 0,
        var name: String = "",
        var stats: String = "",
        var over: String = ""
    )

    /**
     * Compact status line for the notch: a team short name followed by a space, a score or result,
     * and overs.
     */
    data class ShortStats(
        var name: String = "",
        var status: String = "",
        var overs: String = ""
    )

    /**
     * Holds the current and the previous scorecard and builds [CricShowingData]
     * from a [ScoreBoardModel].
     */


    data class MainMatchScoreCard(
        var new: CricShowingData = CricShowingData(),
        var old: CricShowingData = CricShowingData()
    ) {

        /**
         * The new parameter is the previous card and hides the property of the same name.
         * orderTeams runs first because every pair below is arranged by the left-side id it
         * returns.
         */
        fun buildShowingData(
            new: CricShowingData,
            data: ScoreBoardModel
        ): CricShowingData {

            val firstBattingTeamId = getFirstBattingTeamId(data)
            val isTestOrMultiDay = isTestOrMultiDay(data)
            val fixture = data.fixture
            // Here any status containing "delay" counts, which is a wider match than the "delayed"
            // check in update.
            val isDelayed = fixture?.gameStatus?.lowercase()?.contains("delay") == true
            val isTossDone =
                fixture?.awayTeam?.tossWinner == true || fixture?.homeTeam?.tossWinner == true
            val isAbandoned = fixture?.resultType?.lowercase()?.contains("abandoned") == true
            // Super overs apply only to limited-overs matches with more than two innings.
            val isSuperOver = if (isTestOrMultiDay) false else ((fixture?.innings?.size ?: 0) > 2)

            // Keep each team on the side it had in the previous scorecard
            val (leftSideTeamId, rightSideTeamId) = orderTeams(
                new, fixture?.awayTeamId ?: 0, fixture?.homeTeamId ?: 0
            )

            // orderPair returns the away value first when the left-side team is the away team;
            // otherwise it returns the home value first.
            val (firstBadge, secondBadge) = orderPair(
                leftSideTeamId,
                fixture?.awayTeamId ?: 0,
                fixture?.awayTeam?.logoUrl ?: "",
                fixture?.homeTeam?.logoUrl ?: ""
            )

            val (firstName, secondName) = orderPair(
                leftSideTeamId,
                fixture?.awayTeamId ?: 0,
                fixture?.awayTeam?.shortName ?: "",
                fixture?.homeTeam?.shortName ?: ""
            )

            // scoreA and scoreB are the left and right teams' current runs/wickets.
            val (scoreA, scoreB) = getRunsStrings(
                fixture?.innings, leftSideTeamId, firstBattingTeamId
            )
            // The earlier innings are filled only when a match has more than two innings;
            // otherwise both stay empty.
            val (secondStatus1, secondStatus2) = getScoreStrings(
                fixture?.innings, leftSideTeamId
            )

            val (overs1, overs2) = getLastOvers(
                fixture?.innings, leftSideTeamId, firstBattingTeamId
            )

            // The "-" batting markers, in left-then-right order.
            val (bVal, bVal2) = getTeamStatusPair(fixture, leftSideTeamId)

            // Batters and the bowler fall back on the previous card's players when the feed does
            // not name current ones.
            val (batter1, batter2) = getBatters(new, data, firstBattingTeamId)
            val bowler = getBowler(new, data)

            // Despite the names, this map holds the left-side team's values and the next map the
            // right side, and they fill the awayTeam and homeTeam fields by position.
            val awayTeam = mapOf(
                "name" to firstName,
                "firstStatus" to scoreA,
                "overs" to overs1,
                "image" to firstBadge,
                "isBatting" to bVal,
                "secondStatus" to secondStatus1
            )

            val homeTeam = mapOf(
                "name" to secondName,
                "firstStatus" to scoreB,
                "overs" to overs2,
                "image" to secondBadge,
                "isBatting" to bVal2,
                "secondStatus" to secondStatus2
            )
            val matchSummary = buildSummary(fixture)
            // Built from the current data despite the local name.
            val oldShort = buildShortStats(data, leftSideTeamId)

            val isLive = fixture?.live == true
            val isCompleted = fixture?.completed == true
            // A player counts as present when a name was found, so an id with no matching player
            // entry still shows as absent.
            val hasBatters = batter1.name != ""
            val hasBatter2 = batter2.name != ""
            val hasBowler = bowler.name != ""

            // Calling orderPair again with the left/right scores puts them back in away/home
            // order, which is the order getResultText expects.
            val (awayScore, homeScore) = orderPair(
                leftSideTeamId,
                fixture?.awayTeamId ?: 0,
                scoreA,
                scoreB
            )
            // A DLS result is returned empty here; winnerText then shows matchWinnerSystem, the
            // feed's own result text.
            val resultText = getResultText(
                data,
                firstBattingTeamId,
                awayScore,
                homeScore,
                isTestOrMultiDay,
                fixture?.duckworthLewis == true,
                isAbandoned
            )
            // Here the label stays empty until a second super over. Example: 3 or 4 innings give a
            // count of 1 and no label, 6 innings give "3". update instead labels 3 innings as "1".
            val currentSuperOver =
                if (isSuperOver) ((fixture?.innings?.size
                    ?: 0) / 2).let { if (it > 1) it.toString() else "" } else ""
            val isDls = fixture?.duckworthLewis == true
            val matchWinnerSystem = fixture?.resultText ?: ""
            // The arguments are positional: the first seven fill awayTeamId, homeTeamID, the two
            // maps, the batters and leftSideTeamId, and hasBowler lands in bowler2Visibility.
            return CricShowingData(
                leftSideTeamId,
                rightSideTeamId,
                awayTeam,
                homeTeam,
                batter1,
                batter2,
                firstBattingTeamId,
                bowler,
                matchSummary,
                oldShort,
                isLive,
                isCompleted,
                isTestOrMultiDay,
                hasBatters,
                hasBatter2,
                hasBowler,
                isSuperOver,
                currentSuperOver,
                resultText,
                matchWinnerSystem,
                isDls,
                isDelayed,
                isTossDone,
                isAbandoned
            )

        }

        /**
         * Any one of three signals marks a long match: a type starting with "Test" in any case, a
         * gameTypeId of 1, or more than one scheduled day.
         */
        fun isTestOrMultiDay(data: ScoreBoardModel): Boolean {
            val fixture = data.fixture
            return when {
                fixture?.gameType?.startsWith("Test", true) == true -> true
                fixture?.gameTypeId == 1 -> true
                (fixture?.numberOfDays ?: 0) > 1 -> true
                else -> false
            }
        }

        /**
         * The away team bats first exactly when "the decision was to field" and "home won the
         * toss" are both true or both false. Examples: home wins and fields gives away; away wins
         * and bats gives away; home wins and bats gives home. With no toss and no decision, both
         * are false, so away is chosen.
         */
        fun getFirstBattingTeamId(data: ScoreBoardModel): Int {
            val fixture = data.fixture ?: return 0
            val didChooseToField = fixture.tossDecision?.uppercase()?.contains("FIELD") == true
            val isHomeTossWinner = fixture.homeTeam?.tossWinner == true
            val didChooseToBowl = didChooseToField == isHomeTossWinner
            return if (didChooseToBowl) fixture.awayTeamId ?: 0 else fixture.homeTeamId ?: 0
        }

        /**
         * Builds a template string: braces hold a string resource id, and brackets hold a plural
         * resource id and a count, e.g. "Name {won_by} [runs,20]" with the ids written as numbers.
         * Any exception, including a failed number parse, gives an empty string.
         */
        fun getResultText(
            data: ScoreBoardModel,
            firstBattingTeamId: Int,
            awayTeamStats: String,
            homeTeamStats: String,
            testMatch: Boolean,
            isDLS: Boolean,
            isCancelled: Boolean,
        ): String {
            return try {
                // An abandoned match returns its token first, before the DLS and completion
                // checks.
                if (isCancelled) return "{${R.string.match_abandoned}}"
                if (isDLS) return ""
                val fixture = data.fixture ?: return ""
                val matchDay =
                    if (testMatch) fixture.matchDay?.toString() ?: "" else ""
                // A result is built only for a completed match where both scores contain "/". The
                // yet_to placeholder contains no "/", so a team that never batted leads to an
                // empty result.
                if (fixture.completed == true && awayTeamStats.contains("/") && homeTeamStats.contains("/")) {
                    // Both flagged as winner means no result line. Only flags that differ reach
                    // the winner checks below; neither flagged reaches the draw line.
                    if (fixture.awayTeam?.matchWinner == true && fixture.homeTeam?.matchWinner == true) return ""
                    val isSuperOver = if (!testMatch) (fixture.innings?.size
                        ?: 0) > 2 else false
                    // An away winner that batted first wins by the run margin, otherwise by 10
                    // minus its wickets. Examples: 180/6 against 160/9 gives 20 runs; chasing at
                    // 161/4 gives 6 wickets. Super-over wins carry no margin.
                    if (fixture.awayTeam?.matchWinner == true) return "${fixture.awayTeam?.name ?: ""}${if (isSuperOver) " {${R.string.won_in_superover}}" else " {${R.string.won_by}}"}${
                        if (!isSuperOver) " [${
                            if (firstBattingTeamId == (fixture.awayTeamId ?: 0)) R.plurals.runs
                            else R.plurals.wickets
                        },${
                            if (firstBattingTeamId == (fixture.awayTeamId ?: 0)) awayTeamStats.split("/")[0].toInt() - homeTeamStats.split(
                                "/"
                            )[0].toInt() else 10 - awayTeamStats.split("/")[1].toInt()
                        }]" else ""
                    }"
                    // This mirrors the away case for a home winner, with the home score first in
                    // the run margin.
                    if (fixture.homeTeam?.matchWinner == true) return "${fixture.homeTeam?.name ?: ""}${
                        if (isSuperOver) " {${R.string.won_in_superover}}" else " {${R.string.won_by}}"
                    }${
                        if (!isSuperOver) " [${
                            if (firstBattingTeamId == (fixture.homeTeamId ?: 0)) R.plurals.runs
                            else R.plurals.wickets
                        },${
                            if (firstBattingTeamId == (fixture.homeTeamId ?: 0)) homeTeamStats.split("/")[0].toInt() - awayTeamStats.split(
                                "/"
                            )[0].toInt() else 10 - homeTeamStats.split("/")[1].toInt()
                        }]" else ""
                    }"
                    "{${R.string.match_draw}}${if (matchDay != "") "[${R.plurals.at_day},${matchDay}]" else ""} "
                } else {
                    ""
                }
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * old is the previous card. The returned pair keeps the previous first batter in the first
         * slot when he is still batting.
         */
        fun getBatters(
            old: CricShowingData,
            data: ScoreBoardModel,
            firstBattingTeam: Int
        ): Pair<PlayingBatter, PlayingBatter> {
            val fixture = data.fixture
            if (fixture == null || fixture.innings == null) return PlayingBatter() to PlayingBatter()
            val players = data.players
            // Without a player list no names can be resolved, so two empty batters are returned.
            if (players.isNullOrEmpty()) return PlayingBatter() to PlayingBatter()
            var isFirst = true
            var isFirst2 = true
            val newBatter1 = PlayingBatter()
            val newBatter2 = PlayingBatter()
            // Fallback pair built from batting minutes, used only when no batter is flagged as
            // batting and the previous card had none either.
            val temp = listOf(PlayingBatter(), PlayingBatter())
            var ind = 0
            // Before the first innings the first two listed players of the team batting first are
            // shown with "0(0.0)", and both are marked on strike.
            if (fixture.innings?.isEmpty() == true) {
                // No innings yet: the first two players of the side batting first
                for (i in players) {
                    if (i == null || i.teamId != firstBattingTeam) continue
                    if (isFirst) {
                        isFirst = false
                        newBatter1.id = i.id ?: 0
                        newBatter1.name = i.displayName ?: ""
                        newBatter1.stats = "0(0.0)"
                        newBatter1.onStrike = true
                    } else {
                        newBatter2.id = i.id ?: 0
                        newBatter2.name = i.displayName ?: ""
                        newBatter2.stats = "0(0.0)"
                        newBatter2.onStrike = true
                        break
                    }
                }
                return newBatter1 to newBatter2
            }
            // Only the batsmen of the last list entry are read, whatever its inningNumber.
            fixture.innings?.let { it[it.size - 1] }?.batsmen?.let {
                for (i in it) {
                    // Fallback pair: the two slots are filled in turn; a filled slot only
                    // takes a batter who has batting minutes
                    if (temp[ind].id == 0 || (i?.battingMinutes ?: 0) > 0) {
                        // Example: batsmen a (0 minutes), b (30), c (0), d (12). Then a fills slot
                        // 0, b fills the empty slot 1, c is skipped because slot 0 is filled and c
                        // has no minutes, and d overwrites slot 0. The fallback pair is (d, b).
                        temp[ind].id = i?.playerId ?: 0
                        temp[ind].name = getPlayerName(players, i?.playerId ?: 0)
                        temp[ind].stats = "${i?.runsScored ?: 0}(${i?.ballsFaced ?: 0})"
                        temp[ind].onStrike = i?.onStrike == true
                        ind = if (ind == 0) 1 else 0
                    }
                    // The first two batsmen flagged as batting become the pair, and the second one
                    // ends the search at once.
                    if (i != null && i.batting == true) {
                        if (isFirst2) {
                            newBatter1.id = i.playerId ?: 0
                            newBatter1.name = getPlayerName(players, i.playerId ?: 0)
                            newBatter1.stats = "${i.runsScored}(${i.ballsFaced})"
                            newBatter1.onStrike = i.onStrike == true
                            isFirst2 = false
                        } else {
                            newBatter2.id = i.playerId ?: 0
                            newBatter2.name = getPlayerName(players, i.playerId ?: 0)
                            newBatter2.stats = "${i.runsScored}(${i.ballsFaced})"
                            newBatter2.onStrike = i.onStrike == true
                            return newBatter1 to newBatter2
                        }
                    }
                }
            }
            // The fallback is used only when neither the feed nor the previous card has a current
            // batter.
            if (newBatter1.id == 0 && newBatter2.id == 0 && old.batter1.id == 0 && old.batter2.id == 0) {
                return temp[0] to temp[1]
            }
            // Example: previous (10, 11) and new (12, 10) match the second check and return (10,
            // 12), so batter 10 stays first. When one new slot is empty, the previous partner
            // fills it.
            if (old.batter1.id == newBatter1.id) return newBatter1 to (if (newBatter2.id == 0) old.batter2 else newBatter2)
            if (old.batter1.id == newBatter2.id) return newBatter2 to (if (newBatter1.id == 0) old.batter1 else newBatter1)
            return newBatter1 to newBatter2

        }

        /**
         * Linear search by id. A null list, a null id or no match gives an empty string.
         */
        fun getPlayerName(
            list: List<ScoreBoardModel.Player?>?,
            id: Int?
        ): String {
            if (list.isNullOrEmpty() || id == null) {
                return ""
            }
            for (i in list) {
                if (i != null && i.id == id) {
                    return i.displayName ?: ""
                }
            }
            return ""

        }


        /**
         * Batting markers ("-") for the side of team [id] and the other side.
         * Before the first innings they follow the toss; after a finished match they mark the winner;
         * otherwise they mark the side batting in the last innings.
         */
        fun getTeamStatusPair(
            data: ScoreBoardModel.Fixture?, id: Int
        ): Pair<String, String> {
            // With no fixture, neither side is marked.
            if (data == null) return "" to ""
            val lastInnings = data.innings
            // Before any innings the markers follow the toss. Example: team id won and chose to
            // field, so the pair is ("", "-") and the other side bats.
            if (lastInnings.isNullOrEmpty()) {
                val isFielding =
                    data.tossDecision?.uppercase()?.contains("FIELD") == true
                val idWonToss = if (id == data.awayTeamId) data.awayTeam?.tossWinner == true
                else data.homeTeam?.tossWinner == true
                return if (idWonToss) {
                    (if (isFielding) "" else "-") to (if (isFielding) "-" else "")
                } else {
                    (if (isFielding) "-" else "") to (if (isFielding) "" else "-")
                }
            } else {
                // When the match is completed the winner's side carries the marker, and away is
                // checked first. If neither team is flagged as winner, both sides are marked.
                if (data.completed == true) {
                    if (data.awayTeam?.matchWinner == true) return if (id == data.awayTeamId) "-" to "" else "" to "-"
                    else if (data.homeTeam?.matchWinner == true) return if (id == data.awayTeamId) "" to "-" else "-" to ""
                    return "-" to "-"
                }
                // During play the team batting in the last listed innings is marked; a null last
                // entry marks neither side.
                val last = lastInnings.last() ?: return "" to ""
                return if (last.battingTeamId != id) "" to "-"
                else "-" to ""
            }

        }

        /**
         * Scores of the first two innings, ordered by team [id]; only used when there are
         * more than two innings.
         */
        fun getScoreStrings(
            innings: List<ScoreBoardModel.Innings?>?,
            id: Int
        ): Pair<String, String> {
            // With two innings or fewer both values stay empty. Otherwise only the first two
            // innings are read, missing values count as 0, and later innings are ignored.
            return (if ((innings?.size ?: 0) <= 2) "" to "" else {
                val firstInnings = innings?.get(0)
                val secondInnings = innings?.get(1)
                val first = "${firstInnings?.runsScored ?: 0}/${firstInnings?.numberOfWicketsFallen ?: 0}"

                val second = "${secondInnings?.runsScored ?: 0}/${secondInnings?.numberOfWicketsFallen ?: 0}"
                // Team id's innings goes first when it batted first, e.g. innings 150/8 (A) and
                // 120/3 (B) with id B give ("120/3", "150/8").
                if (firstInnings != null && firstInnings.battingTeamId == id) first to second else second to first
            })
        }

        /**
         * Builds the display summary (toss, run rates, target, remaining balls) for a scoreboard fixture.
         */
        fun buildSummary(
            fixture: ScoreBoardModel.Fixture?
        ): MatchSummary {
            // Works like calculateMatchSummary but on scoreboard fields: the toss comes from
            // tossWinner, a completed match zeroes the remaining counts, and limited-overs chases
            // also get a required run rate.
            val summary = MatchSummary()
            fixture?.let { data ->
                summary.tossWinner = when {
                    data.homeTeam?.tossWinner == true -> data.homeTeam?.name ?: ""
                    data.awayTeam?.tossWinner == true -> data.awayTeam?.name ?: ""
                    else -> ""
                }
                summary.tossChoice = data.tossDecision ?: ""
                val innings = data.innings?.filterNotNull() ?: emptyList()
                // Before the first innings the run rate is set to "0.0", which currentRunRateText
                // hides for delayed matches.
                if (innings.isEmpty()) {
                    summary.currentRunRate =
                        "0.0"; return summary
                }
                val isTestMatch = data.gameType?.startsWith("Test", true) == true
                val isFourDayMatch =
                    isTestMatch || data.gameTypeId == 1
                val lastInning = innings.maxByOrNull { it.inningNumber ?: 0 }
                val inningNo = lastInning?.inningNumber ?: 1
                // In long matches the third innings counts as a chase while the match is in
                // progress, not only after a follow-on as in calculateMatchSummary.
                summary.isLastInning =
                    if (isFourDayMatch) inningNo == 4 || (inningNo == 3 && data.inProgress == true) else inningNo % 2 == 0
                if (summary.isLastInning && innings.size >= 2) {
                    val batId = lastInning?.battingTeamId
                    summary.chasingCountry = when {
                        batId == data.homeTeam?.id -> data.homeTeam?.name ?: ""
                        batId == data.awayTeam?.id -> data.awayTeam?.name ?: ""
                        else -> ""
                    }
                    val runs = lastInning?.runsScored ?: 0
                    val wickets = lastInning?.numberOfWicketsFallen ?: 0
                    val overs = lastInning?.oversBowled ?: "0.0"
                    val rr = lastInning?.currentRunRate ?: run {
                        val ovs = overs.let { oversToDouble(it) }
                        if (ovs > 0) runs / ovs else 0.0
                    }
                    summary.currentRunRate = rr.let { "%.2f".format(it) }
                    // Odd innings numbers give a target of 0, so requiredRuns becomes "0".
                    val target = if (inningNo % 2 == 0) {
                        (innings.find { it.inningNumber == inningNo - 1 }?.runsScored ?: 0) + 1
                    } else 0
                    val req = target - runs
                    summary.requiredRuns = if (req > 0) req.toString() else "0"
                    if (!isFourDayMatch) {
                        // More than two innings means a one-over super over, so 6 balls.
                        val totalOvers = if (innings.size > 2) 1.0 else {
                            data.totalOvers?.toDoubleOrNull() ?: 0.0
                        }
                        val totalBalls = (totalOvers * 6).toInt()
                        val currentBalls = oversToBalls(overs)
                        val remBalls = totalBalls - currentBalls
                        summary.remainingBalls =
                            if (data.completed != true && wickets < 10 && remBalls > 0)
                                remBalls.toString() else "0"
                        // Resolve required run rate for the live display
                        summary.requiredRunRate = when {
                            // For a finished match the rate reads "0.00" only when the target was
                            // reached; otherwise it is left empty.
                            data.completed == true -> {
                                if (req <= 0) "0.00" else ""
                            }

                            // While the chase is live, the feed's required rate is used if
                            // present. Otherwise it is runs needed over overs left: 31 needed off
                            // 26 balls gives 31 / 4.333 = "7.15".
                            wickets < 10 && remBalls > 0 -> {
                                val rrr = if (req > 0) {
                                    lastInning?.requiredRunRate ?: run {
                                        // remBalls is above 0 on this branch, so the division by
                                        // overs always has a non-zero divisor.
                                        val ovs = remBalls / 6.0
                                        if (ovs > 0) req / ovs else 0.0
                                    }
                                } else 0.0
                                if (req > 0) "%.2f".format(rrr) else "0.00"
                            }

                            else -> ""
                        }
                    } else {
                        // LONG DURATION: Use "wickets left" instead of run rates
                        val remainingWickets = 10 - wickets
                        // Long matches store wickets left as text, and a completed match stores
                        // "0".
                        summary.remainingBalls =
                            if (data.completed != true && remainingWickets > 0)
                                "$remainingWickets wickets" else "0"
                        summary.requiredRunRate = "" // No run rate for multi-day matches
                    }
                } else {
                    // Outside a chase the run rate is still computed, and the chase fields are
                    // cleared.
                    val runs = lastInning?.runsScored ?: 0
                    val overs = lastInning?.oversBowled ?: "0.0"
                    val rr = lastInning?.currentRunRate ?: run {
                        val ovs = overs.let { oversToDouble(it) }
                        if (ovs > 0) runs / ovs else 0.0
                    }
                    summary.currentRunRate = rr.let { "%.2f".format(it) }
                    summary.requiredRunRate = ""
                    summary.chasingCountry = ""
                    summary.requiredRuns = ""
                    val wickets = lastInning?.numberOfWicketsFallen ?: 0
                    if (!isFourDayMatch) {
                        val totalOvers = data.totalOvers?.toDoubleOrNull() ?: 0.0
                        val totalBalls = (totalOvers * 6).toInt()
                        val currentBalls = oversToBalls(overs)
                        val remBalls = totalBalls - currentBalls
                        summary.remainingBalls =
                            if (data.completed != true && wickets < 10 && remBalls > 0)
                                remBalls.toString() else "0"
                    } else {
                        val currentWickets = wickets
                        val remainingWickets = 10 - currentWickets
                        summary.remainingBalls =
                            if (data.completed != true && remainingWickets > 0)
                                "$remainingWickets wickets" else "0"
                    }
                }
            }
            return summary
        }


        /**
         * Overs text for the side of team [id] and the other side.
         */
        fun getLastOvers(
            innings: List<ScoreBoardModel.Innings?>?,
            id: Int, firstBattingTeamId: Int
        ): Pair<String, String> {
            // Returns the overs text for team id first and the other team second; a null list
            // gives two empty strings.
            return if (innings == null) "" to "" else {
                // Before any innings the team batting first shows "(0.0)" and the other team shows
                // the R.string.bat id as text.
                if (innings.isEmpty()) {
                    if (firstBattingTeamId == id)
                        "(0.0)" to R.string.bat.toString()
                    else R.string.bat.toString() to "(0.0)"

                } else {
                    var first = "(0.0)"
                    val last = innings[innings.size - 1]
                    val temp = innings.size
                    // With an even count the last two innings are paired. Team id's overs go
                    // first; otherwise the previous innings' overs go first.
                    if (temp % 2 == 0) {
                        // With an even count the last two innings are paired. Example: with four
                        // innings, innings 3 and 4 are used.
                        val pre = innings[temp - 2]
                        if (last != null && last.battingTeamId == id) "(${last.oversBowled ?: "0.0"})" to "(${pre?.oversBowled ?: "0.0"})"
                        else "(${pre?.oversBowled ?: "0.0"})" to "(${last?.oversBowled ?: "0.0"})"
                    } else {
                        // With one innings the team that has not batted yet gets the bat
                        // placeholder. With three or five innings the other side shows "(0.0)".
                        if (temp == 1) {
                            first = R.string.bat.toString()
                        }
                        if (last != null && last.battingTeamId == id)
                            "(${last.oversBowled ?: "0.0"})" to first
                        else {
                            first to "(${last?.oversBowled ?: "0.0"})"
                        }
                    }
                }

            }
        }

        fun getBowler(
            old: CricShowingData,
            data: ScoreBoardModel

        ): PlayingBowler {
            // The bowler is left empty while there are no innings or no players.
            val newBowler = PlayingBowler()
            if (data.fixture?.innings == null || data.fixture?.innings?.isEmpty() == true) return newBowler
            if (data.players == null || data.players?.isEmpty() == true) return newBowler
            val temp = data.fixture?.innings?.let {
                val fCond = it[it.size - 1]
                fCond?.bowlers
            }
            var condition = false
            temp?.let {
                for (i in it) {
                    // The first listed bowler is always taken, and a later bowler replaces it only
                    // when flagged onStrike. Example: bowlers p, q (onStrike) and r give q; with
                    // no flags, p is kept.
                    if (!condition || i?.onStrike == true) {
                        newBowler.id = i?.playerId ?: 0
                        newBowler.name = formatPlayerName(data.players, i?.playerId ?: 0)
                        newBowler.stats = "${i?.wicketsTaken ?: 0}/${i?.runsConceded ?: 0}"
                        // Example: 3 overs and 2 balls give "(3.2)"; missing parts read 0.
                        newBowler.over = "(${i?.oversBowled ?: 0}.${i?.ballsBowled ?: 0})"
                        condition = true
                        // No break: a later current bowler replaces the first one
                    }

                }
            }

            // If the feed yields no bowler id, the previous card's bowler is kept.
            return if (newBowler.id == 0) old.bowler else newBowler

        }

        /**
         * Short player name: first initial and last name, e.g. "J. Doe".
         */
        fun formatPlayerName(
            list: List<ScoreBoardModel.Player?>?,
            id: Int?
        ): String {
            if (list.isNullOrEmpty() || id == null) {
                return ""
            }
            for (i in list) {
                if (i != null && i.id == id) {
                    // Uses the first letter of the first name, uppercased, e.g. "John" and "Doe"
                    // give "J. Doe". A missing first name gives " " followed by the last name. An
                    // empty first name is treated as missing.
                    return "${i.firstName?.firstOrNull()?.uppercase() ?: " "}${if (!i.firstName.isNullOrEmpty()) ". " else ""}${i.lastName ?: ""}"
                }
            }
            // A null list, a null id or an id that matches no player gives an empty string.
            return ""

        }


        fun buildShortStats(
            data: ScoreBoardModel,
            id: Int
        ): ShortStats {
            // With no fixture, or before any innings, the card shows "0/0" and "(0.0)" with no
            // team name.
            val fixture = data.fixture ?: return ShortStats("", "0/0", "(0.0)")
            var name = ""

            val innings = fixture.innings

            if (innings.isNullOrEmpty()) {
                return ShortStats(name, "0/0", "(0.0)")
            } else {
                val isCompleted = fixture.completed == true
                val lastInnings = innings.last() ?: return ShortStats()
                // For a finished match the status is the R.string.won id when either team won, or
                // the draw id otherwise, written as text. During play it is the last innings'
                // runs/wickets.
                val status = if (isCompleted) {
                    when {
                        fixture.awayTeam?.matchWinner == true -> R.string.won.toString()
                        fixture.homeTeam?.matchWinner == true -> R.string.won.toString()
                        else -> R.string.match_draw.toString()
                    }
                } else "${lastInnings.runsScored ?: 0}/${lastInnings.numberOfWicketsFallen ?: 0}"
                val overs = if (isCompleted) "" else "(${lastInnings.oversBowled ?: "0.0"})"
                // The name gets a trailing space so it can be joined directly to the status. A
                // finished match with no winner keeps an empty name.
                if (isCompleted) {
                    when {
                        fixture.awayTeam?.matchWinner == true -> {
                            name = "${fixture.awayTeam?.shortName ?: ""} "
                        }

                        fixture.homeTeam?.matchWinner == true -> name =
                            "${fixture.homeTeam?.shortName ?: ""} "
                    }
                } else name =
                    if (lastInnings.battingTeamId == fixture.awayTeamId) {
                        "${fixture.awayTeam?.shortName ?: ""} "
                    } else {
                        "${fixture.homeTeam?.shortName ?: ""} "

                    }
                return ShortStats(name, status, overs)
            }
        }

        /**
         * Same parsing as parseOversToDouble: "12.4" gives 12.667, and unreadable parts count as
         * 0.
         */
        fun oversToDouble(overs: String): Double {
            return try {
                val parts = overs.split(".")
                val full = parts.getOrNull(0)?.toIntOrNull() ?: 0
                val balls = parts.getOrNull(1)?.toIntOrNull() ?: 0
                full + balls / 6.0
            } catch (e: Exception) {
                0.0
            }
        }

        /**
         * Runs/wickets text for the side of team [id] and the other side.
         */
        fun getRunsStrings(
            innings: List<ScoreBoardModel.Innings?>?,
            id: Int, firstBattingTeamId: Int
        ): Pair<String, String> {
            // Returns the "runs/wickets" text for team id first and the other team second; a null
            // list gives two empty strings.
            if (innings == null) {
                return "" to ""
            } else {
                return if (innings.isEmpty()) {
                    if (firstBattingTeamId == id)
                        "0/0" to R.string.yet_to.toString()
                    else R.string.yet_to.toString() to "0/0"

                } else {
                    var first = "0/0"
                    val last = innings[innings.size - 1]
                    val temp = innings.size
                    // Example: innings 150/8 by A and 120/3 by B with id B give ("120/3",
                    // "150/8").
                    if (temp % 2 == 0) {
                        val pre = innings[temp - 2]
                        if (last != null && last.battingTeamId == id) "${last.runsScored ?: 0}/${last.numberOfWicketsFallen ?: 0}" to "${pre?.runsScored ?: 0}/${pre?.numberOfWicketsFallen ?: 0}"
                        else "${pre?.runsScored ?: 0}/${pre?.numberOfWicketsFallen ?: 0}" to "${last?.runsScored ?: 0}/${last?.numberOfWicketsFallen ?: 0}"
                    } else {
                        // A single innings leaves the other team on the yet_to placeholder. With
                        // three innings the other side shows "0/0", not its earlier score.
                        if (temp == 1) {
                            first = R.string.yet_to.toString()
                        }
                        if (last != null && last.battingTeamId == id)
                            "${last.runsScored ?: 0}/${last.numberOfWicketsFallen ?: 0}" to first
                        else {
                            first to "${last?.runsScored ?: 0}/${last?.numberOfWicketsFallen ?: 0}"
                        }
                    }
                }
            }
        }

        /**
         * old is the previous card, whose awayTeamId and homeTeamID hold the left and right ids.
         * nai and nhi are the new away and home ids. The result is the new (left, right) pair,
         * keeping a team on its previous side.
         */
        fun orderTeams(
            old: CricShowingData,
            nai: Int,
            nhi: Int
        ): Pair<Int, Int> {
            // Example: previously left 5 and right 9, now away 9 and home 5. None of the checks in
            // the last branch hold, so the order flips to (5, 9) and team 5 stays left. With no
            // previous card the away team goes left.
            val keepOrder = when {
                old.awayTeamId == 0 && old.homeTeamID == 0 -> true
                old.homeTeamID == 0 -> old.awayTeamId != nhi
                old.awayTeamId == 0 -> old.homeTeamID == nhi
                else -> {
                    nai == old.awayTeamId || nhi == old.homeTeamID ||
                            (nai != old.homeTeamID && nhi != old.awayTeamId)
                }
            }
            return if (keepOrder) Pair(nai, nhi) else Pair(nhi, nai)
        }

        /**
         * ai is the left-side id and nai the away id. The away value comes first when the away
         * team is on the left.
         */
        fun orderPair(
            ai: Int,
            nai: Int,
            aStr: String,
            hStr: String
        ): Pair<String, String> {
            return if (nai == ai) aStr to hStr else hStr to aStr
        }

        /**
         * Example: "15.4" gives 94 balls, and unreadable parts count as 0.
         */
        fun oversToBalls(overs: String): Int {
            return try {
                val parts = overs.split(".")
                val full = parts.getOrNull(0)?.toIntOrNull() ?: 0
                val balls = parts.getOrNull(1)?.toIntOrNull() ?: 0
                (full * 6) + balls
            } catch (e: Exception) {
                0
            }
        }

        /**
         * This assigns the reference, so old and new point to the same object until new is
         * assigned again.
         */
        fun syncOld() {
            old = new
        }

    }

}
