package com.zentenix.notchscreenviex.premium

import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.utils.BillingManager
import com.zentenix.notchscreenviex.utils.NotchPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Duration

/**
 * The settings store's gates: what a fresh install reads, what a recorded purchase opens, how
 * long a plan and the trial last, and the rules of the manually added apps list.
 */
@RunWith(RobolectricTestRunner::class)
class PremiumGateTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshStore() {
        // The store caches its SharedPreferences in a static; each test gets a fresh install.
        freshSettings()
    }

    @Test
    fun aFreshInstallIsLockedAndReadsItsDefaults() {
        assertFalse(AppSettings.isAnyFeatureEnabled(app))
        assertFalse(AppSettings.alwaysEnabled(app))
        assertFalse(NotchPreferences.hasPremiumAccess(app))
        assertFalse(NotchPreferences.isLimitedPremiumActive(app))
        assertTrue(NotchPreferences.canShowOffers(app))
        assertTrue(AppSettings.isNotifAllowedInLock(app))
        assertTrue(AppSettings.isSmallNotchHiddenInGameMode(app))
        assertEquals("#4285F4;#EA4335;#FBBC04;#34A853;#4285F4", AppSettings.getBorderAnimationMultiColor(app))
        assertTrue(NotchPreferences.getManualAddedApps(app).isEmpty())
    }

    @Test
    fun aRecordedLifetimePurchaseOpensTheFeatureGate() {
        val boughtAt = System.currentTimeMillis()
        BillingManager.recordProductPurchase(app, "lifetime_premium", boughtAt)

        assertTrue(AppSettings.isAnyFeatureEnabled(app))
        assertTrue(AppSettings.alwaysEnabled(app))
        assertEquals(boughtAt, NotchPreferences.getPurchaseTime(app, "lifetime_premium"))
    }

    @Test
    fun aRecordedWeeklyPlanOpensTheFeatureGate() {
        BillingManager.recordProductPurchase(app, "weekly_premium", System.currentTimeMillis() - Duration.ofDays(3).toMillis())

        assertTrue(NotchPreferences.hasActiveWeeklyPlan(app))
        assertTrue(AppSettings.isAnyFeatureEnabled(app))
    }

    private fun trialStartedAgo(age: Duration) {
        MyAppIsland.onAppLaunched(app)
        // An install whose first launch was [age] ago.
        NotchPreferences.getPrefs()!!.edit()
            .putLong("trial_start_date", System.currentTimeMillis() - age.toMillis()).commit()
    }

    @Test
    fun theTrialGivesSevenDaysOfAccessButDoesNotOpenTheFeatureGate() {
        trialStartedAgo(Duration.ofDays(6).plusHours(23))
        // A later launch does not restart the trial.
        MyAppIsland.onAppLaunched(app)
        assertTrue(NotchPreferences.hasPremiumAccess(app))
        assertFalse(AppSettings.isAnyFeatureEnabled(app))

        trialStartedAgo(Duration.ofDays(7).plusHours(1))
        assertFalse(NotchPreferences.hasPremiumAccess(app))
    }

    @Test
    fun theManualAppsListKeepsTheFirstNameAndRefusesItsOwnPackage() {
        NotchPreferences.addManualApp(app, "com.whatsapp", "WhatsApp")
        NotchPreferences.addManualApp(app, "com.whatsapp", "Renamed")
        NotchPreferences.addManualApp(app, "org.telegram", "  ")
        NotchPreferences.addManualApp(app, app.packageName, "Self")

        assertEquals(mapOf("com.whatsapp" to "WhatsApp"), NotchPreferences.getManualAddedApps(app))

        // A blank name for a saved app clears its name, keeping the app in the list.
        NotchPreferences.addManualApp(app, "com.whatsapp", "")
        assertEquals(mapOf("com.whatsapp" to ""), NotchPreferences.getManualAddedApps(app))
    }
}
