/*
 * Turns live cricket feed models into display texts for a match list and for a single-match score
 * card. For the list, AllFixtures.refreshFixtures walks each in-progress and upcoming fixture. For
 * every live one it works out the first-batting side, each team's runs and overs texts and a
 * MatchSummary from calculateMatchSummary, then stores the listed match ids through
 * NotchPreferences. For one match, MainMatchScoreCard.buildShowingData takes a ScoreBoardModel
 * plus the previously shown CricShowingData and fixes team placement, batters, bowler, summary and
 * result text, so the earlier card must be passed in for sides and batters to stay in place.
 * Placeholder texts such as bat and yet-to are string resource ids converted to text, and result
 * texts are token strings built from resource ids.
 */
package com.zentenix.notchscreenviex.Models

import android.content.Context
import androidx.annotation.Keep
import app.livescore.ui.ScoreCardBinder
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.liveScore.cric.RecentMatchModel
import com.zentenix.notchscreenviex.liveScore.cric.ScoreBoardModel
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

@Keep
object LiveScoreCricDataModels {

    /**
     * Id of the team shown on the left side, derived from the toss result and decision
     */
    private fun getTheLeftSideTeam(data: RecentMatchModel.InProgressFixture?): Int {
        // The returned id is the side that bats first. A decision containing FIELD in any case
        // means the toss winner bowls, so the other team bats; any other decision, or none, means
        // the toss winner bats. When home is not flagged as toss winner, away is treated as the
        // winner. Example: home wins and fields gives awayTeamId. Missing ids give 0.
        val isFieldDecision = data?.tossDecision?.uppercase()?.contains("FIELD") == true

        return if (isFieldDecision) {
            if (data?.homeTeam?.isTossWinner == true) {
                data.awayTeamId ?: 0
            } else {
                data?.homeTeamId ?: 0
            }
        } else {
            if (data?.homeTeam?.isTossWinner == true) {
                data.homeTeamId ?: 0
            } else {
                data?.awayTeamId ?: 0
            }
        }
    }

    /**
     * Convert overs string (e.g., "19.4") to total balls
     */
    private fun parseBallsFromOvers(overs: String): Int {
        // Splits on the dot and counts six balls per complete over, e.g. "19.4" gives 19*6+4 = 118
        // and "20" gives 120. A part that is not a number counts as 0, so "abc" gives 0.
        return try {
            val parts = overs.split(".")
            val completeOvers = parts.getOrNull(0)?.toIntOrNull() ?: 0
            val balls = parts.getOrNull(1)?.toIntOrNull() ?: 0
            (completeOvers * 6) + balls
        } catch (_: Exception) {
            0
        }
    }

    /**
     * Convert overs string (e.g., "19.4") to double overs (e.g., 19.67)
     */
    private fun parseOversToDouble(overs: String): Double {
        // Same split as parseBallsFromOvers but returns fractional overs for rate maths: "30.2"
        // gives 30 + 2/6, about 30.33.
        return try {
            val parts = overs.split(".")
            val completeOvers = parts.getOrNull(0)?.toIntOrNull() ?: 0
            val balls = parts.getOrNull(1)?.toIntOrNull() ?: 0
            completeOvers + (balls / 6.0)
        } catch (_: Exception) {
            0.0
        }
    }

    /**
     * Calculate match summary (required runs, remaining balls, etc.)
     */
    fun calculateMatchSummary(fixture: RecentMatchModel.InProgressFixture?): MatchSummary {
        // Starts from a MatchSummary whose fields are all empty strings and false; a null fixture
        // returns it unchanged.
        val matchSummary = MatchSummary()

        if (fixture == null) {
            return matchSummary
        }

        // Set toss information
        matchSummary.tossWinner = if (fixture.homeTeam?.isTossWinner == true) {
            fixture.homeTeam?.name ?: ""
        } else {
            // The toss winner is the home name when home is flagged, else the away name only if
            // away is flagged, else empty.
            fixture.awayTeam?.takeIf { it.isTossWinner == true }?.name ?: ""
        }
        matchSummary.tossChoice = fixture.tossDecision ?: ""

        // Null entries are dropped first, so innings.size and the search for the previous innings
        // count only non-null innings.
        val innings = fixture.innings?.filterNotNull() ?: emptyList()

        if (innings.isEmpty()) {
            return matchSummary
        }

        // Only the game type prefix and gameTypeId 1 mark a Test here. refreshFixtures also treats
        // more than one scheduled day as a Test, so its isTest and this flag can differ for the
        // same fixture.
        val isTestMatch = fixture.gameType?.startsWith("Test", ignoreCase = true) == true || fixture.gameTypeId == 1

        // The current innings is the one with the highest inningNumber; a missing number counts as
        // 0.
        val currentInning = innings.maxByOrNull { it.inningNumber ?: 0 }
        val inningNumber = currentInning?.inningNumber ?: 1

        // In limited-overs play any even-numbered innings counts as a chase, including 4 when
        // extra innings exist. In a Test the fourth innings always counts, and the third only
        // while the match is in progress.
        matchSummary.isLastInning = if (isTestMatch) {
            inningNumber == 4 || (inningNumber == 3 && fixture.isInProgress == true)
        } else {
            inningNumber % 2 == 0
        }

        // The chase branch also needs two non-null innings; a lone innings numbered 2 falls
        // through to the first-innings branch below.
        if (matchSummary.isLastInning && innings.size >= 2) {
            val battingTeamId = currentInning?.battingTeamId
            matchSummary.chasingCountry = if (battingTeamId == fixture.homeTeam?.id) {
                fixture.homeTeam?.name ?: ""
            } else {
                fixture.awayTeam?.takeIf { battingTeamId == it.id }?.name ?: ""
            }

            val currentRuns = currentInning?.runsScored ?: 0
            val wickets = currentInning?.numberOfWicketsFallen ?: 0
            val oversBowled = currentInning?.oversBowled ?: "0.0"

            // A run rate supplied by the feed wins. Otherwise runs are divided by fractional
            // overs, e.g. 150 runs in "30.2" gives 150 / 30.33, about 4.95. Zero overs give 0.0.
            val currentRunRate = currentInning?.currentRunRate ?: run {
                val totalOversDouble = parseOversToDouble(oversBowled)
                if (totalOversDouble > 0.0) currentRuns / totalOversDouble else 0.0
            }
            // "%.2f" formats with the default locale, so some devices print a comma as the decimal
            // mark.
            matchSummary.currentRunRate = "%.2f".format(currentRunRate)

            // Target is the previous innings score + 1
            val lastInningRuns = if (inningNumber % 2 == 0) {
                // Only an even innings number has a target: the runs of innings number minus one,
                // plus one, e.g. 280 in innings 1 gives 281. A missing previous innings gives a
                // target of 1. A Test's third innings gets 0, so its requiredRuns always ends as
                // "0".
                val previousInning = innings.find {
                    it.inningNumber == (inningNumber - 1)
                }
                (previousInning?.runsScored ?: 0) + 1
            } else {
                0
            }

            // both branches use the same target
            val target = if (fixture.isDuckworthLewis == true) {
                lastInningRuns
            } else {
                lastInningRuns
            }

            // Example: target 281 with 150 scored gives "131"; a reached or passed target is
            // clamped to "0".
            val requiredRuns = target - currentRuns
            matchSummary.requiredRuns = if (requiredRuns > 0) requiredRuns.toString() else "0"

            if (!isTestMatch) {
                // More than two non-null innings means extra one-over innings, so the limit drops
                // to 1 over, or 6 balls. Otherwise the fixture's totalOvers is used, with 0 when
                // it is missing or not numeric.
                val oversLimit = if (innings.size > 2) 1.0 else fixture.totalOvers?.toDoubleOrNull() ?: 0.0
                // Example: a 50-over limit gives 300 balls; with "30.2" bowled (182 balls), 118
                // remain.
                val remainingBalls = (oversLimit * 6).toInt() - parseBallsFromOvers(oversBowled)
                // A ball count is shown only while the match is not completed, fewer than 10
                // wickets are down and the count is positive. Every other case gives "0", which
                // getSummaryText treats as having no target line.
                matchSummary.remainingBalls = if (fixture.isCompleted != true && wickets < 10 && remainingBalls > 0) {
                    remainingBalls.toString()
                } else {
                    "0"
                }
                return matchSummary
            }

            // Tests have no ball limit, so remainingBalls carries a wickets text instead, e.g. 3
            // down gives "7 wickets". A completed match or an all-out side gives "0".
            val remainingWickets = 10 - wickets
            matchSummary.remainingBalls = if (fixture.isCompleted != true && remainingWickets > 0) {
                "$remainingWickets wickets"
            } else {
                "0"
            }
            matchSummary.requiredRunRate = "" // Test matches don't show RRR
            return matchSummary
        }

        // First innings - just show current run rate
        val currentRuns = currentInning?.runsScored ?: 0
        val oversBowled = currentInning?.oversBowled ?: "0.0"
        val currentRunRate = currentInning?.currentRunRate ?: run {
            val totalOversDouble = parseOversToDouble(oversBowled)
            if (totalOversDouble > 0.0) currentRuns / totalOversDouble else 0.0
        }
        matchSummary.currentRunRate = "%.2f".format(currentRunRate)
        // Chase fields are cleared so getSummaryText skips its target line and falls back to the
        // run rate.
        matchSummary.requiredRunRate = ""
        matchSummary.chasingCountry = ""
        matchSummary.requiredRuns = ""

        if (!isTestMatch) {
            // The limit comes straight from totalOvers; the one-over limit for extra innings
            // applies only in the chase branch.
            val oversLimit = fixture.totalOvers?.toDoubleOrNull() ?: 0.0
            val remainingBalls = (oversLimit * 6).toInt() - parseBallsFromOvers(oversBowled)
            val wickets = currentInning?.numberOfWicketsFallen ?: 0
            matchSummary.remainingBalls = if (fixture.isCompleted != true && wickets < 10 && remainingBalls > 0) {
                remainingBalls.toString()
            } else {
                "0"
            }
            return matchSummary
        }

        val wickets = currentInning?.numberOfWicketsFallen ?: 0
        val remainingWickets = 10 - wickets
        // Same wickets text as the chase branch: 10 minus wickets fallen, or "0" once completed or
        // all out.
        matchSummary.remainingBalls = if (fixture.isCompleted != true && remainingWickets > 0) {
            "$remainingWickets wickets"
        } else {
            "0"
        }

        return matchSummary
    }

    /**
     * Returns "(overs)" from the last innings that teamId bowled in, which is the opponent's
     * batting innings, so refreshFixtures passes the other team's id when filling a team's overs.
     * Null innings give "". With no innings, the first-batting team gets the bat placeholder and
     * the other team gets "(0.0)".
     */
    fun getTheFilteredOvers(
        innings: List<RecentMatchModel.Innings?>?,
        teamId: Int,
        firstBattingTeamId: Int,
        superOver: Boolean
    ): String {
        if (innings == null) {
            return ""
        }
        if (innings.isEmpty()) {
            return if (firstBattingTeamId == teamId) {
                R.string.bat.toString()
            } else {
                "(0.0)"
            }
        }
        if (superOver) {
            val lastInning = innings[innings.size - 1]
            if (innings.size % 2 != 0 && lastInning?.battingTeamId != teamId) {
                // value is computed but not used
                "${lastInning?.oversBowled ?: 0.0}"
            }
        }
        // When teamId has not bowled in any innings, the result is the bat placeholder, a resource
        // id written as text.
        return innings.lastOrNull { inning ->
            inning?.bowlingTeamId == teamId
        }?.let {
            "(${it.oversBowled ?: 0.0})"
        } ?: R.string.bat.toString()
    }

    /**
     * Returns "runs/wickets" from the last innings teamId batted in, e.g. "150/4". With no
     * innings, the first-batting team shows "0/0" and the other the yet-to placeholder. A team
     * that has not batted yet also gets the placeholder.
     */
    fun getTheFilteredRuns(
        innings: List<RecentMatchModel.Innings?>?,
        teamId: Int,
        firstBattingTeamId: Int,
        superOver: Boolean
    ): String {
        if (innings == null) {
            return ""
        }
        if (innings.isEmpty()) {
            return if (firstBattingTeamId == teamId) {
                "0/0"
            } else {
                R.string.yet_to.toString()
            }
        }
        if (superOver) {
            val lastInning = innings[innings.size - 1]
            if (innings.size % 2 != 0 && lastInning != null && lastInning.battingTeamId == teamId) {
                // value is computed but not used
                "${lastInning.runsScored}/${lastInning.numberOfWicketsFallen}"
            }
        }
        // lastOrNull picks the latest matching innings, so in a Test a team's second innings
        // replaces its first.
        return innings.lastOrNull { inning ->
            inning?.battingTeamId == teamId
        }?.let {
            "${it.runsScored ?: 0}/${it.numberOfWicketsFallen ?: 0}"
        } ?: R.string.yet_to.toString()
    }

    /**
     * Shared shape for list entries; information holds the competition name.
     */
    data class Fixture(
        val id: Int = 0,
        val awayTeam: TeamData = TeamData(),
        val homeTeam: TeamData = TeamData(),
        val information: String = "",
    )

    /**
     * stats and overs are filled only for live fixtures and stay empty for upcoming ones.
     */
    data class TeamData(
        val id: Int = 0,
        val name: String = "",
        val shortname: String = "",
        val image: String = "",
        val stats: String = "",
        val overs: String = "",
    )

    /**
     * In buildShowingData, the awayTeam map and awayTeamId hold the team placed on the left,
     * homeTeam and homeTeamID the one on the right, and leftSideTeamId is set to the first-batting
     * team. The accessors read the keys name, firstStatus, secondStatus, overs, image and
     * isBatting, where "-" marks a side.
     */
    data class CricShowingData(
        val awayTeamId: Int = 0,
        val homeTeamID: Int = 0,
        private val awayTeam: Map<String, String> = mapOf(
            "name" to "",
            "firstStatus" to "",
            "secondStatus" to "",
            "overs" to "",
            "image" to "",
            "isBatting" to "-",
        ),
        private val homeTeam: Map<String, String> = mapOf(
            "name" to "",
            "firstStatus" to "",
            "secondStatus" to "",
            "overs" to "",
            "image" to "",
            "isBatting" to ""
        ),
        val batter1: PlayingBatter = PlayingBatter(),
        val batter2: PlayingBatter = PlayingBatter(),
        private val leftSideTeamId: Int = 0,
        val bowler: PlayingBowler = PlayingBowler(),
        val matchSummary: MatchSummary = MatchSummary(),
        val shortStatus: ShortStats = ShortStats(),
        val isLive: Boolean = true,
        val isCompleted: Boolean = false,
        val isTest: Boolean = false,
        val batter1Visibility: Boolean = false,
        val batter2Visibility: Boolean = false,
        val bowler2Visibility: Boolean = false,
        val isSuperOver: Boolean = false,
        val isSuperNumber: String = "",
        private val matchWinner: String = "",
        private val matchWinnerSystem: String = "",
        val isDls: Boolean = false,
        val isDelayed: Boolean = false,
        val isTossDone: Boolean = false,
        val isAbandoned: Boolean = false
    ) {
        // Picks the awayTeam map when awayTeamId equals leftSideTeamId, else the homeTeam map. The
        // left side therefore shows the team whose id equals leftSideTeamId, or the homeTeam map
        // when neither id matches. As a lambda it reads the properties on every call.
        private val getLeftSideDat: () -> Map<String, String> = {
            if (awayTeamId == leftSideTeamId) awayTeam else homeTeam
        }

        private val getRightSideDat: () -> Map<String, String> = {
            if (awayTeamId == leftSideTeamId) homeTeam else awayTeam
        }

        // True only for a delayed or abandoned match without a toss. The status, overs and batting
        // accessors then return placeholders; images, names and second statuses still come from
        // the maps.
        private val defaultCases: () -> Boolean = {
            (isDelayed || isAbandoned) && !isTossDone
        }

        /**
         * Get the match result text
         */
        fun winnerText(): String {
            // With DLS the feed's resultText is used, because buildMatchResult returns "" for DLS
            // matches.
            return if (isDls) matchWinnerSystem else matchWinner
        }

        /**
         * Get the required run rate text
         */
        fun requiredRunRate(): String {
            return matchSummary.requiredRunRate
        }

        /**
         * Get current run rate text
         */
        fun currentRunRate(): String {
            // Hides the "0.0" that buildMatchSummary stores when no innings exist, but only for
            // delayed matches. Formatted rates look like "0.00" and are never hidden by this
            // check.
            return if (isDelayed && matchSummary.currentRunRate == "0.0") "" else matchSummary.currentRunRate
        }

        // Left Side

        fun leftSideImage(): String = getLeftSideDat().get("image") ?: ""


        // A delayed or abandoned match without a toss gets the yet-to placeholder; otherwise the
        // left map's runs/wickets text is returned.
        fun leftSideFirstStatus(): String {
            if(defaultCases()){
                return R.string.yet_to.toString()
            }
            return getLeftSideDat().get("firstStatus") ?: ""
        }

        fun leftSideSecondStatus(): String = getLeftSideDat().get("secondStatus") ?: ""

        fun leftSideName(): String = getLeftSideDat().get("name") ?: ""

        // Same placeholder rule, with the bat placeholder in place of the left map's overs text.
        fun leftSideOvers(): String {
            if(defaultCases()){
                return R.string.bat.toString()
            }
            return getLeftSideDat().get("overs") ?: ""
        }


        // The elvis operator binds tighter than ==, so this reads (value ?: "") == "-" and is true
        // only when the stored marker is "-".
        fun isLeftSideBatting(): Boolean {
            if(defaultCases()){
                return false
            }
            return getLeftSideDat().get("isBatting") ?: "" == "-"
        }


        // Right Side

        fun rightSideImage(): String = getRightSideDat().get("image") ?: ""

        // Mirrors leftSideFirstStatus for the map not chosen as the left side.
        fun rightSideFirstStatus(): String {
            if(defaultCases()){
                return R.string.yet_to.toString()
            }
            return getRightSideDat().get("firstStatus") ?: ""
        }

        fun rightSideSecondStatus(): String = getRightSideDat().get("secondStatus") ?: ""

        fun rightSideName(): String = getRightSideDat().get("name") ?: ""

        fun rightSideOvers(): String {
            if(defaultCases()){
                return R.string.bat.toString()
            }
            return getRightSideDat().get("overs") ?: ""
        }


        // Same marker test and placeholder rule as isLeftSideBatting, applied to the right-side
        // map.
        fun isRightSideBatting(): Boolean {
            if(defaultCases()){
                return false
            }
            return getRightSideDat().get("isBatting") ?: "" == "-"
        }


    }

    /**
     * Holds the list screen's two collections; refreshFixtures rebuilds both from one feed
     * response.
     */
    data class AllFixtures(
        var upcomingMatches: List<UpcomingFixtures> = ArrayList(),
        var liveMatches: List<LiveFixtures> = ArrayList(),
    ){
        // Rebuilds both lists and prunes the stored ids to the listed matches
        fun refreshFixtures(data: RecentMatchModel, current: String, scoreCardReal: Boolean) {
            // Lists are built locally and assigned at the end, so the properties keep their
            // previous lists until both loops finish.
            val upcoming = mutableListOf<UpcomingFixtures>()
            val inProgress = mutableListOf<LiveFixtures>()
            val ids = mutableListOf<Int>()
            // Without a real score card the first live match that is not skipped goes into the notch
            var isOnceVisted = !scoreCardReal
            // Ids the user skipped are read from the stored live-score set through the service context.
            val notchSet = NotchPreferences.getLiveScoreMatchIds(MyAccesibilityService.context)

            // Each in-progress entry may be null; a null entry still yields a LiveFixtures with id
            // 0, empty texts and an empty summary.
            data.inProgressFixtures?.forEach {
                // Skipped ids come from the stored set; a null fixture is checked as id 0.
                val isMatchSkipped = notchSet.contains(it?.id ?: 0)
                // The first-batting team from the toss, passed as firstBattingTeamId to choose
                // placeholders before any innings exist.
                val leftSideTeamId = getTheLeftSideTeam(it)
                // Any gameStatus containing "delayed", in any case, marks the match as delayed.
                val isDelayed = it?.gameStatus?.lowercase()?.contains("delayed") == true
                // A Test is a game type starting with Test, gameTypeId 1, or more than one
                // scheduled day.
                val isTest = it?.gameType?.startsWith("Test", ignoreCase = true) == true ||
                        it?.gameTypeId == 1 || (it?.numberOfDays ?: 0) > 1
                // In non-Test games, more than two innings means extra innings. The number shown
                // is the innings count divided by 2 with integer division, e.g. 4 innings give "2"
                // and 3 give "1".
                val isSuperOver = !isTest && (it?.innings?.size ?: 0) > 2
                val superOverNumber = if (isSuperOver) ((it?.innings?.size ?: 0) / 2).toString() else ""

                // Runs use each team's own id, but overs pass the opponent's id because
                // getTheFilteredOvers looks up the innings the given team bowled in.
                val fixture = Fixture(
                    id = it?.id ?: 0,
                    awayTeam = TeamData(
                        id = it?.awayTeamId ?: 0,
                        name = it?.awayTeam?.name ?: "",
                        shortname = it?.awayTeam?.shortName ?: "",
                        image = it?.awayTeam?.logoUrl ?: "",
                        stats = getTheFilteredRuns(it?.innings, it?.awayTeamId ?: 0, leftSideTeamId, isSuperOver),
                        overs = getTheFilteredOvers(it?.innings, it?.homeTeamId ?: 0, leftSideTeamId, isSuperOver),
                    ),
                    homeTeam = TeamData(
                        id = it?.homeTeamId ?: 0,
                        name = it?.homeTeam?.name ?: "",
                        shortname = it?.homeTeam?.shortName ?: "",
                        image = it?.homeTeam?.logoUrl ?: "",
                        stats = getTheFilteredRuns(it?.innings, it?.homeTeamId ?: 0, leftSideTeamId, isSuperOver),
                        overs = getTheFilteredOvers(it?.innings, it?.awayTeamId ?: 0, leftSideTeamId, isSuperOver),
                    ),
                    information = it?.competition?.name ?: "",
                )

                // Without a real score card, the first non-skipped live match goes in the notch
                // and the flag is cleared, so later matches are not picked this way. Other matches
                // are in the notch when their id text equals current; this check also runs for
                // later matches after the first pick.
                val isMatchInNotch = if (isOnceVisted && !isMatchSkipped) {
                    isOnceVisted = false
                    true
                } else {
                    (it?.id ?: 0).toString() == current
                }

                inProgress.add(
                    LiveFixtures(
                        fixture = fixture,
                        isMatchInNotch = isMatchInNotch,
                        matchSummary = calculateMatchSummary(it),
                        isMatchSkipped = isMatchSkipped,
                        isSuperOver = isSuperOver,
                        isSuperOverNumber = superOverNumber,
                        isTest = isTest,
                        isDelayed = isDelayed,
                        isTossDone = it?.awayTeam?.isTossWinner == true || it?.homeTeam?.isTossWinner == true,
                    )
                )
                // Ids of all listed matches, live and upcoming, are gathered for the save call
                // below; null fixtures add 0.
                ids.add(it?.id ?: 0)
            }

            // Upcoming entries carry only names, logos, competition and start time; their skipped
            // flag uses the same stored set.
            data.upcomingFixtures?.forEach {
                upcoming.add(
                    UpcomingFixtures(
                        fixture = Fixture(
                            id = it?.id ?: 0,
                            awayTeam = TeamData(
                                id = it?.awayTeamId ?: 0,
                                name = it?.awayTeam?.name ?: "",
                                shortname = it?.awayTeam?.shortName ?: "",
                                image = it?.awayTeam?.logoUrl ?: "",
                            ),
                            homeTeam = TeamData(
                                id = it?.homeTeamId ?: 0,
                                name = it?.homeTeam?.name ?: "",
                                shortname = it?.homeTeam?.shortName ?: "",
                                image = it?.homeTeam?.logoUrl ?: "",
                            ),
                            information = it?.competition?.name ?: "",
                        ),
                        startTime = it?.startDateTime ?: "",
                        isMatchSkipped = notchSet.contains(it?.id ?: 0)
                    )
                )
                ids.add(it?.id ?: 0)
            }
            // toList copies the builders, so later changes to the local lists cannot reach the
            // properties.
            upcomingMatches = upcoming.toList()
            liveMatches = inProgress.toList()
            // Drops stored ids whose match is no longer listed; a null fixture gives id 0, which is
            // ignored.
            NotchPreferences.saveLiveScoreMatchIds(MyAccesibilityService.context, ids)

        }
    }

    /**
     * isMatchInNotch and isMatchSkipped are var so a stored entry can be toggled; the text getters
     * read the other fields.
     */
    data class LiveFixtures(
        val fixture: Fixture = Fixture(),
        var isMatchInNotch: Boolean = false,
        val matchSummary: MatchSummary = MatchSummary(),
        var isMatchSkipped: Boolean = false,
        val isSuperOver: Boolean = false,
        val isSuperOverNumber: String = "",
        val isTest: Boolean = false,
        val isDelayed: Boolean = false,
        val isTossDone: Boolean = false,
    ){
        /**
         * A delayed match without a toss shows the bat placeholder instead of the away overs. The
         * value gets one leading space and goes through formatWithParen.
         */
        fun getAwayOversText(context: Context): String {
            return " " + ScoreCardBinder.formatWithParen(if (isDelayed && !isTossDone) R.string.bat.toString() else fixture.awayTeam.overs, context)
        }

        fun getAwayStatsText(context: Context): String {
            return ScoreCardBinder.formatWithSlash(if (isDelayed && !isTossDone) R.string.yet_to.toString() else fixture.awayTeam.stats, context)
        }

        fun getHomeOversText(context: Context): String {
            // Home overs go through formatWithSlash, not formatWithParen, and get no leading
            // space; the placeholder rule is the same.
            return ScoreCardBinder.formatWithSlash(if (isDelayed && !isTossDone) R.string.bat.toString() else fixture.homeTeam.overs, context)
        }

        fun getHomeStatsText(context: Context): String {
            return ScoreCardBinder.formatWithSlash(if (isDelayed && !isTossDone) R.string.yet_to.toString() else fixture.homeTeam.stats, context)
        }

        /**
         * Branch order sets the priority: delay text first, then a live chase target, then the
         * extra-innings label, then the run rate, and the toss line last.
         */
        fun getSummaryText(context: Context): CharSequence {
            return when {
                isDelayed -> StringResolver.resolve(context, R.string.match_delayed)
                // Needs the chase flag plus required runs and remaining balls that are neither
                // empty nor "0". Example: "131" runs with "118" balls shows the target line; a
                // Test chase passes "7 wickets" as the remaining value.
                matchSummary.isLastInning && matchSummary.requiredRuns != "" && (matchSummary.remainingBalls != "" && matchSummary.remainingBalls != "0") && (matchSummary.requiredRuns != "0") -> {
                    if (isSuperOver) {
                        StringResolver.resolveSuperOverTarget(context, matchSummary.chasingCountry, matchSummary.requiredRuns, matchSummary.remainingBalls, isSuperOverNumber, false)
                    } else {
                        StringResolver.resolveTarget(context, matchSummary.chasingCountry, matchSummary.requiredRuns, matchSummary.remainingBalls, false)
                    }
                }
                isSuperOver -> {
                    // The number is appended without a space, e.g. "Super Over2"; an empty number
                    // leaves "Super Over".
                    StringResolver.resolveLiteral("Super Over$isSuperOverNumber", context)
                }

                // calculateMatchSummary sets currentRunRate whenever a non-null innings exists, so
                // the toss line below is shown only when there is none.
                matchSummary.currentRunRate != "" -> {
                    "CRR : ${matchSummary.currentRunRate}"
                }
                else -> { // toss winner and decision
                    StringResolver.resolveTossInfo(context, matchSummary.tossWinner, matchSummary.tossChoice, false)
                }
            }
        }

    }

    /**
     * isMatchSkipped is var so a stored entry can be toggled; startTime holds the feed's start
     * text unchanged.
     */
    data class UpcomingFixtures(
        val fixture: Fixture = Fixture(),
        val startTime: String = "",
        var isMatchSkipped: Boolean = false,
    )

    /**
     * All values are display strings. remainingBalls holds a ball count, a wickets text for Tests,
     * or "0", and an empty string means it was not computed.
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
     * Fields are var and filled in place by getCurrentBowler; over holds a text like "(4.2)".
     */
    data class PlayingBowler(
        var id: Int = 0,
        var name: String = "",
        var stats: String = "",
        var over: String = ""
    )

    /**
     * Holds the latest card in new and an earlier one in old. buildShowingData takes the earlier
     * card as an argument so team sides, batters and bowler stay stable between updates.
     */
    data class MainMatchScoreCard(
        val new: CricShowingData = CricShowingData(),
        var old: CricShowingData = CricShowingData(),
    ) {

        /**
         * Convert overs string (e.g., "19.4") to double overs (e.g., 19.67)
         */
        fun oversToDouble(overs: String): Double {
            // Same result as parseOversToDouble: "19.4" gives 19 + 4/6, about 19.67, and
            // unparsable parts count as 0.
            return try {
                val parts = overs.split(".")
                val completeOvers = parts.getOrNull(0)?.toIntOrNull() ?: 0
                val balls = parts.getOrNull(1)?.toIntOrNull() ?: 0
                completeOvers + (balls / 6.0)
            } catch (_: Exception) {
                0.0
            }
        }

        /**
         * Convert overs string (e.g., "19.4") to total balls
         */
        fun oversToBalls(overs: String): Int {
            // Same result as parseBallsFromOvers: "19.4" gives 118 balls.
            return try {
                val parts = overs.split(".")
                val completeOvers = parts.getOrNull(0)?.toIntOrNull() ?: 0
                val balls = parts.getOrNull(1)?.toIntOrNull() ?: 0
                (completeOvers * 6) + balls
            } catch (_: Exception) {
                0
            }
        }

        /**
         * Calculate match summary (required runs, remaining balls, etc.)
         */
        fun buildMatchSummary(data: ScoreBoardModel.Fixture?): MatchSummary {
            // Follows calculateMatchSummary's rules but also fills requiredRunRate for
            // limited-overs chases. It also stores "0.0" as the run rate when no innings exist.
            val matchSummary = MatchSummary()
            
            if (data == null) {
                return matchSummary
            }

            // Set toss information
            matchSummary.tossWinner = if (data.homeTeam?.isTossWinner == true) {
                data.homeTeam?.name ?: ""
            } else {
                data.awayTeam?.takeIf { it.isTossWinner == true }?.name ?: ""
            }
            matchSummary.tossChoice = data.tossDecision ?: ""

            // Get all innings
            val innings = data.innings?.filterNotNull() ?: emptyList()
            
            if (innings.isEmpty()) {
                // "0.0", not "0.00", is the value CricShowingData.currentRunRate hides for delayed
                // matches.
                matchSummary.currentRunRate = "0.0"
                return matchSummary
            }

            // Determine if it's a Test match
            val isTestMatch = data.gameType?.startsWith("Test", ignoreCase = true) == true || data.gameTypeId == 1
            
            // Get current inning
            val currentInning = innings.maxByOrNull { it.inningNumber ?: 0 }
            val inningNumber = currentInning?.inningNumber ?: 1

            // Check if we're in the last inning
            matchSummary.isLastInning = if (isTestMatch) {
                // Same chase rule as calculateMatchSummary: the fourth innings, or the third while
                // in progress, for Tests, and any even innings otherwise.
                inningNumber == 4 || (inningNumber == 3 && data.isInProgress == true)
            } else {
                inningNumber % 2 == 0
            }

            // Calculate chasing team info (for second innings)
            if (matchSummary.isLastInning && innings.size >= 2) {
                // The chasing side is named only when the batting id matches the home or away id;
                // otherwise it is empty.
                val battingTeamId = currentInning?.battingTeamId
                matchSummary.chasingCountry = if (battingTeamId == data.homeTeam?.id) {
                    data.homeTeam?.name ?: ""
                } else {
                    data.awayTeam?.takeIf { battingTeamId == it.id }?.name ?: ""
                }

                // Calculate required runs
                val currentRuns = currentInning?.runsScored ?: 0
                val wickets = currentInning?.numberOfWicketsFallen ?: 0
                val oversBowled = currentInning?.oversBowled ?: "0.0"
                
                // Calculate current run rate
                val currentRunRate = currentInning?.currentRunRate ?: run {
                    val totalOversDouble = oversToDouble(oversBowled)
                    if (totalOversDouble > 0.0) currentRuns / totalOversDouble else 0.0
                }
                matchSummary.currentRunRate = "%.2f".format(currentRunRate)

                // Get target (last innings score + 1)
                val lastInningRuns = if (inningNumber % 2 == 0) {
                    val previousInning = innings.find { 
                        it.inningNumber == (inningNumber - 1)
                    }
                    (previousInning?.runsScored ?: 0) + 1
                } else {
                    0
                }

                // both branches use the same target
                val target = if (data.isDuckworthLewis == true) {
                    lastInningRuns
                } else {
                    lastInningRuns
                }

                val requiredRuns = target - currentRuns
                // Negative or zero values become "0"; the raw number is kept for the run-rate step
                // below.
                matchSummary.requiredRuns = if (requiredRuns > 0) requiredRuns.toString() else "0"

                // Calculate remaining balls/wickets
                if (isTestMatch) {
                    // A Test chase shows wickets left, e.g. 3 down gives "7 wickets", and never a
                    // required rate.
                    val remainingWickets = 10 - wickets
                    matchSummary.remainingBalls = if (data.isCompleted != true && remainingWickets > 0) {
                        "$remainingWickets wickets"
                    } else {
                        "0"
                    }
                    matchSummary.requiredRunRate = "" // Test matches don't show RRR
                } else {
                    // Extra innings cut the limit to one over (6 balls); otherwise totalOvers is
                    // used, or 0 when it is not numeric.
                    val oversLimit = if (innings.size > 2) 1.0 else data.totalOvers?.toDoubleOrNull() ?: 0.0
                    val remainingBalls = (oversLimit * 6).toInt() - oversToBalls(oversBowled)
                    matchSummary.remainingBalls = if (data.isCompleted != true && wickets < 10 && remainingBalls > 0) {
                        remainingBalls.toString()
                    } else {
                        "0"
                    }

                    // Calculate required run rate
                    val remainingOvers = remainingBalls / 6.0
                    // A feed-supplied rate wins. Otherwise required runs are divided by remaining
                    // overs, e.g. 131 runs with 118 balls (19.67 overs) gives about 6.66. The raw
                    // remainingBalls can be negative, and the guard then gives 0.0.
                    val requiredRunRate = currentInning?.requiredRunRate ?: run {
                        if (remainingOvers > 0 && requiredRuns > 0) {
                            (requiredRuns.toDouble() / remainingOvers)
                        } else {
                            0.0
                        }
                    }
                    
                    // A completed match shows "" if runs were still needed and "0.00" if the
                    // target was reached. A live match shows a formatted rate while wickets and
                    // balls remain, "0.00" once no runs are needed, and "" when the side is all
                    // out or out of balls.
                    matchSummary.requiredRunRate = if (data.isCompleted == true) {
                        if (requiredRuns > 0) "" else "0.00"
                    } else {
                        if (wickets < 10 && remainingBalls > 0) {
                            if (requiredRuns > 0) "%.2f".format(requiredRunRate) else "0.00"
                        } else {
                            ""
                        }
                    }
                }
            } else {
                // First innings - just show current run rate
                val currentRuns = currentInning?.runsScored ?: 0
                val oversBowled = currentInning?.oversBowled ?: "0.0"
                val currentRunRate = currentInning?.currentRunRate ?: run {
                    val totalOversDouble = oversToDouble(oversBowled)
                    if (totalOversDouble > 0.0) currentRuns / totalOversDouble else 0.0
                }
                matchSummary.currentRunRate = "%.2f".format(currentRunRate)
                // First innings have no target, so the chase fields stay empty and getSummaryText
                // shows the run rate.
                matchSummary.requiredRunRate = "" // Not available in first innings
                matchSummary.chasingCountry = ""
                matchSummary.requiredRuns = ""
                
                // Set remaining balls for first innings
                if (isTestMatch) {
                    val wickets = currentInning?.numberOfWicketsFallen ?: 0
                    val remainingWickets = 10 - wickets
                    matchSummary.remainingBalls = if (data.isCompleted != true && remainingWickets > 0) {
                        "$remainingWickets wickets"
                    } else {
                        "0"
                    }
                } else {
                    val oversLimit = data.totalOvers?.toDoubleOrNull() ?: 0.0
                    val remainingBalls = (oversLimit * 6).toInt() - oversToBalls(oversBowled)
                    val wickets = currentInning?.numberOfWicketsFallen ?: 0
                    matchSummary.remainingBalls = if (data.isCompleted != true && wickets < 10 && remainingBalls > 0) {
                        remainingBalls.toString()
                    } else {
                        "0"
                    }
                }
            }

            return matchSummary
        }

        /**
         * Check if match is Test format
         */
        fun isLongFormat(data: ScoreBoardModel): Boolean {
            // Unlike the Test check in buildMatchSummary, a fixture scheduled for more than one
            // day also counts here, so isTest and the summary's Test branch can disagree.
            return data.fixture?.gameType?.startsWith("Test", ignoreCase = true) == true || data.fixture?.gameTypeId == 1 || (data.fixture?.numberOfDays?:0) > 1
        }

        /**
         * Main logic to build all match data
         */
        fun buildShowingData(new: CricShowingData, data: ScoreBoardModel): CricShowingData {
            // firstBattingTeam from the toss drives the pre-innings placeholders and the left-side
            // accessors; everything placed on the screen is computed after leftId.
            val firstBattingTeam = getBattingTeamId(data)
            val isTestMatch = isLongFormat(data)
            // Matches any status containing "delay", a wider check than the list's "delayed".
            val isDelayed = data.fixture?.gameStatus?.lowercase()?.contains("delay") == true
            val isTossDone =  data.fixture?.awayTeam?.isTossWinner == true || data.fixture?.homeTeam?.isTossWinner == true
            val isDls =  data.fixture?.isDuckworthLewis == true
            val abandoned =  data.fixture?.resultType?.lowercase()?.contains("abandoned") == true
            // Extra innings exist when a non-Test game has more than two innings.
            val isSuperOver = !isTestMatch && (data.fixture?.innings?.size ?: 0) > 2
            // IDs
            val (leftId, rightId) = orderTeamIds(
                new,
                data.fixture?.awayTeamId ?: 0,
                data.fixture?.homeTeamId ?: 0
            )

            // Team images
            val (leftImg, rightImg) = orderPair(
                leftId,
                data.fixture?.awayTeamId ?: 0,
                data.fixture?.awayTeam?.logoUrl ?: "",
                data.fixture?.homeTeam?.logoUrl ?: ""
            )

            // orderPair puts the away value first only when the away team is on the left.
            val (leftShort, rightShort) = orderPair(
                leftId,
                data.fixture?.awayTeamId ?: 0,
                data.fixture?.awayTeam?.shortName ?: "",
                data.fixture?.homeTeam?.shortName ?: ""
            )

            // Runs & overs
            val (firstRuns, secondRuns) = getRunsPair(
                data.fixture?.innings,
                leftId,
                firstBattingTeam
            )

            // Filled only when there are more than two innings: the first two innings' scores,
            // with the left team's score first.
            val scorePair = getScorePair(
                data.fixture?.innings,
                leftId
            )

            val (firstOvers, secondOvers) = getOversPair(
                data.fixture?.innings,
                leftId,
                firstBattingTeam
            )

            // "-" marks whichever side is batting, has won, or will bat after the toss.
            val (leftBatting, rightBatting) = getBattingMarkers(data.fixture, leftId)

            // The incoming card is passed as the previous data so batters keep their slot order.
            val (batter1,batter2) = getBatters(new, data, firstBattingTeam)

            val currentBowler = getCurrentBowler(new, data)

            // The left team's values; they are stored in the awayTeam slot below.
            val leftData = mapOf(
                "name" to leftShort,
                "firstStatus" to firstRuns,
                "overs" to firstOvers,
                "image" to leftImg,
                "isBatting" to leftBatting,
                "secondStatus" to scorePair.first
            )

            val rightData = mapOf(
                "name" to rightShort,
                "firstStatus" to secondRuns,
                "overs" to secondOvers,
                "image" to rightImg,
                "isBatting" to rightBatting,
                "secondStatus" to scorePair.second
            )

            val inningsCount = data.fixture?.innings?.size ?: 0
            // A number appears only from four innings on, e.g. 4 gives "2" and 6 gives "3"; three
            // innings show the label without a number.
            val superOverNumber = if (isSuperOver && inningsCount / 2 > 1) (inningsCount / 2).toString() else ""
            // Turns the left and right run texts back into away and home order for
            // buildMatchResult, e.g. with away on the right it gives (secondRuns, firstRuns).
            val (awayRuns, homeRuns) = orderPair(leftId, data.fixture?.awayTeamId ?: 0, firstRuns, secondRuns)

            // leftSideTeamId receives the first-batting team, not leftId, so the left-side
            // accessors may show either stored map.
            return CricShowingData(
                awayTeam = leftData,
                homeTeam = rightData,
                awayTeamId = leftId,
                homeTeamID = rightId,
                isLive = data.fixture?.isLive == true,
                isCompleted = data.fixture?.isCompleted == true,
                isTest = isTestMatch,
                batter1 = batter1,
                batter2 = batter2,
                bowler = currentBowler,
                leftSideTeamId = firstBattingTeam,
                matchSummary = buildMatchSummary(data.fixture),
                shortStatus = buildShortStats(data, leftId),
                batter1Visibility = batter1.name != "",
                batter2Visibility = batter2.name != "",
                bowler2Visibility = currentBowler.name != "",
                isSuperNumber = superOverNumber,
                isSuperOver = isSuperOver,
                matchWinner = buildMatchResult(
                    data,
                    firstBattingTeam,
                    awayRuns,
                    homeRuns,
                    isTestMatch,
                    data.fixture?.isDuckworthLewis == true,
                    abandoned
                ),
                matchWinnerSystem = data.fixture?.resultText ?: "",
                isDls = isDls,
                isDelayed = isDelayed,
                isTossDone = isTossDone,
                isAbandoned = abandoned

            )
        }

        /**
         * Builds a token string: "{id}" wraps a string resource id and "[id,count]" wraps a plural
         * id with its quantity, next to plain team names. It returns "" for DLS, an unfinished
         * match, a score without "/", both teams flagged as winners, or any parsing exception.
         */
        fun buildMatchResult(
            data: ScoreBoardModel,
            firstBattingTeamId: Int,
            awayTeamStats: String,
            homeTeamStats: String,
            testMatch: Boolean,
            isDLS: Boolean,
            isCancelled: Boolean
        ): String {
            return try {
                // A return inside try leaves the function directly. Abandonment is checked first,
                // so even an unfinished abandoned match gets its text.
                if (isCancelled) return "{${R.string.match_abandoned}}"
                if (isDLS) return ""

                val fixture = data.fixture
                // The draw text adds the match day only for Tests.
                val testDay = if (testMatch) fixture?.matchDay?.toString() ?: "" else ""

                if (fixture == null || fixture.isCompleted != true || !awayTeamStats.contains("/") || !homeTeamStats.contains("/")) {
                    return ""
                }

                val awayWin = fixture.awayTeam?.isMatchWinner
                val homeWin = fixture.homeTeam?.isMatchWinner
                // Both flagged as winner gives no result text; neither flagged reaches the draw line.
                if (awayWin == true && homeWin == true) {
                    return ""
                }

                // Extra innings, meaning more than two in a non-Test, turn the winner text into a
                // super-over win with no margin.
                val aSuper = (!testMatch && (fixture.innings?.size ?: 0) > 2)

                // The value of when is the function's result; when neither side is flagged, the
                // draw token and a trailing space are returned.
                when {
                    fixture.awayTeam?.isMatchWinner == true -> {
                        val winner = fixture.awayTeam?.name ?: ""
                        if (aSuper) "$winner {${R.string.won_in_superover}}"
                        else {
                            // A side that batted first wins by runs: the difference of the run
                            // parts, e.g. "250/8" against "200/10" gives 50. A chasing side wins
                            // by wickets: 10 minus wickets down, e.g. "251/4" gives 6. A
                            // non-numeric part throws, and the catch returns "".
                            val isFirstInnings = firstBattingTeamId == (fixture.awayTeamId ?: 0)
                            val margin = if (isFirstInnings) {
                                awayTeamStats.split("/")[0].toInt() - homeTeamStats.split("/")[0].toInt()
                            } else {
                                10 - awayTeamStats.split("/")[1].toInt()
                            }
                            val marginType = if (isFirstInnings) R.plurals.runs else R.plurals.wickets
                            "$winner {${R.string.won_by}} [${marginType},$margin]"
                        }
                    }

                    // Mirrors the away branch with the home team's name, id and figures.
                    fixture.homeTeam?.isMatchWinner == true -> {
                        val winner = fixture.homeTeam?.name ?: ""
                        if (aSuper) "$winner {${R.string.won_in_superover}}"
                        else {
                            val isFirstInnings = firstBattingTeamId == (fixture.homeTeamId ?: 0)
                            val margin = if (isFirstInnings) {
                                homeTeamStats.split("/")[0].toInt() - awayTeamStats.split("/")[0].toInt()
                            } else {
                                10 - homeTeamStats.split("/")[1].toInt()
                            }
                            val marginType = if (isFirstInnings) R.plurals.runs else R.plurals.wickets
                            "$winner {${R.string.won_by}} [${marginType},$margin]"
                        }
                    }

                    else -> "{${R.string.match_draw}}${if (testDay != "") "[${R.plurals.at_day},$testDay]" else ""} "
                }
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Builds a one-line status. A completed match gives the winner's short name and a won or
         * draw placeholder with empty overs. Otherwise it gives the latest innings' batting side,
         * score and overs.
         */
        fun buildShortStats(data: ScoreBoardModel, leftTeam: Int): ShortStats {

            val innings = data.fixture?.innings
            // With no innings yet, the name is empty, the score is "0/0" and the overs are
            // "(0.0)".
            if (innings.isNullOrEmpty()) return ShortStats("", "0/0", "(0.0)")

            val isCompleted = data.fixture?.isCompleted == true
            // A null last innings returns all-empty stats.
            val currentInning = innings.last() ?: return ShortStats()

            val status = if (isCompleted) {
                val isAwayWin = data.fixture?.awayTeam?.isMatchWinner == true
                val isHomeWin = data.fixture?.homeTeam?.isMatchWinner == true
                if (!isAwayWin && !isHomeWin) {
                    R.string.match_draw.toString()
                } else {
                    R.string.won.toString()
                }
            } else {
                "${currentInning.runsScored ?: 0}/${currentInning.numberOfWicketsFallen ?: 0}"
            }

            val overs = if (isCompleted) "" else "(${currentInning.oversBowled ?: "0.0"})"

            // Short names end with a space; a completed draw leaves the name empty.
            val teamShort = when {
                isCompleted -> {
                    when {
                        data.fixture?.awayTeam?.isMatchWinner == true -> "${data.fixture?.awayTeam?.shortName ?: ""} "
                        data.fixture?.homeTeam?.isMatchWinner == true -> "${data.fixture?.homeTeam?.shortName ?: ""} "
                        else -> ""
                    }
                }
                // The away name is used when the away team is batting; otherwise the home name.
                currentInning.battingTeamId == data.fixture?.awayTeamId -> {
                    "${data.fixture?.awayTeam?.shortName ?: ""} "
                }
                else -> {
                    "${data.fixture?.homeTeam?.shortName ?: ""} "
                }
            }

            return ShortStats(
                name = teamShort,
                status = status,
                overs = overs
            )
        }

        /**
         * Both properties then refer to the same CricShowingData instance; nothing is copied.
         */
        fun promoteNewToOld() {
            old = new

        }


        /**
         * The old parameter is the card shown before. Empty batters are returned when the innings
         * list is null or there are no players. With an empty innings list, the first two players
         * of the first-batting team are used. Otherwise the batters flagged isBatting in the
         * latest innings are used, ordered to match old where possible.
         */
        fun getBatters(old: CricShowingData, data:ScoreBoardModel, firstBattingTeam:Int):Pair<PlayingBatter,PlayingBatter>{
            if (data.fixture?.innings != null && data.players?.isNotEmpty() == true) {
                val currentBatsmen = PlayingBatter()
                val currentBatter2 = PlayingBatter()
                val dummyBatters = arrayOf(
                    PlayingBatter(), PlayingBatter()
                )

                if (data.fixture?.innings?.isEmpty() == true) {
                    // Before the first ball: the first two players of the batting team
                    var isActiveResult = false
                    // The players list order decides who appears; null players and those of other
                    // teams are skipped.
                    for (item in data.players.orEmpty()) {
                        if (item == null || item.teamId != firstBattingTeam) {
                            continue
                        }
                        if (!isActiveResult) {
                            isActiveResult = true
                            currentBatsmen.id = item.id ?: 0
                            currentBatsmen.name = item.displayName ?: ""
                            currentBatsmen.stats = "0(0.0)"
                            currentBatsmen.onStrike = true
                            continue
                        }
                        currentBatter2.id = item.id ?: 0
                        currentBatter2.name = item.displayName ?: ""
                        currentBatter2.stats = "0(0.0)"
                        // Both pre-match batters are marked as on strike, with zero stats.
                        currentBatter2.onStrike = true
                        break
                    }
                    return Pair(currentBatsmen, currentBatter2)
                }

                val innings = data.fixture?.innings
                if (innings != null) {
                    var isCurrentBatsman1Updated = false
                    var isBatsman1Updated = false

                    // Only the last innings' batsmen are read; a null last innings gives an empty
                    // loop.
                    for (item in innings[innings.size - 1]?.batsmen.orEmpty()) {
                        // Fallback pair: batters of the last innings, skipping ones without batting minutes once a slot is filled
                        if (!isCurrentBatsman1Updated) {
                            // For the fallback pair, a toggle chooses a slot for each item. An
                            // item overwrites a slot that already holds an id only if it has
                            // positive batting minutes, and each write flips the toggle to the
                            // other slot.
                            if (!((dummyBatters[0].id != 0) && ((item?.battingMinutes ?: 0) <= 0))) {
                                dummyBatters[0].id = (item?.playerId ?: 0)
                                dummyBatters[0].name = getPlayerNameById(data.players, item?.playerId ?: 0)
                                dummyBatters[0].stats = "${(item?.runsScored ?: 0)}(${(item?.ballsFaced ?: 0)})"
                                dummyBatters[0].onStrike = item?.isOnStrike == true
                                isCurrentBatsman1Updated = true
                            }
                        } else {
                            if (!((dummyBatters[1].id != 0) && ((item?.battingMinutes ?: 0) <= 0))) {
                                dummyBatters[1].id = (item?.playerId ?: 0)
                                dummyBatters[1].name = getPlayerNameById(data.players, item?.playerId ?: 0)
                                dummyBatters[1].stats = "${(item?.runsScored ?: 0)}(${(item?.ballsFaced ?: 0)})"
                                dummyBatters[1].onStrike = item?.isOnStrike == true
                                isCurrentBatsman1Updated = false
                            }
                        }

                        // The first isBatting entry fills the first batter; the second fills the
                        // other and returns at once, so later entries are ignored.
                        if (item?.isBatting == true) {
                            if (!isBatsman1Updated) {
                                currentBatsmen.id = (item.playerId ?: 0)
                                currentBatsmen.name = getPlayerNameById(data.players, item.playerId ?: 0)
                                currentBatsmen.stats = "${(item.runsScored)}(${(item.ballsFaced)})"
                                currentBatsmen.onStrike = item.isOnStrike == true
                                isBatsman1Updated = true
                            } else {
                                currentBatter2.id = (item.playerId ?: 0)
                                currentBatter2.name = getPlayerNameById(data.players, item.playerId ?: 0)
                                currentBatter2.stats = "${(item.runsScored)}(${(item.ballsFaced)})"
                                currentBatter2.onStrike = item.isOnStrike == true

                                return Pair(currentBatsmen, currentBatter2)
                            }
                        }
                    }
                }

                // The fallback pair is used only when no one is flagged as batting and old had no
                // batters either.
                if (currentBatsmen.id == 0 && currentBatter2.id == 0 && old.batter1.id == 0 && old.batter2.id == 0) {
                    return Pair(dummyBatters[0], dummyBatters[1])
                }

                // Keep the previous order of the batters
                return when (old.batter1.id) {
                    // Keeps old's first batter in the first slot. Example: old (A, B) and flagged
                    // (B, A) gives (A, B). If only A is found, old's B stays as the partner.
                    // Flagged (B, C) gives (B, C). The pair may hold old's own instances.
                    currentBatsmen.id -> Pair(currentBatsmen, if (currentBatter2.id == 0) old.batter2 else currentBatter2)
                    else -> when (old.batter1.id) {
                        currentBatter2.id -> Pair(currentBatter2, if (currentBatsmen.id == 0) old.batter1 else currentBatsmen)
                        else -> Pair(currentBatsmen, currentBatter2)
                    }
                }

            }
            // No innings list or no players gives two empty batters.
            return Pair(PlayingBatter(), PlayingBatter())

        }

        /**
         * Starts from the first bowler listed in the latest innings and replaces it with any
         * bowler flagged isOnStrike; the last flagged bowler wins.
         */
        fun getCurrentBowler(old:CricShowingData,data:ScoreBoardModel): PlayingBowler{
            val currentBowler = PlayingBowler()

             data.fixture?.innings?.let {
                 innings-> if (innings.isNotEmpty() && (data.players?.isNotEmpty() == true)){

                innings[innings.size - 1]?.bowlers?.forEachIndexed { index, item ->
                     if (index == 0) {
                         currentBowler.id=(item?.playerId ?: 0)
                         currentBowler.name=(getPlayerShortName(data.players, item?.playerId ?: 0))
                         currentBowler.stats=("${(item?.wicketsTaken ?: 0)}/${(item?.runsConceded ?: 0)}")
                         // Joins overs and balls, e.g. 4 overs and 2 balls give "(4.2)".
                         currentBowler.over=("(${(item?.oversBowled ?: 0)}.${(item?.ballsBowled ?: 0)})")
                     }
                     if (item?.isOnStrike == true) {
                         currentBowler.id=(item.playerId ?: 0)
                         currentBowler.name=(getPlayerShortName(data.players, item.playerId ?: 0))
                         currentBowler.stats= ("${item.wicketsTaken ?: 0}/${item.runsConceded ?: 0}")
                         currentBowler.over= ("(${item.oversBowled ?: 0}.${item.ballsBowled ?: 0})")
                     }
                 }
                 // With no id found, the previous card's bowler is returned; return inside the
                 // inline let exits getCurrentBowler. An empty innings list or missing players
                 // instead yields an empty bowler.
                 if (currentBowler.id == 0) {
                     return old.bowler
                 }
            }
            }

            return currentBowler
        }


        /**
         * Same toss rule as getTheLeftSideTeam: a FIELD decision sends the toss winner to bowl,
         * and away is assumed to be the winner unless home is flagged. A null fixture gives 0.
         */
        fun getBattingTeamId(data: ScoreBoardModel): Int {
            return data.fixture?.let { fixture ->
                val isHomeTeamTossWinner = fixture.homeTeam?.isTossWinner == true
                val isFieldDecision = fixture.tossDecision?.uppercase()?.contains("FIELD") == true

                when {
                    isFieldDecision -> if (isHomeTeamTossWinner) fixture.awayTeamId ?: 0 else fixture.homeTeamId ?: 0
                    else -> if (isHomeTeamTossWinner) fixture.homeTeamId ?: 0 else fixture.awayTeamId ?: 0
                }
            } ?: 0
        }

        /**
         * The first element is teamId's figure and the second the opponent's. Example: the left
         * team chasing at "150/4" against "280/9" gives ("150/4", "280/9").
         */
        fun getRunsPair(
            innings: List<ScoreBoardModel.Innings?>?,
            teamId: Int,
            firstBattingTeamId: Int
        ): Pair<String, String> {
            if (innings == null) return Pair("", "")
            
            if (innings.isEmpty()) {
                return if (firstBattingTeamId == teamId) {
                    Pair("0/0", R.string.yet_to.toString())
                } else {
                    Pair(R.string.yet_to.toString(), "0/0")
                }
            }

            val lastInning = innings[innings.size - 1]

            // With an even count, the last two innings are taken as one per team, so in a Test
            // only the latest pair is shown.
            if (innings.size % 2 == 0) { // even number of innings
                val firstInning = innings[innings.size - 2]
                return if (lastInning?.battingTeamId == teamId) {
                    "${lastInning?.runsScored ?: 0}/${lastInning?.numberOfWicketsFallen ?: 0}" to
                            "${firstInning?.runsScored ?: 0}/${firstInning?.numberOfWicketsFallen ?: 0}"
                } else {
                    "${firstInning?.runsScored ?: 0}/${firstInning?.numberOfWicketsFallen ?: 0}" to
                            "${lastInning?.runsScored ?: 0}/${lastInning?.numberOfWicketsFallen ?: 0}"
                }
            }

            // odd number of innings
            val result = if (innings.size == 1) R.string.yet_to.toString() else "0/0"
            // With an odd count only the last innings is known; the other side gets the yet-to
            // placeholder after one innings, or "0/0" when extra innings have started.
            return if (lastInning?.battingTeamId == teamId) {
                "${lastInning?.runsScored ?: 0}/${lastInning?.numberOfWicketsFallen ?: 0}" to result
            } else {
                result to "${lastInning?.runsScored ?: 0}/${lastInning?.numberOfWicketsFallen ?: 0}"
            }
        }


        /**
         * The pair is (teamId's side, other side), with "-" marking a side. A completed match
         * marks the winner, and a draw marks both. A live match marks the last innings' batting
         * team. With no innings, the mark comes from the toss winner and decision.
         */
        fun getBattingMarkers(data:ScoreBoardModel.Fixture?, teamId: Int): Pair<String, String> {
            if (data == null) return "" to ""

            if (!data.innings.isNullOrEmpty()) {
                // A completed match marks the winner's side (index 0 is teamId's side); a draw
                // marks both.
                if (data.isCompleted == true) {
                    when {
                        data.awayTeam?.isMatchWinner == true -> return if (teamId == data.awayTeamId) "-" to "" else "" to "-"
                        data.homeTeam?.isMatchWinner == true -> return if (teamId == data.awayTeamId) "" to "-" else "-" to ""
                        else -> return "-" to "-"
                    }
                }
                // A null last innings gives no markers.
                val innings = data.innings ?: return "" to ""
                val lastInning = innings[innings.size - 1] ?: return "" to ""
                return if (lastInning.battingTeamId != teamId) "" to "-" else "-" to ""
            }

            // Checks whether teamId's side won the toss; winning and fielding marks the other
            // side, e.g. the left side wins and fields gives ("", "-").
            return if (if (teamId == data.awayTeamId) data.awayTeam?.isTossWinner == true else data.homeTeam?.isTossWinner == true) {
                val isFieldDecision = data.tossDecision?.uppercase()?.contains("FIELD") == true
                if (isFieldDecision) "" to "-" else "-" to ""
            } else {
                val isFieldDecision = data.tossDecision?.uppercase()?.contains("FIELD") == true
                if (isFieldDecision) "-" to "" else "" to "-"
            }
        }


        /**
         * Example: a first name starting with "a" gives "A. " followed by the last name. An
         * unknown id, a null id or an empty list gives "".
         */
        fun getPlayerShortName(
            players: List<ScoreBoardModel.Player?>?,
            playerId: Int?
        ): String {
            if (players.isNullOrEmpty() || playerId == null) return ""

            val name = players.firstNotNullOfOrNull { player ->
                if (player?.id == playerId) {
                    // Shows the first-name initial followed by the last name. An empty first name
                    // gives no initial.
                    val firstNameInitial = player?.firstName?.firstOrNull()?.uppercase()?.let { "$it. " }
                        ?: " "
                    firstNameInitial + (player?.lastName ?: "")
                } else null
            }

            return name ?: ""
        }

        /**
         * Returns the displayName of the first player with that id, or "" when there is none.
         */
        fun getPlayerNameById(
            players: List<ScoreBoardModel.Player?>?,
            playerId: Int?
        ): String {
            if (players.isNullOrEmpty() || playerId == null) return ""

            return players.find { it?.id == playerId }?.displayName
                ?: ""
        }


        /**
         * Returns (left, right) ids. The old card's awayTeamId and homeTeamID hold its left and
         * right ids, so teams stay on the side they were shown before. A true condition puts away
         * on the left. With no old ids, away goes left.
         */
        fun orderTeamIds(
            old: CricShowingData,
            nai: Int,
            nhi: Int,
        ): Pair<Int, Int> {
            return if (
                (old.awayTeamId == 0 && old.homeTeamID == 0) ||
                if (old.homeTeamID == 0) {
                    // Only the old away id is known: away-left unless the old away team is now
                    // the home team, which keeps it on the left.
                    old.awayTeamId != nhi
                } else if (old.awayTeamId == 0) {
                    old.homeTeamID == nhi
                } else {
                    // With both old ids known, away stays left if it was left before, if home was
                    // right before, or if neither team appears on the opposite side. Example: old
                    // (10, 20) with new away 20 and home 10 gives (10, 20).
                    nai == old.awayTeamId || nhi == old.homeTeamID || (nai != old.homeTeamID && nhi != old.awayTeamId)
                }
            ) {
                nai to nhi
            } else {
                nhi to nai
            }
        }


        /**
         * ai is the left id and nai the away id; a mismatch swaps the strings so they line up as
         * left then right.
         */
        fun orderPair(
            ai: Int,
            nai: Int,
            aStr: String,
            hStr: String
        ): Pair<String, String> {
            return if (nai != ai) {
                hStr to aStr
            } else {
                aStr to hStr
            }
        }

        /**
         * Same shape as getRunsPair but with "(overs)" texts and the bat placeholder, each taken
         * from the team's own batting innings.
         */
        fun getOversPair(
            innings: List<ScoreBoardModel.Innings?>?,
            teamId: Int,
            firstBattingTeamId: Int
        ): Pair<String, String> {
            if (innings == null) return Pair("", "")
            
            if (innings.isEmpty()) {
                return if (firstBattingTeamId == teamId) {
                    Pair("(0.0)", R.string.bat.toString())
                } else {
                    Pair(R.string.bat.toString(), "(0.0)")
                }
            }

            val lastInning = innings[innings.size - 1]

            if (innings.size % 2 == 0) { // even number of innings
                val firstInning = innings[innings.size - 2]
                return if (lastInning?.battingTeamId == teamId) {
                    "(${lastInning?.oversBowled ?: 0.0})" to "(${firstInning?.oversBowled ?: 0.0})"
                } else {
                    "(${firstInning?.oversBowled ?: 0.0})" to "(${lastInning?.oversBowled ?: 0.0})"
                }
            }

            // odd number of innings
            val result = if (innings.size == 1) R.string.bat.toString() else "(0.0)"
            return if (lastInning?.battingTeamId == teamId) {
                "(${lastInning?.oversBowled ?: 0.0})" to result
            } else {
                result to "(${lastInning?.oversBowled ?: 0.0})"
            }
        }


        /**
         * Filled only when more than two innings exist: the scores of the first two innings as
         * (teamId's, opponent's), used as the second status line under later innings.
         */
        fun getScorePair(innings: List<ScoreBoardModel.Innings?>?, teamId: Int): Pair<String, String> {
            if ((innings?.size ?: 0) <= 2) return Pair("","")
            
            val firstInning = innings?.get(0)
            val lastInning = innings?.get(1)

            // when(teamId) compares with the batting team of the first innings; any other id,
            // including one not in the match, takes the swapped order.
            val result = when (teamId) {
                firstInning?.battingTeamId -> {
                    val firstScore = "${firstInning?.runsScored ?: 0}/${firstInning?.numberOfWicketsFallen ?: 0}"
                    val lastScore = "${lastInning?.runsScored ?: 0}/${lastInning?.numberOfWicketsFallen ?: 0}"
                    firstScore to lastScore
                }
                else -> {
                    val firstScore = "${lastInning?.runsScored ?: 0}/${lastInning?.numberOfWicketsFallen ?: 0}"
                    val lastScore = "${firstInning?.runsScored ?: 0}/${firstInning?.numberOfWicketsFallen ?: 0}"
                    firstScore to lastScore
                }
            }

            return result
        }
    }

    /**
     * Name, status and overs texts produced by buildShortStats.
     */
    data class ShortStats(
        val name:String = "",
        val status:String = "",
        val overs:String = "",
    )

    /**
     * Fields are var and filled in place by getBatters. The pair it returns can contain the old
     * card's own instances, so changing one changes both cards.
     */
    data class PlayingBatter(
        var id: Int = 0,
        var name: String = "",
        var stats: String = "",
        var onStrike: Boolean = false
    )

}
