/*
 * Describes the JSON body of a live cricket scoreboard response so that Gson can map it onto
 * nested Kotlin objects. The top level holds one `fixture`, a flat `players` list and a
 * `responseError` flag. Inside the fixture hang the two teams, the competition, the venue and a
 * list of innings, and each innings carries its own batsmen, bowlers and partnership. Every field
 * is nullable and only gets a value from a matching JSON key. Public fields are the ones other
 * code can read, while private fields are parsed but can only be reached inside their own class.
 */
package com.zentenix.notchscreenview.liveScore.cric

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class ScoreBoardModel {

    /**
     * Declared `inner`, so each instance holds a reference to an enclosing `ScoreBoardModel`, and
     * creating one by hand needs an outer instance, as in `model.AwayTeam()`. Its fields match
     * `HomeTeam` one for one, so any change to one team shape usually belongs in the other as
     * well.
     */
    inner class AwayTeam {
        @Expose
        @SerializedName("backgroundImageUrl")
        private val backgroundImageUrl: String? = null

        /**
         * Stored as `Float`, so a fractional bonus such as 0.5 parses as it is, whereas an `Int`
         * field would fail on a non-whole number.
         */
        @Expose
        @SerializedName("battingBonus")
        private val battingBonus: Float? = null

        @Expose
        @SerializedName("bowlingBonus")
        private val bowlingBonus: Float? = null

        /**
         * This id is the value that `Fixture.awayTeamId` and `Innings.battingTeamId` carry as
         * plain numbers. Nothing here joins them, so callers compare the ids themselves.
         */
        @Expose
        @SerializedName("id")
        val id: Int? = null

        @Expose
        @SerializedName("isActive")
        private val active: Boolean? = null

        @Expose
        @SerializedName("isHomeTeam")
        private val isHomeTeam: Boolean? = null

        /**
         * Like every `Boolean?` here, it is null when the key is missing, so a check such as
         * `matchWinner == true` treats "absent" and "false" the same way.
         */
        @Expose
        @SerializedName("isMatchWinner")
        val matchWinner: Boolean? = null

        @Expose
        @SerializedName("isTossWinner")
        val tossWinner: Boolean? = null

        @Expose
        @SerializedName("logoUrl")
        val logoUrl: String? = null

        @Expose
        @SerializedName("name")
        val name: String? = null

        /**
         * Public together with `name` and `logoUrl`, so it is one of the few team details readable
         * outside the class. A null short name has to be handled by the caller, for example by
         * falling back to `name`.
         */
        @Expose
        @SerializedName("shortName")
        val shortName: String? = null

        @Expose
        @SerializedName("teamColor")
        private val teamColor: String? = null

        @Expose
        @SerializedName("teambadgeImageUrl")
        private val teambadgeImageUrl: String? = null
    }

    /**
     * One batting entry inside an `Innings.batsmen` list. `playerId` is a bare number that callers
     * can look up in the top-level `players` list by `Player.id`. The dismissal details are
     * private, so outside code can only see runs, balls, minutes and the batting and strike flags.
     */
    inner class Batsman {
        @Expose
        @SerializedName("ballsFaced")
        val ballsFaced: Int? = null

        @Expose
        @SerializedName("battingMinutes")
        val battingMinutes: Int? = null

        @Expose
        @SerializedName("battingOrder")
        private val battingOrder: Int? = null

        @Expose
        @SerializedName("battingStartDay")
        private val battingStartDay: Int? = null

        @Expose
        @SerializedName("bowledByPlayerId")
        private val bowledByPlayerId: Int? = null

        @Expose
        @SerializedName("dismissalText")
        private val dismissalText: String? = null

        @Expose
        @SerializedName("dismissalTypeId")
        private val dismissalTypeId: String? = null

        @Expose
        @SerializedName("dismissedByPlayerId")
        private val dismissedByPlayerId: Int? = null

        @Expose
        @SerializedName("foursScored")
        private val foursScored: Int? = null

        /**
         * `batting` and `onStrike` are separate nullable flags. A scoreboard that wants the
         * striker has to test `onStrike == true` rather than rely on list order.
         */
        @Expose
        @SerializedName("isBatting")
        val batting: Boolean? = null

        @Expose
        @SerializedName("isOnStrike")
        val onStrike: Boolean? = null

        @Expose
        @SerializedName("isOut")
        private val out: Boolean? = null

        @Expose
        @SerializedName("playerId")
        val playerId: Int? = null

        /**
         * Runs and balls are kept as the response gives them. If a strike rate is worked out from
         * them, the usual form is runs × 100 / balls, for example 45 off 30 gives 150.0, and a
         * zero or null `ballsFaced` has to be guarded against before dividing.
         */
        @Expose
        @SerializedName("runsScored")
        val runsScored: Int? = null

        @Expose
        @SerializedName("sixesScored")
        private val sixesScored: Int? = null

        /**
         * Parsed from the response rather than derived from `runsScored` and `ballsFaced`, and
         * private, so it cannot be read from outside this class.
         */
        @Expose
        @SerializedName("strikeRate")
        private val strikeRate: Double? = null
    }

    /**
     * One bowling entry inside an `Innings.bowlers` list. Public fields cover balls, overs, runs,
     * wickets, strike flag and player id. Extras, maidens and economy are parsed but private.
     */
    inner class Bowler {
        @Expose
        @SerializedName("ballsBowled")
        val ballsBowled: Int? = null

        @Expose
        @SerializedName("dotBalls")
        private val dotBalls: Int? = null

        /**
         * Parsed as given and not recomputed. Economy in the usual sense is runs conceded per
         * over, for example 30 runs in 4 overs gives 7.5.
         */
        @Expose
        @SerializedName("economy")
        private val economy: Double? = null

        @Expose
        @SerializedName("isNonStrike")
        private val nonStrike: Boolean? = null

        @Expose
        @SerializedName("isOnStrike")
        val onStrike: Boolean? = null

        @Expose
        @SerializedName("maidensBowled")
        private val maidensBowled: Int? = null

        @Expose
        @SerializedName("noBalls")
        private val noBalls: Int? = null

        @Expose
        @SerializedName("order")
        private val order: Int? = null

        /**
         * Kept as text, so nothing converts it here. If it uses the common overs.balls notation,
         * "3.4" means 3 overs and 4 balls (22 balls), not 3.4 overs, so parsing it as a decimal
         * for arithmetic would give the wrong count.
         */
        @Expose
        @SerializedName("oversBowled")
        val oversBowled: String? = null

        @Expose
        @SerializedName("playerId")
        val playerId: Int? = null

        @Expose
        @SerializedName("runsConceded")
        val runsConceded: Int? = null

        @Expose
        @SerializedName("totalBallsBowled")
        private val totalBallsBowled: Int? = null

        /**
         * Together with `runsConceded` this gives the usual bowling figure. A caller showing
         * "2/30" must handle either value being null.
         */
        @Expose
        @SerializedName("wicketsTaken")
        val wicketsTaken: Int? = null

        @Expose
        @SerializedName("wideBalls")
        private val wideBalls: Int? = null
    }

    /**
     * Competition metadata attached to a fixture. Every field is private, and
     * `Fixture.competition` is private too, so none of this can be read from outside the nested
     * classes as declared.
     */
    inner class Competition {
        @Expose
        @SerializedName("bannerImageUrl")
        private val bannerImageUrl: String? = null

        @Expose
        @SerializedName("drinksNotificationEnabled")
        private val drinksNotificationEnabled: Boolean? = null

        /**
         * Dates are kept as raw strings with no parsing here. Any formatting or time-zone handling
         * has to happen in the code that reads them.
         */
        @Expose
        @SerializedName("endDateTime")
        private val endDateTime: String? = null

        /**
         * Typed as `List<Any>`, so Gson fills it with its generic forms (maps for objects,
         * `Double` for numbers, strings, booleans) instead of typed model objects.
         */
        @Expose
        @SerializedName("formats")
        private val formats: List<Any>? = null

        @Expose
        @SerializedName("id")
        private val id: Int? = null

        @Expose
        @SerializedName("imageUrl")
        private val imageUrl: String? = null

        @Expose
        @SerializedName("isPublished")
        private val isPublished: Boolean? = null

        @Expose
        @SerializedName("isWomensCompetition")
        private val isWomensCompetition: Boolean? = null

        @Expose
        @SerializedName("legacyCompetitionId")
        private val legacyCompetitionId: Int? = null

        @Expose
        @SerializedName("name")
        private val name: String? = null

        @Expose
        @SerializedName("order")
        private val order: Int? = null

        @Expose
        @SerializedName("priority")
        private val priority: String? = null

        @Expose
        @SerializedName("relatedSeriesIds")
        private val relatedSeriesIds: String? = null

        @Expose
        @SerializedName("sitecoreId")
        private val sitecoreId: String? = null

        @Expose
        @SerializedName("startDateTime")
        private val startDateTime: String? = null

        @Expose
        @SerializedName("statisticsProvider")
        private val statisticsProvider: String? = null

        @Expose
        @SerializedName("themeUrl")
        private val themeUrl: String? = null

        @Expose
        @SerializedName("twitterHandle")
        private val twitterHandle: String? = null

        @Expose
        @SerializedName("url")
        private val url: String? = null

        @Expose
        @SerializedName("viewerVerdict")
        private val viewerVerdict: Boolean? = null
    }

    /**
     * The central object of a response: the two teams with their ids, match status flags, result
     * and toss text, and the innings list. The team objects and the id fields come from separate
     * keys, so `awayTeam?.id` and `awayTeamId` are not forced to agree by this code.
     */
    inner class Fixture {
        /**
         * Typed as `AwayTeam` while `homeTeam` uses `HomeTeam`. Code that treats both sides alike
         * has to handle two distinct types even though their fields match.
         */
        @Expose
        @SerializedName("awayTeam")
        val awayTeam: AwayTeam? = null

        @Expose
        @SerializedName("matchDayHomePageImageUrl")
        private val matchDayHomePageImageUrl: String? = null

        /**
         * A plain id beside the full `awayTeam` object. Comparing it with `Innings.battingTeamId`
         * is one way to tell which side an innings belongs to.
         */
        @Expose
        @SerializedName("awayTeamId")
        val awayTeamId: Int? = null

        @Expose
        @SerializedName("moreInfoUrl")
        private val moreInfoUrl: String? = null

        @Expose
        @SerializedName("competition")
        private val competition: Competition? = null

        @Expose
        @SerializedName("name")
        private val name: String? = null

        @Expose
        @SerializedName("competitionId")
        private val competitionId: Int? = null

        /**
         * Public with `matchDay`, so callers can tell single-day from multi-day fixtures. A
         * missing key leaves it null rather than zero.
         */
        @Expose
        @SerializedName("numberOfDays")
        val numberOfDays: Int? = null

        @Expose
        @SerializedName("endDateTime")
        private val endDateTime: String? = null

        @Expose
        @SerializedName("order")
        private val order: Int? = null

        @Expose
        @SerializedName("fanHashTag")
        private val fanHashTag: String? = null

        /**
         * A string like `totalOvers`, and private, so remaining overs are not readable from
         * outside this class.
         */
        @Expose
        @SerializedName("oversRemaining")
        private val oversRemaining: String? = null

        @Expose
        @SerializedName("fanSocialEventId")
        private val fanSocialEventId: String? = null

        @Expose
        @SerializedName("resultText")
        val resultText: String? = null

        @Expose
        @SerializedName("featured")
        private val featured: Boolean? = null

        @Expose
        @SerializedName("resultType")
        val resultType: String? = null

        /**
         * Status is exposed as free text (`gameStatus`) while its id form (`gameStatusId`) is
         * private. Callers matching on status compare strings and must allow for null.
         */
        @Expose
        @SerializedName("gameStatus")
        val gameStatus: String? = null

        @Expose
        @SerializedName("resultTypeId")
        private val resultTypeId: String? = null

        @Expose
        @SerializedName("gameStatusId")
        private val gameStatusId: String? = null

        @Expose
        @SerializedName("gameType")
        val gameType: String? = null

        @Expose
        @SerializedName("socialEventId")
        private val socialEventId: String? = null

        /**
         * `gameTypeId` is an `Int` while `gameStatusId` and `resultTypeId` are strings, so each id
         * has to be compared using its own type.
         */
        @Expose
        @SerializedName("gameTypeId")
        val gameTypeId: Int? = null

        @Expose
        @SerializedName("startDateTime")
        private val startDateTime: String? = null

        @Expose
        @SerializedName("ticketUrl")
        private val ticketUrl: String? = null

        @Expose
        @SerializedName("gamedayStatus")
        private val gamedayStatus: String? = null

        @Expose
        @SerializedName("tossDecision")
        val tossDecision: String? = null

        @Expose
        @SerializedName("homeTeam")
        val homeTeam: HomeTeam? = null

        @Expose
        @SerializedName("tossResult")
        private val tossResult: String? = null

        @Expose
        @SerializedName("homeTeamId")
        val homeTeamId: Int? = null

        /**
         * A string, so a limited-overs total arrives as text and must be parsed before it is
         * compared with an innings' `oversBowled`.
         */
        @Expose
        @SerializedName("totalOvers")
        val totalOvers: String? = null

        @Expose
        @SerializedName("id")
        private val id: Int? = null

        @Expose
        @SerializedName("tuneIn")
        private val tuneIn: Boolean? = null

        /**
         * `completed`, `inProgress` and `live` come from three separate keys. Nothing here keeps
         * them consistent, so a caller picking a display state has to choose an order in which to
         * test them.
         */
        @Expose
        @SerializedName("isCompleted")
        val completed: Boolean? = null

        @Expose
        @SerializedName("twitterHandle")
        private val twitterHandle: String? = null

        @Expose
        @SerializedName("isDuckworthLewis")
        val duckworthLewis: Boolean? = null

        @Expose
        @SerializedName("venue")
        private val venue: Venue? = null

        @Expose
        @SerializedName("isEnableGameday")
        private val enableGameday: Boolean? = null

        @Expose
        @SerializedName("venueId")
        private val venueId: Int? = null

        @Expose
        @SerializedName("isInProgress")
        val inProgress: Boolean? = null

        /**
         * Innings appear in whatever order the JSON array has. `Innings.inningNumber` is the field
         * to sort or pick by when the current innings is needed.
         */
        @Expose
        @SerializedName("innings")
        val innings: List<Innings>? = null

        @Expose
        @SerializedName("isLive")
        val live: Boolean? = null

        /**
         * Like `officials`, an untyped list that Gson fills with generic maps and primitives. It
         * is private, so it cannot be read outside `Fixture`.
         */
        @Expose
        @SerializedName("channels")
        private val channels: List<Any>? = null

        @Expose
        @SerializedName("isPublished")
        private val isPublished: Boolean? = null

        @Expose
        @SerializedName("officials")
        private val officials: List<Any>? = null

        @Expose
        @SerializedName("isVideoReplays")
        private val isVideoReplays: Boolean? = null

        @Expose
        @SerializedName("isWomensMatch")
        private val isWomensMatch: Boolean? = null

        @Expose
        @SerializedName("legacyFixtureId")
        private val legacyFixtureId: Int? = null

        @Expose
        @SerializedName("matchDay")
        val matchDay: Int? = null
    }

    /**
     * Same fields and keys as `AwayTeam`, filled from the fixture's `homeTeam` key. It is also
     * `inner`, so creating one needs an enclosing `ScoreBoardModel`.
     */
    inner class HomeTeam {
        @Expose
        @SerializedName("backgroundImageUrl")
        private val backgroundImageUrl: String? = null

        @Expose
        @SerializedName("battingBonus")
        private val battingBonus: Float? = null

        @Expose
        @SerializedName("bowlingBonus")
        private val bowlingBonus: Float? = null

        @Expose
        @SerializedName("id")
        val id: Int? = null

        @Expose
        @SerializedName("isActive")
        private val active: Boolean? = null

        @Expose
        @SerializedName("isHomeTeam")
        private val isHomeTeam: Boolean? = null

        @Expose
        @SerializedName("isMatchWinner")
        val matchWinner: Boolean? = null

        @Expose
        @SerializedName("isTossWinner")
        val tossWinner: Boolean? = null

        @Expose
        @SerializedName("logoUrl")
        val logoUrl: String? = null

        @Expose
        @SerializedName("name")
        val name: String? = null

        @Expose
        @SerializedName("shortName")
        val shortName: String? = null

        @Expose
        @SerializedName("teamColor")
        private val teamColor: String? = null

        @Expose
        @SerializedName("teambadgeImageUrl")
        private val teambadgeImageUrl: String? = null
    }

    /**
     * One innings of the fixture. Public fields give the batting side, score, wickets, overs, run
     * rates and the batsman and bowler lists. Extras, partnership and declaration flags are parsed
     * but private.
     */
    inner class Innings {
        /**
         * Only the batting side's id is public. The bowling side's id is private, so callers infer
         * it as the fixture team whose id differs from this one.
         */
        @Expose
        @SerializedName("battingTeamId")
        val battingTeamId: Int? = null

        @Expose
        @SerializedName("wickets")
        private val wickets: List<Any>? = null

        @Expose
        @SerializedName("bowlingTeamId")
        private val bowlingTeamId: Int? = null

        @Expose
        @SerializedName("overs")
        private val overs: List<Any>? = null

        @Expose
        @SerializedName("byesRuns")
        private val byesRuns: Int? = null

        /**
         * Parsed rather than computed. Run rate is normally runs per over, for example 150 runs
         * after 20 overs gives 7.5. `oversBowled` is text and may use overs.balls notation, so
         * recomputing it from that field needs a ball count first.
         */
        @Expose
        @SerializedName("currentRunRate")
        val currentRunRate: Double? = null

        @Expose
        @SerializedName("day")
        private val day: Int? = null

        @Expose
        @SerializedName("duckworthLewisOvers")
        private val duckworthLewisOvers: String? = null

        @Expose
        @SerializedName("fixtureId")
        private val fixtureId: Int? = null

        @Expose
        @SerializedName("id")
        private val id: Int? = null

        @Expose
        @SerializedName("inningNumber")
        val inningNumber: Int? = null

        @Expose
        @SerializedName("isDeclared")
        private val isDeclared: Boolean? = null

        @Expose
        @SerializedName("isFollowOn")
        private val isFollowOn: Boolean? = null

        @Expose
        @SerializedName("isForfeited")
        private val isForfeited: Boolean? = null

        @Expose
        @SerializedName("legByesRuns")
        private val legByesRuns: Int? = null

        @Expose
        @SerializedName("noBalls")
        private val noBalls: Int? = null

        /**
         * Together with `runsScored` this forms the usual "runs/wickets" score, for example 150
         * and 4 shown as 150/4. Both can be null.
         */
        @Expose
        @SerializedName("numberOfWicketsFallen")
        val numberOfWicketsFallen: Int? = null

        @Expose
        @SerializedName("overnightRuns")
        private val overnightRuns: Int? = null

        @Expose
        @SerializedName("overnightWickets")
        private val overnightWickets: Int? = null

        /**
         * Text, like `Bowler.oversBowled`. If written as overs.balls, "19.5" is 19 overs and 5
         * balls, one ball short of 20.
         */
        @Expose
        @SerializedName("oversBowled")
        val oversBowled: String? = null

        @Expose
        @SerializedName("partnership")
        private val partnership: Partnership? = null

        @Expose
        @SerializedName("penalties")
        private val penalties: Int? = null

        /**
         * Null when the key is absent, which callers should not treat as a rate of zero.
         */
        @Expose
        @SerializedName("requiredRunRate")
        val requiredRunRate: Double? = null

        @Expose
        @SerializedName("runsScored")
        val runsScored: Int? = null

        @Expose
        @SerializedName("totalExtras")
        private val totalExtras: Int? = null

        @Expose
        @SerializedName("wideBalls")
        private val wideBalls: Int? = null

        /**
         * May be null or empty. Each `Batsman` holds only ids and figures, so names come from
         * matching `playerId` against the top-level `players`.
         */
        @Expose
        @SerializedName("batsmen")
        val batsmen: List<Batsman>? = null

        @Expose
        @SerializedName("bowlers")
        val bowlers: List<Bowler>? = null
    }

    /**
     * Current partnership figures for two batsmen, split into first-player and second-player
     * fields plus totals. Every field is private and `Innings.partnership` is private, so these
     * values are parsed but not reachable from outside.
     */
    inner class Partnership {
        @Expose
        @SerializedName("firstPlayerBallsFaced")
        private val firstPlayerBallsFaced: Int? = null

        @Expose
        @SerializedName("firstPlayerId")
        private val firstPlayerId: Int? = null

        @Expose
        @SerializedName("firstPlayerIsOnStrike")
        private val firstPlayerIsOnStrike: Boolean? = null

        @Expose
        @SerializedName("firstPlayerRunsScored")
        private val firstPlayerRunsScored: Int? = null

        @Expose
        @SerializedName("isCurrent")
        private val isCurrent: Boolean? = null

        @Expose
        @SerializedName("runrate")
        private val runrate: Double? = null

        @Expose
        @SerializedName("secondPlayerBallsFaced")
        private val secondPlayerBallsFaced: Int? = null

        @Expose
        @SerializedName("secondPlayerId")
        private val secondPlayerId: Int? = null

        @Expose
        @SerializedName("secondPlayerIsOnStrike")
        private val secondPlayerIsOnStrike: Boolean? = null

        @Expose
        @SerializedName("secondPlayerRunsScored")
        private val secondPlayerRunsScored: Int? = null

        @Expose
        @SerializedName("totalBallsFaced")
        private val totalBallsFaced: Int? = null

        @Expose
        @SerializedName("totalRunsScored")
        private val totalRunsScored: Int? = null
    }

    /**
     * A player profile from the top-level `players` list. Public fields are `id`, `teamId` and the
     * name fields. `id` is what `Batsman.playerId` and `Bowler.playerId` hold as plain numbers.
     */
    inner class Player {
        @Expose
        @SerializedName("battingHand")
        private val battingHand: String? = null

        @Expose
        @SerializedName("order")
        private val order: Int? = null

        @Expose
        @SerializedName("battingHandId")
        private val battingHandId: String? = null

        /**
         * An untyped list, so its entries arrive as Gson's generic maps and primitives rather than
         * typed details.
         */
        @Expose
        @SerializedName("playerDetails")
        private val playerDetails: List<Any>? = null

        @Expose
        @SerializedName("bio")
        private val bio: String? = null

        @Expose
        @SerializedName("sitecoreShortGUID")
        private val sitecoreShortGUID: String? = null

        @Expose
        @SerializedName("birthPlace")
        private val birthPlace: String? = null

        /**
         * Lets callers split the flat `players` list by side, comparing it with
         * `homeTeamId`/`awayTeamId` or the team objects' `id`.
         */
        @Expose
        @SerializedName("teamId")
        val teamId: Int? = null

        @Expose
        @SerializedName("bowlingHand")
        private val bowlingHand: String? = null

        @Expose
        @SerializedName("type")
        private val type: String? = null

        @Expose
        @SerializedName("bowlingHandId")
        private val bowlingHandId: String? = null

        @Expose
        @SerializedName("bowlingType")
        private val bowlingType: String? = null

        @Expose
        @SerializedName("bowlingTypeId")
        private val bowlingTypeId: String? = null

        @Expose
        @SerializedName("didyouKnow")
        private val didyouKnow: String? = null

        /**
         * `displayName`, `firstName` and `lastName` are public and each may be null. A label built
         * from them needs a fallback order, for example `displayName` first.
         */
        @Expose
        @SerializedName("displayName")
        val displayName: String? = null

        @Expose
        @SerializedName("dob")
        private val dob: String? = null

        @Expose
        @SerializedName("firstName")
        val firstName: String? = null

        @Expose
        @SerializedName("height")
        private val height: String? = null

        @Expose
        @SerializedName("id")
        val id: Int? = null

        @Expose
        @SerializedName("imageUrl")
        private val imageUrl: String? = null

        @Expose
        @SerializedName("initials")
        private val initials: String? = null

        @Expose
        @SerializedName("isActive")
        private val active: Boolean? = null

        @Expose
        @SerializedName("isCaptain")
        private val isCaptain: Boolean? = null

        @Expose
        @SerializedName("isManOfTheMatch")
        private val isManOfTheMatch: Boolean? = null

        @Expose
        @SerializedName("isManOfTheSeries")
        private val isManOfTheSeries: Boolean? = null

        @Expose
        @SerializedName("isTwelthMan")
        private val isTwelthMan: Boolean? = null

        @Expose
        @SerializedName("isWicketKeeper")
        private val isWicketKeeper: Boolean? = null

        @Expose
        @SerializedName("lastName")
        val lastName: String? = null

        @Expose
        @SerializedName("manOfTheMatchOrder")
        private val manOfTheMatchOrder: Int? = null

        @Expose
        @SerializedName("manOfTheSeriesOrder")
        private val manOfTheSeriesOrder: Int? = null

        @Expose
        @SerializedName("middleName")
        private val middleName: String? = null
    }

    /**
     * Venue details for the fixture. All fields are private and `Fixture.venue` is private as
     * well.
     */
    inner class Venue {
        @Expose
        @SerializedName("city")
        private val city: String? = null

        @Expose
        @SerializedName("id")
        private val id: Int? = null

        @Expose
        @SerializedName("imageUrl")
        private val imageUrl: String? = null

        /**
         * Coordinates are kept as strings, so any map use would have to parse them, and they may
         * be null or not numeric.
         */
        @Expose
        @SerializedName("latitude")
        private val latitude: String? = null

        @Expose
        @SerializedName("longitude")
        private val longitude: String? = null

        @Expose
        @SerializedName("name")
        private val name: String? = null

        @Expose
        @SerializedName("phoneNumber")
        private val phoneNumber: String? = null
    }

    /**
     * The main payload. It is null when the JSON has no `fixture` key, for example when
     * `responseError` is set, so readers should check it before using it.
     */
    @Expose
    @SerializedName("fixture")
    var fixture: Fixture? = null

    /**
     * A flat list with no grouping by team or innings. Lookups by `Player.id` scan this list
     * unless the caller builds its own map.
     */
    @Expose
    @SerializedName("players")
    var players: List<Player>? = null

    /**
     * A flag from the response body, separate from any HTTP status. Null when absent, so
     * `responseError == true` is the test that only matches an explicit error.
     */
    @Expose
    @SerializedName("responseError")
    var responseError: Boolean? = null
}
