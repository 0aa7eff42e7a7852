/*
 * Drives the app's launch path under Robolectric and follows the intents each screen starts,
 * building the next screen from that intent. Most tests first write the remote flags into a
 * temporary JSON file and then start SplashActivity. Each splash() call builds a new
 * SplashActivity and so acts as a new launch; tests that call it more than once check what the
 * stored preferences make the next start do. pump() runs the main looper on simulated time and
 * sleeps briefly so background threads can progress, and nextScreen() polls with it until a screen
 * has been started. The last test skips the splash and binds the accessibility service by hand to
 * see the overlay attached.
 */
package com.zentenix.notchscreenviex.start

import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.IAccessibilityServiceClient
import android.accessibilityservice.IAccessibilityServiceConnection
import android.app.Activity
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.DynamicInfoActivity
import com.zentenix.notchscreenviex.activity.LanguageActivity
import com.zentenix.notchscreenviex.activity.MainActivity
import com.zentenix.notchscreenviex.activity.PermissionActivity
import com.zentenix.notchscreenviex.activity.PremiumActivity
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.activity.assertShowApart
import com.zentenix.notchscreenviex.activity.textOn
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The app's start as a user meets it: splash routing by the remote flags, the language and welcome
 * screens on a first run, the second run, and switching the island on from the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class FirstRunRouteTest {

    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startProcess() {
        freshSettings()
        // Robolectric creates no content providers by itself, so this creates the androidx startup
        // provider under its authority and runs its onCreate, which runs the app's declared
        // initializers as a real launch would.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zentenix.notchscreenviex.androidx-startup")
    }

    @After
    fun clearConfig() {
        // Runs after every test, so a later test that writes no config, like the last one here,
        // never reads the file a previous test wrote.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
    }

    /**
     * The flags go in as a string under the single key "appdetail", so the value is JSON text
     * nested inside the outer JSON object rather than a nested object.
     */
    private fun remoteConfig(appDetail: String) {
        // Each call makes a new, uniquely named file, which is removed when the JVM exits rather
        // than when the test ends.
        val file = File.createTempFile("remoteconfig", ".json").apply { deleteOnExit() }
        file.writeText(org.json.JSONObject().put("appdetail", appDetail).toString())
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.path)
    }

    /** Lets the main looper and the remote-config fetch thread run. */
    private fun pump(rounds: Int = 1) = repeat(rounds) {
        // The sleep gives real time to threads outside the looper. idleFor then advances the main
        // looper's clock by 500 ms and runs every task due by then, so pump(2) costs about 40 ms
        // of real time for 1 s of looper time.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Waits for [activity] to start its next screen and returns that intent. */
    private fun nextScreen(activity: Activity): Intent {
        // After 60 rounds (about 1.2 s real and 30 s of looper time) with no started screen, the
        // test fails.
        repeat(60) {
            // nextStartedActivity removes the intent it returns, so a later call never sees the
            // same screen twice.
            shadowOf(activity).nextStartedActivity?.let { return it }
            pump()
        }
        throw AssertionError("${activity.javaClass.simpleName} started no screen")
    }

    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        // Checking the target first makes a wrong route fail with both class names rather than
        // with an error from the wrong activity.
        assertEquals(type.name, intent.component?.className)
        // setup() runs the activity through create, start, resume and visible; the two pumps then
        // let its startup tasks run.
        return Robolectric.buildActivity(type, intent).setup().get().also { pump(2) }
    }

    private fun splash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    @Test
    fun aFirstRunGoesThroughLanguageAndWelcomeToMainAndASecondRunStraightToMain() {
        remoteConfig("""{"showlanguage":"1","splashtour":"1","showpurchasefirsttime":"0","adstatus":"0"}""")

        val language = open(nextScreen(splash()), LanguageActivity::class.java)
        val list = language.findViewById<RecyclerView>(R.id.recyclerLanguage)
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null; 2000 px of height has to reach row
        // 7.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(7)!!.itemView.performClick() // French
        language.findViewById<View>(R.id.btn_apply).performClick()

        // Not made visible: res/layout/howtousexml.xml (wrap_content pages) fails ViewPager2's
        // layout check, so the tour is driven without a layout pass.
        val tour = nextScreen(language)
        assertEquals(DynamicInfoActivity::class.java.name, tour.component?.className)
        // This uses create, start and resume without setup(), which would also make the activity
        // visible.
        val welcome = Robolectric.buildActivity(DynamicInfoActivity::class.java, tour).create().start().resume().get()
        welcome.findViewById<View>(R.id.llskip).performClick()
        open(nextScreen(welcome), MainActivity::class.java)
        // Applying a language stores this flag, and the later splash reads it to skip the language
        // screen.
        assertTrue(AppPreferences.getBoolean(app, "isLanguageKeyShown", false))

        // The next launch remembers both screens.
        assertEquals(MainActivity::class.java.name, nextScreen(splash()).component?.className)
    }

    @Test
    fun thePremiumScreenFollowsTheSplashAsManyTimesAsTheRemoteConfigCounts() {
        // A count of "2": the first two splashes go to PremiumActivity and the third goes to
        // MainActivity.
        remoteConfig("""{"showlanguage":"0","splashtour":"0","showpurchasefirsttime":"2","adstatus":"0"}""")

        val first = nextScreen(splash())
        assertEquals(PremiumActivity::class.java.name, first.component?.className)
        // Only the first start is checked for the comesfrom_new extra.
        assertTrue(first.getBooleanExtra("comesfrom_new", false))
        assertEquals(PremiumActivity::class.java.name, nextScreen(splash()).component?.className)
        assertEquals(MainActivity::class.java.name, nextScreen(splash()).component?.className)
    }

    @Test
    fun thePremiumScreenAfterTheLanguageScreenCountsSoTheNextStartGoesToMain() {
        remoteConfig("""{"showlanguage":"1","splashtour":"0","showpurchasefirsttime":"1","adstatus":"0"}""")
        // The flag is set to false explicitly so the splash routes to the language screen.
        AppPreferences.saveBoolean(app, "isLanguageKeyShown", false)

        val language = open(nextScreen(splash()), LanguageActivity::class.java)
        val list = language.findViewById<RecyclerView>(R.id.recyclerLanguage)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(7)!!.itemView.performClick()
        pump(2) // the ad request that Apply makes waits 750 ms after the splash's one
        language.findViewById<View>(R.id.btn_apply).performClick()
        // With a count of "1", Apply leads to PremiumActivity instead of MainActivity.
        assertEquals(PremiumActivity::class.java.name, nextScreen(language).component?.className)

        // The next start reaches Main, so the premium showing from the language screen used up the
        // count of 1, and the language screen is not repeated.
        assertEquals(MainActivity::class.java.name, nextScreen(splash()).component?.className)
    }

    @Test
    fun onceTheIntervalHasPassedThePremiumScreenShowsOnceThatDay() {
        remoteConfig("""{"showlanguage":"0","splashtour":"0","showpurchasefirsttime":"0","premiumscreenintervalday":"3","adstatus":"0"}""")
        // getPrefs() is nullable; loading the prefs first lets the !! below hold.
        NotchPreferences.ensurePrefsLoaded(app)
        // 4 × 86,400,000 ms is four days, which is more than the interval of "3", so the first
        // splash shows premium and today becomes the shown date.
        val fourDaysAgo = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
            .format(java.util.Date(System.currentTimeMillis() - 4 * 86_400_000L))
        // commit() writes synchronously, so the splash built next reads the back-dated value.
        NotchPreferences.getPrefs()!!.edit().putString("key_premium_showndate", fourDaysAgo).commit()

        open(nextScreen(splash()), PremiumActivity::class.java)
        assertEquals(MainActivity::class.java.name, nextScreen(splash()).component?.className)
    }

    @Test
    fun aNewerRemoteVersionOffersTheUpdateOnMainAndUpdateOpensTheStorePage() {
        remoteConfig("""{"showlanguage":"0","splashtour":"0","showpurchasefirsttime":"0","latestversion":"52","adstatus":"0"}""")
        com.zentenix.notchscreenviex.activity.BaseActivity.setStartTime(0)
        val main = open(nextScreen(splash()), MainActivity::class.java)
        // The dialog is checked right after Main opens with latestversion set, and it is expected
        // to be showing already.
        val update = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(update.isShowing)
        update.findViewById<View>(R.id.updateNowButton).performClick()
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Update Now opens the store page for this package with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", store.dataString)
    }

    @Test
    fun offlineTheSplashWaitsOnTheRetryDialogUntilRetryOrQuit() {
        remoteConfig("""{"showlanguage":"0","splashtour":"0","showpurchasefirsttime":"0","adstatus":"0"}""")
        val connectivity = app.getSystemService(android.net.ConnectivityManager::class.java)
        // The original network info is kept so that the test can go back online later.
        val online = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)

        val splash = splash()
        // Thirty pumps give 15 s of looper time, and the splash still starts nothing while
        // offline.
        pump(30)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val title = textOn(dialog.window!!.decorView, app.getString(R.string.no_internet_title))
        // The title's parent has to carry a background, so the dialog is drawn on its own surface.
        assertNotNull((title.parent as View).background)
        assertShowApart(title, dialog.findViewById(R.id.btnClickQuit), dialog.findViewById(R.id.btnClickRetry))

        // Back online, Retry closes the dialog and the splash goes on; offline again, Quit closes the app.
        shadowOf(connectivity).setActiveNetworkInfo(online)
        Thread.sleep(1200) // Retry takes no tap in the splash's first 1.2 s (by the wall clock)
        dialog.findViewById<View>(R.id.btnClickRetry).performClick()
        // Retry dismisses the dialog before the splash continues to Main.
        assertFalse(dialog.isShowing)
        assertEquals(MainActivity::class.java.name, nextScreen(splash).component?.className)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // A new splash launched while offline shows the dialog again, and Quit finishes that
        // activity.
        val again = splash()
        pump()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnClickQuit).performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun turningTheIslandOnFromMainAsksForAccessAndThenTheServiceRuns() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.imgSwitchMain).performClick()
        // Tapping the switch starts PermissionActivity, which stays open until access is granted.
        val ask = shadowOf(main).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, ask.component?.className)
        val permission = Robolectric.buildActivity(PermissionActivity::class.java, ask).setup()
        assertFalse(permission.get().isFinishing)

        // The user grants both accesses in the system settings and comes back.
        val resolver = app.contentResolver
        // An enabled service is stored as "package/class", the same format the system writes.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "${app.packageName}/${MyAccesibilityService::class.java.name}")
        Settings.Secure.putString(resolver, "enabled_notification_listeners",
            "${app.packageName}/${app.packageName}.service.FloatingNotifService")
        // Pausing and resuming mimics returning from system settings; on resume the screen finds
        // both accesses, finishes itself and stores the island as enabled.
        permission.pause().resume()
        assertTrue(permission.get().isFinishing)
        assertTrue(AppPreferences.loadIslandEnabled(app))

        // With the service enabled the system binds it, and the island is attached.
        val controller = Robolectric.buildService(MyAccesibilityService::class.java).create()
        // onBind returns the service's client binder, and init with a connection, connection id 1
        // and a window token plays the system's part in binding. AccessibilityService then posts
        // onServiceConnected to the main looper, which the pumps below run.
        IAccessibilityServiceClient.Stub.asInterface(controller.get().onBind(Intent())).init(
            object : IAccessibilityServiceConnection.Default() {
                // The Default connection answers every call with null or zero; getServiceInfo
                // returns an empty info instead so that service code reading it gets an object.
                override fun getServiceInfo() = AccessibilityServiceInfo()
            }, 1, Binder())
        // Pumps at most 100 times and stops pumping once the overlay is attached.
        repeat(100) { if (!MyAccesibilityService.isOverlayAttached()) pump() }
        assertTrue(MyAccesibilityService.isRunning())
        assertNotNull(MyAccesibilityService.overlayView)
        assertTrue(MyAccesibilityService.isOverlayAttached())
        // Destroying the service runs onDestroy, so its overlay does not stay attached into later
        // tests.
        controller.destroy()
    }
}
