package com.zentenix.notchscreenviex.charging

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.BatteryManager
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.AnimatorActivity
import com.zentenix.notchscreenviex.activity.PremiumActivity
import com.zentenix.notchscreenviex.activity.SmallChargingNotchAnimActivity
import com.zentenix.notchscreenviex.activity.WaveThemeMore
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.service.ChargingService
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.showAct.ShowCustomAnimActivity
import com.zentenix.notchscreenviex.showAct.ShowWaveThemeActivity
import com.zentenix.notchscreenviex.utils.BillingManager
import com.zentenix.notchscreenviex.utils.NotchPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

/**
 * The charging animation: Apply on a theme's preview switches the charging service on, which then
 * opens the applied theme full screen on plug-in and closes it on unplug; the charging notch
 * animation stays locked on an unpaid install.
 */
@RunWith(RobolectricTestRunner::class)
class ChargingAnimationTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() {
        freshSettings()
        ShowWaveThemeActivity.clearState()
        // The plug-in debounce is process state; a fresh process starts with no earlier plug-in.
        ChargingService::class.java.getDeclaredField("lastEventTime").apply { isAccessible = true }.setLong(null, 0L)
        // So is the theme list's tap debounce.
        BannerAdManager.lastRequestTime = 0L
        // The user granted what the screens ask for: drawing over apps, no battery optimisation.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // The system's sticky battery status: 80%.
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
        )
        idle(Duration.ofSeconds(5))
    }

    private fun idle(d: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(d)

    /** The system runs the ChargingService a screen asked for. */
    private fun runStartedService() {
        val intent = shadowOf(app).nextStartedService
        assertEquals(ChargingService::class.java.name, intent?.component?.className)
        Robolectric.buildService(ChargingService::class.java, intent).create().startCommand(0, 1)
    }

    private fun power(action: String) {
        app.sendBroadcast(Intent(action))
        idle()
    }

    private fun <T : Activity> open(intent: Intent, cls: Class<T>): T {
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle(Duration.ofMillis(200)) }
    }

    /** The preview the theme list opens for [themeType] (WaveThemeMore.onThemeNSelected), opened directly. */
    private fun preview(themeType: Int) =
        open(Intent(app, ShowWaveThemeActivity::class.java).putExtra("themeType", themeType), ShowWaveThemeActivity::class.java)

    /** Apply on the preview saves the theme and switches the charging service on. */
    private fun ShowWaveThemeActivity.apply() = findViewById<View>(R.id.blure).performClick()

    private fun plugIn(): Intent? {
        power(Intent.ACTION_POWER_CONNECTED)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun plugInOpensTheChargingScreenAtTheBatteryLevelOncePerThreeSeconds() {
        preview(3).apply()
        runStartedService()

        val started = plugIn()!!
        assertTrue(started.getBooleanExtra("fromservice", false))
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // A repeated plug-in event within 3 s (a loose connector) opens nothing more; a later one does.
        assertNull(plugIn())
        idle(Duration.ofSeconds(3))
        assertNotNull(plugIn())

        val screen = open(started, ShowWaveThemeActivity::class.java)
        assertEquals("80%", screen.findViewById<TextView>(R.id.tvPer).text.toString())
    }

    @Test
    fun unpluggingClosesTheChargingScreenButNotAThemePreview() {
        preview(3).apply()
        runStartedService()
        val screen = open(plugIn()!!, ShowWaveThemeActivity::class.java)

        power(Intent.ACTION_POWER_DISCONNECTED)
        assertTrue(screen.isFinishing)

        val preview = preview(5)
        power(Intent.ACTION_POWER_DISCONNECTED)
        assertFalse(preview.isFinishing)
    }

    /** A tap on a theme of the theme list (WaveThemeMore) opens that theme's preview. */
    private fun pick(list: WaveThemeMore, theme: Int): ShowWaveThemeActivity {
        // Taps on the list less than 750 ms apart are dropped (BannerAdManager.showAd).
        idle(Duration.ofSeconds(1))
        list.findViewById<View>(theme).performClick()
        return open(shadowOf(list).nextStartedActivity, ShowWaveThemeActivity::class.java)
    }

    @Test
    fun theAppliedThemeIsTheOneTheNextPlugInOpensNotOneOnlyPreviewed() {
        val themes = Robolectric.buildActivity(WaveThemeMore::class.java).setup()
        pick(themes.get(), R.id.btTheme12).apply()
        runStartedService()
        pick(themes.get(), R.id.btTheme3)

        val screen = open(plugIn()!!, ShowWaveThemeActivity::class.java)
        val wallpaper = screen.findViewById<ImageView>(R.id.imageView).drawable
        assertEquals(R.drawable.new_wal3, shadowOf(wallpaper).createdFromResId)
        // Back on the list, the tick is on the applied theme.
        themes.pause().resume()
        assertEquals(View.VISIBLE, themes.get().findViewById<View>(R.id.imgSelectedNewWal3).visibility)
        assertEquals(View.GONE, themes.get().findViewById<View>(R.id.imgSelectedBg3).visibility)
    }

    @Test
    fun aShapeAppliedOnTheCustomAnimationScreenIsWhatThePlugInShows() {
        val animator = Robolectric.buildActivity(AnimatorActivity::class.java).setup().get()
        animator.findViewById<View>(R.id.btnShape2).performClick()
        animator.findViewById<View>(R.id.btnApply).performClick()
        runStartedService()

        // The square wave, not the full-screen one of the default shape.
        val screen = open(plugIn()!!, ShowCustomAnimActivity::class.java)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.waveLoadingView).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.waveLoadingView_Full).visibility)
        // No text colour was picked: the level still reads, its colour not that of the screen under it.
        val level = screen.findViewById<TextView>(R.id.tvPer)
        val under = generateSequence(level.parent as View) { it.parent as? View }.firstNotNullOf { (it.background as? ColorDrawable)?.color }
        assertNotEquals(under, level.currentTextColor)
    }

    @Test
    fun theChargingNotchAnimationStaysLockedAfterTheFreeWeekUntilBought() {
        // An unpaid install whose week of free premium features began 8 days ago.
        NotchPreferences.ensurePrefsLoaded(app)
        NotchPreferences.getPrefs()!!.edit().putLong(
            "key_premium_feature_unlock_time", System.currentTimeMillis() - Duration.ofDays(8).toMillis()
        ).commit()
        val screen = Robolectric.buildActivity(SmallChargingNotchAnimActivity::class.java).setup().get()
        val switch = screen.findViewById<View>(R.id.notchSwitch)

        switch.performClick()
        idle()
        assertEquals(PremiumActivity::class.java.name, shadowOf(screen).nextStartedActivity?.component?.className)
        assertFalse(NotchPreferences.isSmallChargingConnectPopup(screen))

        BillingManager.recordProductPurchase(app, "lifetime_premium", System.currentTimeMillis())
        switch.performClick()
        idle()
        assertTrue(NotchPreferences.isSmallChargingConnectPopup(screen))
    }
}
