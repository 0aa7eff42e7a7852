/*
 * Describes the JSON shape of the fixtures response that completedFixture() returns: three fixture
 * lists and an error flag, with inner classes for teams, competition, innings and venue. Gson maps
 * each JSON key named in @SerializedName onto its field, so Kotlin property names can change
 * freely but each key must match the server's spelling and case exactly. Every field is nullable
 * and starts as null, and it stays null whenever its key is absent or its value is JSON null, so
 * every read needs a null check. Fixtures nest their teams, competition, innings and venue, so a
 * caller walks from a list entry down to, for example, innings runs or a team's shortName.
 */
package com.zentenix.notchscreenviex.liveScore.cric

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class RecentMatchModel {
    /**
     * Typed as List<Any>, so Gson builds each element generically: JSON objects become
     * LinkedTreeMap instances and numbers become Double, not model objects; an absent key leaves
     * the list null rather than empty.
     */
    @SerializedName("CompletedFixtures")
    @Expose
    var completedFixtures: List<Any>? = null

    /**
     * Each element is parsed into InProgressFixture; an empty JSON array gives an empty list,
     * while a missing key or null leaves the field null, so callers must handle both cases.
     */
    @SerializedName("InProgressFixtures")
    @Expose
    var inProgressFixtures: List<InProgressFixture>? = null

    /**
     * Gson's Boolean adapter also accepts a JSON string, reading only a case-insensitive "true" as
     * true and any other text as false; a missing key leaves null, which is distinct from false.
     */
    @SerializedName("ResponseError")
    @Expose
    var responseError: Boolean? = null

    /**
     * Parsed into UpcomingFixture, which shares the team, competition and venue types with
     * in-progress fixtures but leaves a different set of fields public.
     */
    @SerializedName("UpcomingFixtures")
    @Expose
    var upcomingFixtures: List<UpcomingFixture>? = null

    /**
     * Same fields and keys as HomeTeam but a separate type, so a change to one team's JSON mapping
     * must be repeated in the other to keep both sides parsed alike.
     */
    inner class AwayTeam {
        /**
         * Gson writes private fields by reflection just like public ones, so making a field
         * private only hides it from Kotlin callers; it is still parsed from the response.
         */
        @SerializedName("BackgroundImageUrl")
        @Expose
        private var backgroundImageUrl: String? = null

        /**
         * Float keeps about seven significant digits, so a JSON value with more is rounded on
         * parse, and a non-numeric value makes Gson throw, failing the whole response.
         */
        @SerializedName("BattingBonus")
        @Expose
        private var battingBonus: Float? = null

        @SerializedName("BowlingBonus")
        @Expose
        private var bowlingBonus: Float? = null

        @SerializedName("FixtureId")
        @Expose
        private var fixtureId: Int? = null

        /**
         * The Int adapter accepts a JSON number or a quoted numeric string such as "42"; a value
         * with a fractional part such as 42.5, or one beyond Int range, makes Gson throw rather
         * than truncate.
         */
        @SerializedName("Id")
        @Expose
        var id: Int? = null

        @SerializedName("IsActive")
        @Expose
        private var isActive: Boolean? = null

        @SerializedName("IsHomeTeam")
        @Expose
        private var isHomeTeam: Boolean? = null

        @SerializedName("IsMatchWinner")
        @Expose
        private var isMatchWinner: Boolean? = null

        /**
         * A nullable Boolean has three states: true, false, or null when the key is missing, so a
         * check like == true treats a missing value as not the toss winner.
         */
        @SerializedName("IsTossWinner")
        @Expose
        var isTossWinner: Boolean? = null

        @SerializedName("LogoUrl")
        @Expose
        var logoUrl: String? = null

        @SerializedName("Name")
        @Expose
        var name: String? = null

        @SerializedName("ShortName")
        @Expose
        var shortName: String? = null

        @SerializedName("TeamColor")
        @Expose
        private var teamColor: String? = null

        @SerializedName("TeambadgeImageUrl")
        @Expose
        private var teambadgeImageUrl: String? = null
    }

    /**
     * Only name is public; every other competition field is parsed but readable only inside this
     * class.
     */
    inner class Competition {
        @SerializedName("BannerImageUrl")
        @Expose
        private var bannerImageUrl: String? = null

        @SerializedName("DrinksNotificationEnabled")
        @Expose
        private var drinksNotificationEnabled: Boolean? = null

        @SerializedName("EndDateTime")
        @Expose
        private var endDateTime: String? = null

        /**
         * List<Any> again, so any format entries arrive as generic maps, strings, Double numbers
         * or booleans rather than typed objects.
         */
        @SerializedName("Formats")
        @Expose
        private var formats: List<Any>? = null

        @SerializedName("Id")
        @Expose
        private var id: Int? = null

        @SerializedName("ImageUrl")
        @Expose
        private var imageUrl: String? = null

        @SerializedName("IsPublished")
        @Expose
        private var isPublished: Boolean? = null

        @SerializedName("IsWomensCompetition")
        @Expose
        private var isWomensCompetition: Boolean? = null

        @SerializedName("LegacyCompetitionId")
        @Expose
        private var legacyCompetitionId: Int? = null

        @SerializedName("Name")
        @Expose
        var name: String? = null

        @SerializedName("Order")
        @Expose
        private var order: Int? = null

        @SerializedName("Priority")
        @Expose
        private var priority: String? = null

        /**
         * Kept as a String, so any list of ids inside it stays unsplit text; a JSON array under
         * this key would make Gson throw.
         */
        @SerializedName("RelatedSeriesIds")
        @Expose
        private var relatedSeriesIds: String? = null

        @SerializedName("SitecoreId")
        @Expose
        private var sitecoreId: String? = null

        @SerializedName("StartDateTime")
        @Expose
        private var startDateTime: String? = null

        @SerializedName("StatisticsProvider")
        @Expose
        private var statisticsProvider: String? = null

        @SerializedName("ThemeUrl")
        @Expose
        private var themeUrl: String? = null

        @SerializedName("TwitterHandle")
        @Expose
        private var twitterHandle: String? = null

        @SerializedName("Url")
        @Expose
        private var url: String? = null

        @SerializedName("ViewerVerdict")
        @Expose
        private var viewerVerdict: Boolean? = null
    }

    /**
     * Mirror of AwayTeam: identical keys and visibility, with id, isTossWinner, logoUrl, name and
     * shortName public.
     */
    inner class HomeTeam {
        @SerializedName("BackgroundImageUrl")
        @Expose
        private var backgroundImageUrl: String? = null

        @SerializedName("BattingBonus")
        @Expose
        private var battingBonus: Float? = null

        @SerializedName("BowlingBonus")
        @Expose
        private var bowlingBonus: Float? = null

        @SerializedName("FixtureId")
        @Expose
        private var fixtureId: Int? = null

        @SerializedName("Id")
        @Expose
        var id: Int? = null

        @SerializedName("IsActive")
        @Expose
        private var isActive: Boolean? = null

        @SerializedName("IsHomeTeam")
        @Expose
        private var isHomeTeam: Boolean? = null

        @SerializedName("IsMatchWinner")
        @Expose
        private var isMatchWinner: Boolean? = null

        @SerializedName("IsTossWinner")
        @Expose
        var isTossWinner: Boolean? = null

        @SerializedName("LogoUrl")
        @Expose
        var logoUrl: String? = null

        @SerializedName("Name")
        @Expose
        var name: String? = null

        @SerializedName("ShortName")
        @Expose
        var shortName: String? = null

        @SerializedName("TeamColor")
        @Expose
        private var teamColor: String? = null

        @SerializedName("TeambadgeImageUrl")
        @Expose
        private var teambadgeImageUrl: String? = null
    }

    /**
     * Public members here are what callers can read of a live match: teams and their ids,
     * competition, status and type, innings, completion and progress flags, the Duckworth-Lewis
     * flag, days, toss decision and total overs; the rest, including venue, stays private.
     */
    inner class InProgressFixture {
        @SerializedName("AwayTeam")
        @Expose
        var awayTeam: AwayTeam? = null

        @SerializedName("AwayTeamId")
        @Expose
        var awayTeamId: Int? = null

        @SerializedName("Competition")
        @Expose
        var competition: Competition? = null

        @SerializedName("CompetitionId")
        @Expose
        private var competitionId: Int? = null

        @SerializedName("EndDateTime")
        @Expose
        private var endDateTime: String? = null

        @SerializedName("FanHashTag")
        @Expose
        private var fanHashTag: String? = null

        @SerializedName("FanSocialEventId")
        @Expose
        private var fanSocialEventId: String? = null

        @SerializedName("Featured")
        @Expose
        private var featured: Boolean? = null

        /**
         * Status text is kept as sent, with no mapping to a fixed set here, so comparisons against
         * it must match the server's exact spelling and case.
         */
        @SerializedName("GameStatus")
        @Expose
        var gameStatus: String? = null

        /**
         * The status id is a String while GameTypeId is an Int; Gson's String adapter also accepts
         * a bare JSON number and keeps its text, so either form parses here.
         */
        @SerializedName("GameStatusId")
        @Expose
        private var gameStatusId: String? = null

        @SerializedName("GameType")
        @Expose
        var gameType: String? = null

        @SerializedName("GameTypeId")
        @Expose
        var gameTypeId: Int? = null

        @SerializedName("GamedayStatus")
        @Expose
        private var gamedayStatus: String? = null

        @SerializedName("HomeTeam")
        @Expose
        var homeTeam: HomeTeam? = null

        @SerializedName("HomeTeamId")
        @Expose
        var homeTeamId: Int? = null

        @SerializedName("Id")
        @Expose
        var id: Int? = null

        /**
         * One entry per innings in response order; the list is not sorted here, so callers wanting
         * a particular order should use inningNumber rather than list index.
         */
        @SerializedName("Innings")
        @Expose
        var innings: List<Innings>? = null

        /**
         * The completed and in-progress flags are each nullable and read as sent; nothing here
         * keeps them mutually exclusive.
         */
        @SerializedName("IsCompleted")
        @Expose
        var isCompleted: Boolean? = null

        @SerializedName("IsDuckworthLewis")
        @Expose
        var isDuckworthLewis: Boolean? = null

        @SerializedName("IsEnableGameday")
        @Expose
        private var isEnableGameday: Boolean? = null

        @SerializedName("IsInProgress")
        @Expose
        var isInProgress: Boolean? = null

        @SerializedName("IsLive")
        @Expose
        private var isLive: Boolean? = null

        @SerializedName("IsPublished")
        @Expose
        private var isPublished: Boolean? = null

        @SerializedName("IsVideoReplays")
        @Expose
        private var isVideoReplays: Boolean? = null

        @SerializedName("IsWomensMatch")
        @Expose
        private var isWomensMatch: Boolean? = null

        @SerializedName("LegacyFixtureId")
        @Expose
        private var legacyFixtureId: Int? = null

        @SerializedName("MatchDay")
        @Expose
        private var matchDay: Int? = null

        @SerializedName("MatchDayHomePageImageUrl")
        @Expose
        private var matchDayHomePageImageUrl: String? = null

        @SerializedName("MoreInfoUrl")
        @Expose
        private var moreInfoUrl: String? = null

        @SerializedName("Name")
        @Expose
        private var name: String? = null

        /**
         * Absent means null, not zero.
         */
        @SerializedName("NumberOfDays")
        @Expose
        var numberOfDays: Int? = null

        @SerializedName("Order")
        @Expose
        private var order: Int? = null

        @SerializedName("OversRemaining")
        @Expose
        private var oversRemaining: String? = null

        @SerializedName("ResultText")
        @Expose
        private var resultText: String? = null

        @SerializedName("ResultType")
        @Expose
        private var resultType: String? = null

        @SerializedName("ResultTypeId")
        @Expose
        private var resultTypeId: String? = null

        @SerializedName("SitecoreId")
        @Expose
        private var sitecoreId: String? = null

        @SerializedName("SocialEventId")
        @Expose
        private var socialEventId: String? = null

        @SerializedName("StartDateTime")
        @Expose
        private var startDateTime: String? = null

        @SerializedName("TicketUrl")
        @Expose
        private var ticketUrl: String? = null

        /**
         * Public here but private in UpcomingFixture, so only live fixtures expose the toss
         * decision to callers.
         */
        @SerializedName("TossDecision")
        @Expose
        var tossDecision: String? = null

        @SerializedName("TossResult")
        @Expose
        private var tossResult: String? = null

        /**
         * Stored as text, not a number, so arithmetic needs explicit parsing and a null check
         * first.
         */
        @SerializedName("TotalOvers")
        @Expose
        var totalOvers: String? = null

        @SerializedName("TuneIn")
        @Expose
        private var tuneIn: Boolean? = null

        @SerializedName("TwitterHandle")
        @Expose
        private var twitterHandle: String? = null

        /**
         * Venue is private in both fixture types, so its city, name and coordinates are parsed but
         * not reachable from outside.
         */
        @SerializedName("Venue")
        @Expose
        private var venue: Venue? = null

        @SerializedName("VenueId")
        @Expose
        private var venueId: Int? = null
    }

    /**
     * One innings' tally; the public fields are the batting and bowling team ids, run rate,
     * innings number, wickets, overs bowled and runs, and the rest are private.
     */
    inner class Innings {
        @SerializedName("BattingTeamId")
        @Expose
        var battingTeamId: Int? = null

        @SerializedName("BowlingTeamId")
        @Expose
        var bowlingTeamId: Int? = null

        @SerializedName("ByesRuns")
        @Expose
        private var byesRuns: Int? = null

        /**
         * Read as sent from the JSON number, not computed here from runsScored and oversBowled.
         */
        @SerializedName("CurrentRunRate")
        @Expose
        var currentRunRate: Float? = null

        @SerializedName("Day")
        @Expose
        private var day: Int? = null

        @SerializedName("DuckworthLewisOvers")
        @Expose
        private var duckworthLewisOvers: String? = null

        @SerializedName("FixtureId")
        @Expose
        private var fixtureId: Int? = null

        @SerializedName("Id")
        @Expose
        private var id: Int? = null

        @SerializedName("InningNumber")
        @Expose
        var inningNumber: Int? = null

        @SerializedName("IsDeclared")
        @Expose
        private var isDeclared: Boolean? = null

        @SerializedName("IsFollowOn")
        @Expose
        private var isFollowOn: Boolean? = null

        @SerializedName("IsForfeited")
        @Expose
        private var isForfeited: Boolean? = null

        @SerializedName("LegByesRuns")
        @Expose
        private var legByesRuns: Int? = null

        @SerializedName("NoBalls")
        @Expose
        private var noBalls: Int? = null

        /**
         * Null when the key is absent, which is different from zero wickets; display code needs a
         * default such as ?: 0 to show 0.
         */
        @SerializedName("NumberOfWicketsFallen")
        @Expose
        var numberOfWicketsFallen: Int? = null

        @SerializedName("OvernightRuns")
        @Expose
        private var overnightRuns: Int? = null

        @SerializedName("OvernightWickets")
        @Expose
        private var overnightWickets: Int? = null

        /**
         * Overs as text rather than a number, so whatever notation the server uses is kept
         * exactly; converting it needs a parse and a null check.
         */
        @SerializedName("OversBowled")
        @Expose
        var oversBowled: String? = null

        @SerializedName("Penalties")
        @Expose
        private var penalties: Int? = null

        /**
         * Together with numberOfWicketsFallen this gives a score such as 145 runs for 3 wickets,
         * but that pairing is left to callers.
         */
        @SerializedName("RunsScored")
        @Expose
        var runsScored: Int? = null

        @SerializedName("TotalExtras")
        @Expose
        private var totalExtras: Int? = null

        @SerializedName("WideBalls")
        @Expose
        private var wideBalls: Int? = null
    }

    /**
     * Unlike InProgressFixture, the status, type and toss fields are private here; callers can
     * read the teams, their ids, competition, id and startDateTime.
     */
    inner class UpcomingFixture {
        @SerializedName("AwayTeam")
        @Expose
        var awayTeam: AwayTeam? = null

        @SerializedName("AwayTeamId")
        @Expose
        var awayTeamId: Int? = null

        @SerializedName("Competition")
        @Expose
        var competition: Competition? = null

        @SerializedName("CompetitionId")
        @Expose
        private var competitionId: Int? = null

        @SerializedName("EndDateTime")
        @Expose
        private var endDateTime: String? = null

        @SerializedName("FanHashTag")
        @Expose
        private var fanHashTag: String? = null

        @SerializedName("FanSocialEventId")
        @Expose
        private var fanSocialEventId: String? = null

        @SerializedName("Featured")
        @Expose
        private var featured: Boolean? = null

        @SerializedName("GameStatus")
        @Expose
        private var gameStatus: String? = null

        @SerializedName("GameStatusId")
        @Expose
        private var gameStatusId: String? = null

        @SerializedName("GameType")
        @Expose
        private var gameType: String? = null

        @SerializedName("GameTypeId")
        @Expose
        private var gameTypeId: Int? = null

        @SerializedName("GamedayStatus")
        @Expose
        private var gamedayStatus: String? = null

        @SerializedName("HomeTeam")
        @Expose
        var homeTeam: HomeTeam? = null

        @SerializedName("HomeTeamId")
        @Expose
        var homeTeamId: Int? = null

        @SerializedName("Id")
        @Expose
        var id: Int? = null

        @SerializedName("IsCompleted")
        @Expose
        private var isCompleted: Boolean? = null

        @SerializedName("IsDuckworthLewis")
        @Expose
        private var isDuckworthLewis: Boolean? = null

        @SerializedName("IsEnableGameday")
        @Expose
        private var isEnableGameday: Boolean? = null

        @SerializedName("IsInProgress")
        @Expose
        private var isInProgress: Boolean? = null

        @SerializedName("IsLive")
        @Expose
        private var isLive: Boolean? = null

        @SerializedName("IsPublished")
        @Expose
        private var isPublished: Boolean? = null

        @SerializedName("IsVideoReplays")
        @Expose
        private var isVideoReplays: Boolean? = null

        @SerializedName("IsWomensMatch")
        @Expose
        private var isWomensMatch: Boolean? = null

        @SerializedName("LegacyFixtureId")
        @Expose
        private var legacyFixtureId: Int? = null

        @SerializedName("MatchDay")
        @Expose
        private var matchDay: Int? = null

        @SerializedName("MatchDayHomePageImageUrl")
        @Expose
        private var matchDayHomePageImageUrl: String? = null

        @SerializedName("MoreInfoUrl")
        @Expose
        private var moreInfoUrl: String? = null

        @SerializedName("Name")
        @Expose
        private var name: String? = null

        @SerializedName("NumberOfDays")
        @Expose
        private var numberOfDays: Int? = null

        @SerializedName("Order")
        @Expose
        private var order: Int? = null

        @SerializedName("OversRemaining")
        @Expose
        private var oversRemaining: String? = null

        @SerializedName("ResultText")
        @Expose
        private var resultText: String? = null

        @SerializedName("ResultType")
        @Expose
        private var resultType: String? = null

        @SerializedName("ResultTypeId")
        @Expose
        private var resultTypeId: String? = null

        @SerializedName("SitecoreId")
        @Expose
        private var sitecoreId: String? = null

        @SerializedName("SocialEventId")
        @Expose
        private var socialEventId: String? = null

        /**
         * Start time as a raw String; no date parsing happens here, so its format and time zone
         * are whatever the server sends, and callers must parse it themselves.
         */
        @SerializedName("StartDateTime")
        @Expose
        var startDateTime: String? = null

        @SerializedName("TicketUrl")
        @Expose
        private var ticketUrl: String? = null

        @SerializedName("TossDecision")
        @Expose
        private var tossDecision: String? = null

        @SerializedName("TossResult")
        @Expose
        private var tossResult: String? = null

        @SerializedName("TotalOvers")
        @Expose
        private var totalOvers: String? = null

        @SerializedName("TuneIn")
        @Expose
        private var tuneIn: Boolean? = null

        @SerializedName("TwitterHandle")
        @Expose
        private var twitterHandle: String? = null

        @SerializedName("Venue")
        @Expose
        private var venue: Venue? = null

        @SerializedName("VenueId")
        @Expose
        private var venueId: Int? = null
    }

    /**
     * Every venue field is private; latitude and longitude are kept as Strings, so any numeric use
     * of them needs parsing.
     */
    inner class Venue {
        @SerializedName("City")
        @Expose
        private var city: String? = null

        @SerializedName("Id")
        @Expose
        private var id: Int? = null

        @SerializedName("ImageUrl")
        @Expose
        private var imageUrl: String? = null

        @SerializedName("Latitude")
        @Expose
        private var latitude: String? = null

        @SerializedName("Longitude")
        @Expose
        private var longitude: String? = null

        @SerializedName("Name")
        @Expose
        private var name: String? = null

        @SerializedName("PhoneNumber")
        @Expose
        private var phoneNumber: String? = null
    }
}
