/*
 * Declares two Retrofit suspend calls: one fetches fixture lists with fixed counts of twelve each,
 * the other a scorecard for a FixtureId query value.
 */
package com.zentenix.notchscreenviex.liveScore.cric

import retrofit2.http.GET
import retrofit2.http.Query

interface LiveScoreCricApiInterface {

    @GET("fixtures?CompletedFixturesCount=12&InProgressFixturesCount=12&UpcomingFixturesCount=12")
    suspend fun completedFixture(): RecentMatchModel

    @GET("scorecard?&jsconfig=eccn:true")
    suspend fun getScoreCard(@Query("FixtureId") fixtureId: String): ScoreBoardModel


}
