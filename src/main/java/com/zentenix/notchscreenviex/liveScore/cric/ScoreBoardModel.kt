/*
 * Holds one scoreboard response as plain mutable objects that Gson fills from JSON: a top-level
 * ScoreBoardModel carrying a fixture, an error flag and a roster of players. The fixture nests its
 * competition, venue, home and away teams and a list of innings, and each innings nests a
 * partnership plus lists of batting and bowling entries. No method here reads, checks or computes
 * anything, and every field starts null and stays null unless its JSON key is present with a
 * non-null value, so callers must null-check at each level. Players, teams and stats are tied
 * together only by integer ids, so any join between them is done by the reading code.
 */
package com.zentenix.notchscreenviex.liveScore.cric

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Keep stops R8 or ProGuard from removing or renaming this class during shrinking; the JSON keys
 * themselves are fixed by the SerializedName values, not by the property names.
 */
@Keep
class ScoreBoardModel {
    /**
     * Each property pairs SerializedName, which names the JSON key, with Expose, which only has an
     * effect when the Gson instance is built with excludeFieldsWithoutExposeAnnotation; without
     * that setting Gson maps these fields by their SerializedName anyway.
     */
    @SerializedName("fixture")
    @Expose
    var fixture: Fixture? = null

    /**
     * Boolean? has three states: true, false, or null when the key is absent. A test like
     * responseError == true treats the absent case the same as false.
     */
    @SerializedName("responseError")
    @Expose
    var responseError: Boolean? = null

    /**
     * Roster for the match. Entries are linked to batting, bowling and partnership data only by
     * matching Player.id against the playerId-style fields further down.
     */
    @SerializedName("players")
    @Expose
    var players: List<Player>? = null

    /**
     * Declared inner, so each instance belongs to an enclosing ScoreBoardModel, and one built by
     * hand needs an outer instance, as in model.Fixture(). Holds the match header together with
     * the nested competition, venue, teams and innings.
     */
    inner class Fixture {
        @SerializedName("moreInfoUrl")
        @Expose
        var moreInfoUrl: String? = null

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("competition")
        @Expose
        var competition: Competition? = null

        /**
         * Duplicates competition?.id; both are read separately from the JSON and nothing here
         * keeps them equal.
         */
        @SerializedName("competitionId")
        @Expose
        var competitionId: Int? = null

        @SerializedName("legacyFixtureId")
        @Expose
        var legacyFixtureId: Int? = null

        /**
         * Kept as raw text with no date parsing, so format handling and time-zone conversion fall
         * to the caller; the same holds for endDateTime.
         */
        @SerializedName("startDateTime")
        @Expose
        var startDateTime: String? = null

        @SerializedName("endDateTime")
        @Expose
        var endDateTime: String? = null

        @SerializedName("gamedayStatus")
        @Expose
        var gamedayStatus: String? = null

        @SerializedName("gameStatus")
        @Expose
        var gameStatus: String? = null

        @SerializedName("oversRemaining")
        @Expose
        var oversRemaining: String? = null

        @SerializedName("resultText")
        @Expose
        var resultText: String? = null

        @SerializedName("resultType")
        @Expose
        var resultType: String? = null

        @SerializedName("isDuckworthLewis")
        @Expose
        var isDuckworthLewis: Boolean? = null

        @SerializedName("numberOfDays")
        @Expose
        var numberOfDays: Int? = null

        @SerializedName("totalOvers")
        @Expose
        var totalOvers: String? = null

        @SerializedName("gameTypeId")
        @Expose
        var gameTypeId: Int? = null

        @SerializedName("gameType")
        @Expose
        var gameType: String? = null

        @SerializedName("isEnableGameday")
        @Expose
        var isEnableGameday: Boolean? = null

        @SerializedName("isInProgress")
        @Expose
        var isInProgress: Boolean? = null

        @SerializedName("matchDay")
        @Expose
        var matchDay: Int? = null

        @SerializedName("isLive")
        @Expose
        var isLive: Boolean? = null

        @SerializedName("isCompleted")
        @Expose
        var isCompleted: Boolean? = null

        @SerializedName("fanSocialEventId")
        @Expose
        var fanSocialEventId: String? = null

        @SerializedName("isWomensMatch")
        @Expose
        var isWomensMatch: Boolean? = null

        /**
         * Innings keep the order of the JSON array, since no sort is applied; inningNumber carries
         * each entry's own position if the array order cannot be relied on.
         */
        @SerializedName("innings")
        @Expose
        var innings: List<Innings>? = null

        @SerializedName("resultTypeId")
        @Expose
        var resultTypeId: String? = null

        @SerializedName("gameStatusId")
        @Expose
        var gameStatusId: String? = null

        @SerializedName("ticketUrl")
        @Expose
        var ticketUrl: String? = null

        @SerializedName("tuneIn")
        @Expose
        var tuneIn: Boolean? = null

        @SerializedName("isPublished")
        @Expose
        var isPublished: Boolean? = null

        @SerializedName("order")
        @Expose
        var order: Int? = null

        @SerializedName("isVideoReplays")
        @Expose
        var isVideoReplays: Boolean? = null

        /**
         * With an element type of Any?, Gson builds generic values: JSON objects become
         * LinkedTreeMap instances, arrays become lists and every number becomes a Double, so 3
         * reads back as 3.0. channels below behaves the same way.
         */
        @SerializedName("officials")
        @Expose
        var officials: List<Any?>? = null

        @SerializedName("tossDecision")
        @Expose
        var tossDecision: String? = null

        @SerializedName("tossResult")
        @Expose
        var tossResult: String? = null

        /**
         * Duplicates awayTeam?.id, in the same way that homeTeamId duplicates homeTeam?.id; the
         * pairs are filled independently.
         */
        @SerializedName("awayTeamId")
        @Expose
        var awayTeamId: Int? = null

        @SerializedName("matchDayHomePageImageUrl")
        @Expose
        var matchDayHomePageImageUrl: String? = null

        /**
         * AwayTeam and HomeTeam declare identical fields but are distinct types, so code that
         * handles either team needs two paths or a mapping step. Their isHomeTeam flag comes from
         * the data, not from which slot holds the object.
         */
        @SerializedName("awayTeam")
        @Expose
        var awayTeam: AwayTeam? = null

        @SerializedName("homeTeamId")
        @Expose
        var homeTeamId: Int? = null

        @SerializedName("homeTeam")
        @Expose
        var homeTeam: HomeTeam? = null

        @SerializedName("venueId")
        @Expose
        var venueId: Int? = null

        @SerializedName("venue")
        @Expose
        var venue: Venue? = null

        @SerializedName("socialEventId")
        @Expose
        var socialEventId: String? = null

        @SerializedName("channels")
        @Expose
        var channels: List<Any?>? = null

        @SerializedName("featured")
        @Expose
        var featured: Boolean? = null

        @SerializedName("fanHashTag")
        @Expose
        var fanHashTag: String? = null

        @SerializedName("twitterHandle")
        @Expose
        var twitterHandle: String? = null
    }

    /**
     * Competition the fixture belongs to, reached through Fixture.competition; it holds no link
     * back to its fixtures.
     */
    inner class Competition {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("legacyCompetitionId")
        @Expose
        var legacyCompetitionId: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("startDateTime")
        @Expose
        var startDateTime: String? = null

        @SerializedName("endDateTime")
        @Expose
        var endDateTime: String? = null

        /**
         * priority is text, so ordering competitions by it compares strings unless the caller
         * converts it first; the numeric order field is an Int.
         */
        @SerializedName("priority")
        @Expose
        var priority: String? = null

        @SerializedName("twitterHandle")
        @Expose
        var twitterHandle: String? = null

        @SerializedName("statisticsProvider")
        @Expose
        var statisticsProvider: String? = null

        @SerializedName("isPublished")
        @Expose
        var isPublished: Boolean? = null

        @SerializedName("viewerVerdict")
        @Expose
        var viewerVerdict: Boolean? = null

        @SerializedName("url")
        @Expose
        var url: String? = null

        @SerializedName("themeUrl")
        @Expose
        var themeUrl: String? = null

        @SerializedName("imageUrl")
        @Expose
        var imageUrl: String? = null

        @SerializedName("order")
        @Expose
        var order: Int? = null

        /**
         * A single String rather than a list, so separating any ids it contains is left to the
         * reader.
         */
        @SerializedName("relatedSeriesIds")
        @Expose
        var relatedSeriesIds: String? = null

        @SerializedName("drinksNotificationEnabled")
        @Expose
        var drinksNotificationEnabled: Boolean? = null

        @SerializedName("isWomensCompetition")
        @Expose
        var isWomensCompetition: Boolean? = null

        @SerializedName("sitecoreId")
        @Expose
        var sitecoreId: String? = null

        @SerializedName("bannerImageUrl")
        @Expose
        var bannerImageUrl: String? = null

        /**
         * Elements are generic Gson values, as with the other Any? lists: maps, lists, strings,
         * booleans or Doubles.
         */
        @SerializedName("formats")
        @Expose
        var formats: List<Any?>? = null
    }

    /**
     * Ground where the fixture is played, referenced both by this object and by Fixture.venueId.
     */
    inner class Venue {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("city")
        @Expose
        var city: String? = null

        @SerializedName("imageUrl")
        @Expose
        var imageUrl: String? = null

        @SerializedName("latitude")
        @Expose
        var latitude: String? = null

        @SerializedName("longitude")
        @Expose
        var longitude: String? = null

        @SerializedName("phoneNumber")
        @Expose
        var phoneNumber: String? = null
    }

    /**
     * One innings of the fixture. battingTeamId and bowlingTeamId are team ids to compare with
     * Fixture.homeTeamId and awayTeamId, and runsScored with numberOfWicketsFallen gives the score
     * line, e.g. 187 and 5 displayed as 187/5.
     */
    inner class Innings {
        @SerializedName("fixtureId")
        @Expose
        var fixtureId: Int? = null

        @SerializedName("battingTeamId")
        @Expose
        var battingTeamId: Int? = null

        @SerializedName("inningNumber")
        @Expose
        var inningNumber: Int? = null

        @SerializedName("duckworthLewisOvers")
        @Expose
        var duckworthLewisOvers: String? = null

        @SerializedName("runsScored")
        @Expose
        var runsScored: Int? = null

        @SerializedName("numberOfWicketsFallen")
        @Expose
        var numberOfWicketsFallen: Int? = null

        @SerializedName("oversBowled")
        @Expose
        var oversBowled: String? = null

        /**
         * Rates are Double, so a JSON 8 is read as 8.0; rounding for display is up to the caller,
         * and a missing rate stays null rather than zero.
         */
        @SerializedName("currentRunRate")
        @Expose
        var currentRunRate: Double? = null

        @SerializedName("requiredRunRate")
        @Expose
        var requiredRunRate: Double? = null

        @SerializedName("isDeclared")
        @Expose
        var isDeclared: Boolean? = null

        @SerializedName("isForfeited")
        @Expose
        var isForfeited: Boolean? = null

        @SerializedName("isFollowOn")
        @Expose
        var isFollowOn: Boolean? = null

        @SerializedName("day")
        @Expose
        var day: Int? = null

        @SerializedName("overnightWickets")
        @Expose
        var overnightWickets: Int? = null

        @SerializedName("overnightRuns")
        @Expose
        var overnightRuns: Int? = null

        @SerializedName("id")
        @Expose
        var id: Int? = null

        /**
         * A single partnership object per innings, not a list; its isCurrent flag is the only
         * marker of whether it is still running.
         */
        @SerializedName("partnership")
        @Expose
        var partnership: Partnership? = null

        @SerializedName("batsmen")
        @Expose
        var batsmen: List<BatsmanStats>? = null

        @SerializedName("bowlers")
        @Expose
        var bowlers: List<BowlerStats>? = null

        /**
         * Wicket and over entries are untyped, so each element arrives as a map of JSON keys to
         * generic values and numbers inside come back as Double.
         */
        @SerializedName("wickets")
        @Expose
        var wickets: List<Any?>? = null

        @SerializedName("overs")
        @Expose
        var overs: List<Any?>? = null

        @SerializedName("bowlingTeamId")
        @Expose
        var bowlingTeamId: Int? = null

        @SerializedName("byesRuns")
        @Expose
        var byesRuns: Int? = null

        @SerializedName("legByesRuns")
        @Expose
        var legByesRuns: Int? = null

        @SerializedName("wideBalls")
        @Expose
        var wideBalls: Int? = null

        @SerializedName("noBalls")
        @Expose
        var noBalls: Int? = null

        @SerializedName("penalties")
        @Expose
        var penalties: Int? = null

        /**
         * Supplied as its own value; nothing here checks it against the separate extras, where
         * byes 2, leg byes 1, wides 3, no-balls 1 and penalties 0 would sum to 7.
         */
        @SerializedName("totalExtras")
        @Expose
        var totalExtras: Int? = null
    }

    /**
     * One batting entry from Innings.batsmen. playerId, dismissedByPlayerId and bowledByPlayerId
     * are resolved against ScoreBoardModel.players by Player.id.
     */
    inner class BatsmanStats {
        @SerializedName("playerId")
        @Expose
        var playerId: Int? = null

        @SerializedName("battingOrder")
        @Expose
        var battingOrder: Int? = null

        @SerializedName("battingStartDay")
        @Expose
        var battingStartDay: Int? = null

        @SerializedName("dismissedByPlayerId")
        @Expose
        var dismissedByPlayerId: Int? = null

        @SerializedName("dismissalTypeId")
        @Expose
        var dismissalTypeId: String? = null

        @SerializedName("dismissalText")
        @Expose
        var dismissalText: String? = null

        /**
         * isOnStrike, isOut and isBatting are independent flags read straight from the JSON; the
         * model enforces no combination of them, and each is null when absent.
         */
        @SerializedName("isOnStrike")
        @Expose
        var isOnStrike: Boolean? = null

        @SerializedName("isOut")
        @Expose
        var isOut: Boolean? = null

        @SerializedName("isBatting")
        @Expose
        var isBatting: Boolean? = null

        @SerializedName("runsScored")
        @Expose
        var runsScored: Int? = null

        @SerializedName("ballsFaced")
        @Expose
        var ballsFaced: Int? = null

        @SerializedName("battingMinutes")
        @Expose
        var battingMinutes: Int? = null

        @SerializedName("foursScored")
        @Expose
        var foursScored: Int? = null

        @SerializedName("sixesScored")
        @Expose
        var sixesScored: Int? = null

        /**
         * Taken from the JSON, not derived from runsScored and ballsFaced; by the usual runs times
         * 100 over balls, 45 runs off 30 balls gives 150.0.
         */
        @SerializedName("strikeRate")
        @Expose
        var strikeRate: Double? = null

        @SerializedName("bowledByPlayerId")
        @Expose
        var bowledByPlayerId: Int? = null
    }

    /**
     * One bowling entry from Innings.bowlers, joined to a player through playerId.
     */
    inner class BowlerStats {
        @SerializedName("playerId")
        @Expose
        var playerId: Int? = null

        @SerializedName("order")
        @Expose
        var order: Int? = null

        @SerializedName("maidensBowled")
        @Expose
        var maidensBowled: Int? = null

        @SerializedName("dotBalls")
        @Expose
        var dotBalls: Int? = null

        /**
         * The overs figure is text while ballsBowled and totalBallsBowled are Ints, and nothing
         * here reconciles the three.
         */
        @SerializedName("oversBowled")
        @Expose
        var oversBowled: String? = null

        @SerializedName("ballsBowled")
        @Expose
        var ballsBowled: Int? = null

        @SerializedName("runsConceded")
        @Expose
        var runsConceded: Int? = null

        @SerializedName("wicketsTaken")
        @Expose
        var wicketsTaken: Int? = null

        @SerializedName("economy")
        @Expose
        var economy: Double? = null

        @SerializedName("noBalls")
        @Expose
        var noBalls: Int? = null

        @SerializedName("wideBalls")
        @Expose
        var wideBalls: Int? = null

        /**
         * Strike flags on a bowler entry are read as given; the model attaches no rule to them.
         */
        @SerializedName("isOnStrike")
        @Expose
        var isOnStrike: Boolean? = null

        @SerializedName("isNonStrike")
        @Expose
        var isNonStrike: Boolean? = null

        @SerializedName("totalBallsBowled")
        @Expose
        var totalBallsBowled: Int? = null
    }

    /**
     * Current or last pairing at the crease for an innings. The first and second fields come in
     * matching sets of id, runs, balls and strike flag, and the totals are supplied separately
     * rather than summed here.
     */
    inner class Partnership {
        @SerializedName("firstPlayerId")
        @Expose
        var firstPlayerId: Int? = null

        @SerializedName("secondPlayerId")
        @Expose
        var secondPlayerId: Int? = null

        @SerializedName("totalRunsScored")
        @Expose
        var totalRunsScored: Int? = null

        @SerializedName("totalBallsFaced")
        @Expose
        var totalBallsFaced: Int? = null

        /**
         * Double read directly from the JSON; with 42 runs from 28 balls the figure is whatever
         * the source sends, since no calculation is done here.
         */
        @SerializedName("runrate")
        @Expose
        var runrate: Double? = null

        @SerializedName("isCurrent")
        @Expose
        var isCurrent: Boolean? = null

        @SerializedName("firstPlayerRunsScored")
        @Expose
        var firstPlayerRunsScored: Int? = null

        @SerializedName("firstPlayerBallsFaced")
        @Expose
        var firstPlayerBallsFaced: Int? = null

        @SerializedName("firstPlayerIsOnStrike")
        @Expose
        var firstPlayerIsOnStrike: Boolean? = null

        @SerializedName("secondPlayerRunsScored")
        @Expose
        var secondPlayerRunsScored: Int? = null

        @SerializedName("secondPlayerBallsFaced")
        @Expose
        var secondPlayerBallsFaced: Int? = null

        @SerializedName("secondPlayerIsOnStrike")
        @Expose
        var secondPlayerIsOnStrike: Boolean? = null
    }

    /**
     * Away side of the fixture, with the same field set as HomeTeam.
     */
    inner class AwayTeam {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("shortName")
        @Expose
        var shortName: String? = null

        @SerializedName("logoUrl")
        @Expose
        var logoUrl: String? = null

        @SerializedName("isTossWinner")
        @Expose
        var isTossWinner: Boolean? = null

        @SerializedName("isMatchWinner")
        @Expose
        var isMatchWinner: Boolean? = null

        @SerializedName("isActive")
        @Expose
        var isActive: Boolean? = null

        @SerializedName("isHomeTeam")
        @Expose
        var isHomeTeam: Boolean? = null

        @SerializedName("backgroundImageUrl")
        @Expose
        var backgroundImageUrl: String? = null

        @SerializedName("teambadgeImageUrl")
        @Expose
        var teambadgeImageUrl: String? = null

        /**
         * JSON numbers are narrowed to Float, so a value such as 0.5 becomes 0.5f, and one without
         * an exact float representation loses precision.
         */
        @SerializedName("battingBonus")
        @Expose
        var battingBonus: Float? = null

        @SerializedName("bowlingBonus")
        @Expose
        var bowlingBonus: Float? = null

        @SerializedName("teamColor")
        @Expose
        var teamColor: String? = null
    }

    /**
     * Home side of the fixture, with fields identical to AwayTeam, kept as a separate type.
     */
    inner class HomeTeam {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("shortName")
        @Expose
        var shortName: String? = null

        @SerializedName("logoUrl")
        @Expose
        var logoUrl: String? = null

        @SerializedName("isTossWinner")
        @Expose
        var isTossWinner: Boolean? = null

        @SerializedName("isMatchWinner")
        @Expose
        var isMatchWinner: Boolean? = null

        @SerializedName("isActive")
        @Expose
        var isActive: Boolean? = null

        @SerializedName("isHomeTeam")
        @Expose
        var isHomeTeam: Boolean? = null

        @SerializedName("backgroundImageUrl")
        @Expose
        var backgroundImageUrl: String? = null

        @SerializedName("teambadgeImageUrl")
        @Expose
        var teambadgeImageUrl: String? = null

        @SerializedName("battingBonus")
        @Expose
        var battingBonus: Float? = null

        @SerializedName("bowlingBonus")
        @Expose
        var bowlingBonus: Float? = null

        @SerializedName("teamColor")
        @Expose
        var teamColor: String? = null
    }

    /**
     * One entry in the match roster. teamId links it to Fixture.homeTeamId or awayTeamId, and id
     * is the key that the stats classes refer to.
     */
    inner class Player {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("isActive")
        @Expose
        var isActive: Boolean? = null

        @SerializedName("order")
        @Expose
        var order: Int? = null

        @SerializedName("type")
        @Expose
        var type: String? = null

        @SerializedName("initials")
        @Expose
        var initials: String? = null

        @SerializedName("isCaptain")
        @Expose
        var isCaptain: Boolean? = null

        @SerializedName("isWicketKeeper")
        @Expose
        var isWicketKeeper: Boolean? = null

        @SerializedName("isTwelthMan")
        @Expose
        var isTwelthMan: Boolean? = null

        @SerializedName("teamId")
        @Expose
        var teamId: Int? = null

        @SerializedName("displayName")
        @Expose
        var displayName: String? = null

        @SerializedName("firstName")
        @Expose
        var firstName: String? = null

        @SerializedName("middleName")
        @Expose
        var middleName: String? = null

        @SerializedName("lastName")
        @Expose
        var lastName: String? = null

        /**
         * Ordering values sit beside the isManOfTheMatch and isManOfTheSeries flags further down,
         * and both come from the JSON without any check that they agree.
         */
        @SerializedName("manOfTheMatchOrder")
        @Expose
        var manOfTheMatchOrder: Int? = null

        @SerializedName("manOfTheSeriesOrder")
        @Expose
        var manOfTheSeriesOrder: Int? = null

        @SerializedName("imageUrl")
        @Expose
        var imageUrl: String? = null

        /**
         * Type and hand ids are Strings here, unlike the Int ids elsewhere, so comparing them with
         * numeric ids needs a conversion.
         */
        @SerializedName("bowlingTypeId")
        @Expose
        var bowlingTypeId: String? = null

        @SerializedName("bowlingHandId")
        @Expose
        var bowlingHandId: String? = null

        @SerializedName("dob")
        @Expose
        var dob: String? = null

        @SerializedName("birthPlace")
        @Expose
        var birthPlace: String? = null

        @SerializedName("height")
        @Expose
        var height: String? = null

        @SerializedName("bio")
        @Expose
        var bio: String? = null

        @SerializedName("didyouKnow")
        @Expose
        var didyouKnow: String? = null

        @SerializedName("sitecoreShortGUID")
        @Expose
        var sitecoreShortGUID: String? = null

        @SerializedName("battingHand")
        @Expose
        var battingHand: String? = null

        @SerializedName("battingHandId")
        @Expose
        var battingHandId: String? = null

        @SerializedName("bowlingHand")
        @Expose
        var bowlingHand: String? = null

        @SerializedName("bowlingType")
        @Expose
        var bowlingType: String? = null

        @SerializedName("isManOfTheMatch")
        @Expose
        var isManOfTheMatch: Boolean? = null

        @SerializedName("isManOfTheSeries")
        @Expose
        var isManOfTheSeries: Boolean? = null

        /**
         * Declared with non-null Any elements, but Gson fills lists by reflection without applying
         * Kotlin null checks, so a JSON null inside the array still ends up as a null element.
         */
        @SerializedName("playerDetails")
        @Expose
        var playerDetails: List<Any>? = null
    }
}
