/*
 * Robolectric tests that feed a remote-config payload through RemoteConfigFixture and check what
 * the app takes from it: the ad type, house banner links, native ad id, trial length and
 * interstitial pacing. InterstitialAdManager and BannerAdManager keep their state in process-wide
 * fields, so each test first resets them and calls freshSettings. The @After hook clears
 * MyAppIsland's dark-theme value. Delayed work only runs when idle advances the main looper's
 * clock.
 */
package com.zentenix.notchscreenviex.ads

import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.RemoteConfigFixture
import com.zentenix.notchscreenviex.activity.LanguageActivity
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.helpers.InterstitialAdManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.utils.BillingManager
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.SharedPrefer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Remote config's "appdetail" read into the app, the interstitial frequency cap it sets, and the
 * house banner shown when no ad network fills.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigAndAdsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One link is used as both the qurekabanner and the qurekanativebanner entry, so a click on
     * the house banner can be matched against it.
     */
    private val houseLink = "https://example.com/house-offer"

    /**
     * Values must already be JSON literals, either quoted strings or arrays. Extra pairs replace
     * defaults with the same key, because map plus keeps the right-hand entry; for example
     * "typeofads" to "\"fb\"" replaces "google".
     */
    private fun appDetail(vararg extra: Pair<String, String>): String {
        val fields = mapOf(
            "adstatus" to "\"1\"", "typeofads" to "\"google\"", "admob2native" to "\"native-unit-1\"",
            "trialdayscount" to "\"14\"", "qurekabanner" to "[\"$houseLink\"]",
        ) + extra.map { it.first to it.second }
        // Yields the inner object's body, such as "adstatus":"1","typeofads":"google",...
        val json = fields.entries.joinToString(",") { "\"${it.key}\":${it.value}" }
        // JSONObject.quote escapes the inner object into a string, so "appdetail" carries JSON
        // text rather than a nested object.
        return "{\"appdetail\":${org.json.JSONObject.quote("{$json}")}}"
    }

    @Before
    fun freshInstall() {
        freshSettings()
        // Zeroing the shared counters makes the counter test count from its first request; left
        // over from an earlier test, they would shift which request tries an ad.
        InterstitialAdManager.showCounter = 0
        InterstitialAdManager.adIndex = 0
        InterstitialAdManager.loading = false
        InterstitialAdManager.interstitialAd = null
        InterstitialAdManager.adCallback = null
        // Puts BannerAdManager's request bookkeeping back to the values the tests start from.
        BannerAdManager.attemptCount = 1
        BannerAdManager.lastRequestTime = 0L
    }

    /**
     * Clears the theme value kept in MyAppIsland so that the dark mode set in one test does not
     * reach the next.
     */
    @After
    fun defaultTheme() = MyAppIsland.setDarkThemeValue(null)

    /**
     * Duration.ZERO runs only the tasks already due; a longer duration also runs the tasks
     * scheduled within it.
     */
    private fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    @Test
    fun remoteConfigAppDetailIsReadIntoTheModelAndSetsTheTrialLength() {
        // Nothing has been delivered yet, so the app reports its data as missing.
        assertTrue(MyAppIsland.isAppDataMissing())

        RemoteConfigFixture.deliver(app, appDetail())

        val detail = MyAppIsland.getInstance()!!.getAppDetails()!!
        assertEquals("google", detail.typeofads)
        assertEquals(listOf(houseLink), detail.qurekabanner)
        assertEquals("native-unit-1", SplashActivity.getNativeAdId())
        assertEquals(14, MyAppIsland.getTrialDays())

        // The configured 14 days replace the 7-day default: a trial started 10 days ago still runs.
        NotchPreferences.getPrefs()!!.edit()
            .putLong("trial_start_date", System.currentTimeMillis() - Duration.ofDays(10).toMillis()).commit()
        // Ten days have passed, fewer than the configured fourteen. Under the seven-day default
        // this check would fail.
        assertTrue(NotchPreferences.hasPremiumAccess(app))
    }

    @Test
    fun aBrokenAppDetailLeavesTheAppUnconfigured() {
        // The "appdetail" string is not valid JSON, so nothing is stored and the trial keeps its
        // seven days.
        RemoteConfigFixture.deliver(app, "{\"appdetail\":\"{not json\"}")

        assertTrue(MyAppIsland.isAppDataMissing())
        assertEquals(7, MyAppIsland.getTrialDays())
    }

    @Test
    fun onlyEveryCounterthRequestTriesAnInterstitial() {
        RemoteConfigFixture.deliver(app, appDetail("counter" to "\"3\""))
        val screen = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        var released = 0
        // Lets the screen's start-up tasks run before any request is counted.
        idle(Duration.ofSeconds(1))

        // The first three requests are let through at once, without an ad.
        repeat(3) {
            BannerAdManager.getOrCreateInstance().showAd(screen) { released++ }
            idle(Duration.ofSeconds(1))
        }
        assertEquals(3, released)
        assertNull(ShadowDialog.getLatestDialog())

        // The fourth waits behind the loading dialog for an ad; none fills, so it is let go later.
        BannerAdManager.getOrCreateInstance().showAd(screen) { released++ }
        // The fourth request has not been released yet; a loading dialog is showing while it
        // waits.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(3, released)
        // Six seconds of looper time is enough for the failed load to give up and release the
        // request.
        idle(Duration.ofSeconds(6))
        assertEquals(4, released)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun whenNoAdFillsTheHouseBannerIsShownButNotToABuyer() {
        // With "fb" ads the screen asks for an FB native banner; on its no-fill the house banner
        // ("qurekanativebanner" links) takes the slot.
        RemoteConfigFixture.deliver(app, appDetail(
            "typeofads" to "\"fb\"", "fbnativebanner" to "\"fb-unit-1\"", "fbfailedtoyandex" to "\"0\"",
            "qurekanativebanner" to "[\"$houseLink\"]",
        ))
        // A dark-theme user: the light FB loader layout's shimmer_view_container is a plain View, which drops the slot.
        SharedPrefer.setCurrentThemeMode(app, AppCompatDelegate.MODE_NIGHT_YES)
        val screen = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        idle()

        // The house banner's ImageView sits inside the FB native banner frame.
        val banner = screen.findViewById<View>(R.id.framefbattach).findViewById<ImageView>(R.id.imgsmallbanner)
        assertTrue(banner.isShown)
        assertNotNull(banner.drawable)
        banner.performClick()
        // The click starts an activity whose data is the house link.
        assertEquals(houseLink, shadowOf(screen).nextStartedActivity.dataString)

        // Once a lifetime purchase is recorded, a newly built screen must show no banner.
        BillingManager.recordProductPurchase(app, "lifetime_premium", System.currentTimeMillis())
        val bought = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        idle()
        assertNull(bought.findViewById<View>(R.id.imgsmallbanner))
        // For a buyer, the banner container is hidden completely.
        assertEquals(View.GONE, bought.findViewById<View>(R.id.relFasBanner).visibility)
    }
}
