/*
 * Passes completed-fixture and match-scorecard requests straight through to the injected cricket
 * API interface, adding no logic.
 */
package app.livescore.ui

import com.zentenix.notchscreenviex.liveScore.cric.LiveScoreCricApiInterface

class FixtureRepository(private val api: LiveScoreCricApiInterface) {
    suspend fun fetchCompletedFixtures() = api.completedFixture()
    suspend fun fetchScoreCard(matchId: String) = api.getScoreCard(matchId)
}
