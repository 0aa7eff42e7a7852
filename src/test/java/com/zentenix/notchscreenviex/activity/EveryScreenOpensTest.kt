/*
 * Opens every activity the manifest declares under Robolectric and saves each drawn window as a
 * PNG. One pass runs on a fresh install, and one runs after a remote config that turns ads on and
 * fills the testimonial and more-apps lists. openEveryActivity builds each activity with the
 * intent from intentFor and checks list rows on the ads pass only. It also checks the settings
 * screens' words and views through assertSettingsShow, then draws the screen and closes it,
 * collecting every failure instead of stopping at the first. The other tests open single screens
 * with open, tap controls, and check that the named views show apart and sit where expected.
 */
package com.zentenix.notchscreenviex.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.PowerManager
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextClock
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import app.dialogs.FeatureUnlockDialog
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.RemoteConfigFixture
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.service.CallEndSummaryScreen
import com.zentenix.notchscreenviex.showAct.ShowWaveThemeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import java.io.File

/**
 * Each activity of the manifest opens, with the intent that its opener builds, and draws; each
 * screen is left as a PNG under target/screens/all-noads and all-ads. The settings screens show
 * each row's words and their lists with a size, none over another.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EveryScreenOpensTest {

    /**
     * A getter, so each read asks RuntimeEnvironment again and gets the current test's application
     * rather than one cached by an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The extras that each screen's opener puts in (the others are opened with a plain intent). */
    private fun intentFor(name: String): Intent {
        // The app's own package is the target, and the name is the full class name as the manifest
        // lists it, so the component resolves to that activity.
        val intent = Intent().setClassName(app, name)
        // The match is on the simple name after the last dot, so a full name ending in
        // ".LanguageActivity" takes the first branch; any name not listed keeps only its
        // component.
        when (name.substringAfterLast('.')) {
            "LanguageActivity", "DynamicInfoActivity" -> intent.putExtra("wantNext", true)
            "PermissionActivity" -> intent.putExtra("imfromact", "main")
            "ShowCustomAnimActivity", "ShowWaveThemeActivity" -> intent.putExtra("fromservice", true)
            "DiscountFridayPlansActivity" -> intent.putExtra("confetti_show", true)
            "UserCallHistoryActivity" -> intent.putExtra("user_number", "+15550100")
            "TestimonialRecordInspectActivity" ->
                intent.putExtra("video_uri", File.createTempFile("testimonial", ".mp4").toURI().toString())
            "AdjustBluetoothImgActivity" -> intent.putExtra("imageUri", "content://media/external/images/1")
                .putExtra("folderName", "earbuds").putExtra("key", "earbudsImage").putExtra("position", 0)
            "OuterDialogTransparentActivity" -> intent.setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "What is a notch?")
            "CallEndSummaryScreen" -> return CallEndSummaryScreen.createIntent(app, "Ann", "+15550100", 75)
        }
        // CallEndSummaryScreen returns early with the intent its own factory builds, so this line
        // is reached for every other name.
        return intent
    }

    /**
     * Remote config that turns the free version's Google ads on (none fills, so the house banners
     * show), with two users' testimonials and two of the maker's apps for the lists.
     */
    private val adsAndLists = "{\"appdetail\":" + org.json.JSONObject.quote(
        "{\"adstatus\":\"1\",\"typeofads\":\"google\",\"admob2native\":\"native-1\",\"fbnativebanner\":\"fb-1\"," +
            "\"qurekabanner\":[\"https://example.com/offer\"],\"qurekanativebanner\":[\"https://example.com/offer\"]}") +
        ",\"usertestimonial\":" + org.json.JSONObject.quote("{\"Users\":{" +
            "\"a\":{\"name\":\"Ann\",\"uservideo\":\"https://example.com/a.mp4\",\"country\":\"India\",\"thumbnail\":\"\"}," +
            "\"b\":{\"name\":\"Ben\",\"uservideo\":\"https://example.com/b.mp4\",\"country\":\"Brazil\",\"thumbnail\":\"\"}}}") +
        ",\"moreappslist\":" + org.json.JSONObject.quote("{\"moreApps\":[" +
            "{\"appName\":\"Clock One\",\"packageName\":\"a.clock\",\"rating\":\"4.2\",\"installation\":\"10K\"}," +
            "{\"appName\":\"Edge Two\",\"packageName\":\"b.edge\",\"rating\":\"4.7\",\"installation\":\"1M\"}]}") + "}"

    /** The list screens of that config, each with its list and the text view of a row's name. */
    private val lists = mapOf(
        "TestimonialActivity" to Triple(R.id.rvTestimonials, R.id.user_name_testimonial, listOf("Ann", "Ben")),
        "PremiumActivity" to Triple(R.id.rvTestimonials, R.id.user_name_testimonial, listOf("Ann", "Ben")),
        "DiscoverMoreAppsActivity" to Triple(R.id.rvMoreApps, R.id.txtAppName, listOf("Clock One", "Edge Two")))

    /** The names the rows of [screen]'s list show, once the list has laid them out. */
    private fun rowNames(screen: Activity, list: Int, name: Int): List<String> {
        // Finds the list by id and throws if it is missing, which the caller counts as a failure.
        val rows = screen.findViewById<RecyclerView>(list)
        // Width is exactly 1080 and height at most 2340, so the list lays out rows even when the
        // window itself has not been laid out yet.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 1080, rows.measuredHeight)
        // Sorting makes row order irrelevant: rows showing the second name above the first still
        // equal the expected sorted pair.
        return (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(name).text.toString() }.sorted()
    }

    /**
     * The settings screens: the words (string ids) and views (view ids) that show on each, every
     * one with a size and none lying over another.
     */
    private val shown = mapOf(
        "MusicActivity" to listOf(R.string.main_music, R.id.layoutNotchPreview, R.string.music_in_island, R.string.album_art_as_background,
            R.string.hold_to_adjust_volume, R.string.music_only_while_audio_plays, R.string.fast_forward_and_rewind,
            R.string.disc_rotation, R.string.on, R.string.off, R.string.music_notch_free_apps),
        "LiveAlertsActivity" to listOf(R.string.main_live_alerts, R.string.live_alert_alarm, R.string.live_alert_timer,
            R.string.live_alert_stopwatch, R.string.wn_downloading_notch, R.string.live_alert_charging, R.string.battery_low,
            R.string.wn_flashlight, R.string.live_alert_silent, R.string.live_alert_vibrate, R.string.live_alert_ring,
            R.string.live_map_navigation_in_island, R.string.live_alert_screen_recording, R.string.live_alert_recording_countdown,
            R.string.wn_voice_recorder, R.string.wn_dot_indicator, R.string.wn_face_animation, R.string.face_animation_style_1,
            R.string.face_animation_style_2),
        "MultiActionActivity" to listOf(R.string.main_multi_action, R.string.tap_quick_settings_and_notifications,
            R.id.imgSwitchQuickMultiSetting, R.string.tap_weather_and_volume, R.id.imgSwitchWeatherVolumeControl),
        "BorderAnimationActivity" to listOf(R.string.main_border_animation, R.string.reset, R.id.activityBorderAnimationPreview,
            R.string.display_flashy_border, R.string.border_animation_style, R.string.border_style_many_colours,
            R.string.border_style_one_colour, R.string.border_colours, R.id.recyclerViewBorderAnimationColors,
            R.string.border_speed, R.id.multicolorSeekbarSpeed, R.string.border_width, R.id.multicolorSeekbarBorder),
        "QuickSettingsActivity" to listOf(R.string.main_quick_ask_ai, R.string.quick_controls, R.id.frameOfQuickControlPreview,
            R.string.quick_default_panel, R.string.show_on_lock_screen, R.string.quick_brightness_bar, R.id.imgQuickCallSummaryButton,
            R.string.favorite_contacts, R.id.tvFavoriteContact, R.string.wn_standby_mode, R.id.activityStandByAnalogView,
            R.id.activityStandByDigitalView, R.string.standby_analog_face, R.string.standby_digital_face),
        "CallActivity" to listOf(R.string.main_calls, R.string.main_other_calls, R.string.call_end_summary,
            R.string.incoming_call_on_lock_screen, R.string.incoming_call_during_game, R.string.ongoing_call_during_game,
            R.string.call_cut_button, R.string.call_cut_small, R.string.call_cut_regular),
        "BluetoothActivity" to listOf(R.string.wn_bluetooth, R.string.bluetooth_status_in_island,
            R.string.bluetooth_device_earbuds, R.id.earbudsRecyclerView, R.string.bluetooth_device_neckband, R.id.neckbandsRecyclerView,
            R.string.bluetooth_device_headphone, R.id.headphoneRecyclerView, R.string.bluetooth_device_smartwatch,
            R.id.smartWatchRecyclerView, R.string.bluetooth_device_speaker, R.id.speakerRecyclerView),
        "PermissionActivity" to listOf(R.string.permissions_title, R.string.permissions_subtitle, R.string.permission_accessibility,
            R.string.permission_notifications, R.string.permission_calls, R.string.permission_battery),
        "NotchByAppColorActivity" to listOf(R.string.main_notch_color_by_app, R.string.reset, R.string.app_wise_auto_bg_color,
            R.id.etSearch, R.id.rvBgColorAppList),
        "BlockedNotificationAppsActivity" to listOf(R.string.main_blocked_notification_apps, R.id.etSearch, R.id.txtAppName,
            R.id.imgSwitchAll, R.id.rvAppList),
        "DisablePopupsActivity" to listOf(R.string.main_hide_system_popups, R.string.wn_hide_system_notification_desc,
            R.string.no_apps_found),
        "HideNotchAppActivity" to listOf(R.string.main_hide_notch_apps, R.id.etSearch, R.id.rvAppList),
        "SmallChargingNotchAnimActivity" to listOf(R.string.wn_small_charging, R.string.small_notch_charge_animation,
            R.id.notchSwitch, R.id.notchAnimationOption))

    /** The settings lists of apps: the list, and the views that an app's row shows. */
    private val appRows = mapOf(
        "NotchByAppColorActivity" to (R.id.rvBgColorAppList to listOf(R.id.txtAppName, R.id.bgNotchColor)),
        "BlockedNotificationAppsActivity" to (R.id.rvAppList to listOf(R.id.txtAppName, R.id.imgSwitch)))

    /** Each of [parts] shows under [root] with a size, and none of them lies over another. */
    private fun assertShows(root: View, parts: List<Int>) = assertShowApart(*parts.map { part ->
        if (app.resources.getResourceTypeName(part) == "string") shownText(root, app.getString(part)) else root.findViewById<View>(part)
    }.toTypedArray())

    /**
     * Depth-first search for the first shown TextView whose whole text equals the word; it returns
     * null if none matches, and that null goes to assertShowApart as the part for that word.
     */
    private fun shownText(view: View, text: String): View? = when {
        view is TextView && view.isShown && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shownText(view.getChildAt(it), text) }
        else -> null
    }

    /** Checks the screen's words and views, and the row of an app on its list. */
    private fun assertSettingsShow(screen: Activity, name: String) {
        // Only screens listed in shown are checked; the search starts at the decor view, so words
        // anywhere in the window count.
        shown[name]?.let { assertShows(screen.window.decorView, it) }
        // In both appRows entries parts[0] is txtAppName, so a row counts only if it holds an
        // app's name.
        appRows[name]?.let { (list, parts) ->
            val rows = screen.findViewById<RecyclerView>(list)
            // A local function, so each call re-reads the list's current children and sees rows
            // added after setup.
            fun row() = (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<View>(parts[0]) != null }
            // until gets the condition that such a row exists; without one, the row()!! below
            // would throw.
            until { row() != null }
            assertShows(row()!!, parts)
        }
    }

    /**
     * No remote config is delivered here, so screens open as on a first start.
     */
    @Test
    fun everyActivityOfTheManifestOpensOnAFreshInstall() = openEveryActivity("noads")

    @Test
    fun everyActivityOfTheManifestOpensWithTheHouseAdsOfTheFreeVersion() {
        // The config is delivered before any activity opens, so each one reads it at creation; the
        // "ads" pass also turns on the list-row checks.
        RemoteConfigFixture.deliver(app, adsAndLists)
        openEveryActivity("ads")
    }

    private fun openEveryActivity(pass: String) {
        // The androidx-startup provider is set up before any activity, so its initializers have
        // run by the time screens start.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zentenix.notchscreenviex.androidx-startup")
        // GET_ACTIVITIES fills the manifest's activity list; the !! fails the test if the package
        // declares none.
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        val failed = mutableListOf<String>()
        // Screens go to target/screens/all-noads or all-ads relative to the working directory;
        // mkdirs also works when the folders exist.
        val screens = File("target/screens/all-$pass").apply { mkdirs() }
        // The app is installed once, before the loop, so every screen sees it.
        installApp("com.example.maps", "Maps")
        for (info in activities) {
            // Any Throwable, assertion errors included, is caught per activity, so one broken
            // screen does not hide the others.
            try {
                // asSubclass throws ClassCastException for a class that is not an Activity, and
                // that is recorded like any other failure.
                val controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity::class.java),
                    intentFor(info.name)).setup()
                val screen = controller.get()
                // The list and settings checks below run only after this pump call.
                pump(5)
                // Runs only on the ads pass and only for the three list screens; the activity's
                // name is the assertion message.
                if (pass == "ads") lists[info.name.substringAfterLast('.')]?.let { (list, name, shown) ->
                    assertEquals(info.name, shown, rowNames(screen, list, name))
                }
                // Screens in neither shown nor appRows pass this step unchecked.
                assertSettingsShow(screen, info.name.substringAfterLast('.'))
                val root = screen.window.decorView
                // maxOf(…, 1) keeps createBitmap from throwing on a zero width or height when the
                // window has no size.
                val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File(screens, info.name.substringAfterLast('.') + ".png").outputStream()
                    .use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // Closed as the user leaves it, so that its work stops with it.
                controller.pause().stop().destroy()
            } catch (e: Throwable) {
                // Records the class name, the exception and the first stack frame whose class name
                // contains "zentenix", so a crash inside the app points at its own code; otherwise
                // it uses the top frame, or null when there is none.
                failed += "${info.name}: $e at ${e.stackTrace.firstOrNull { "zentenix" in it.className } ?: e.stackTrace.firstOrNull()}"
            }
        }
        // The message lists every failure, one per line, and the count must be zero.
        assertEquals(failed.joinToString("\n"), 0, failed.size)
    }

    // Screens that read: each control shows its word, with a size, and no view lies over another.

    private inline fun <reified T : Activity> open(intent: Intent = Intent(app, T::class.java)): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get().also { pump(3) }

    /**
     * Opens the survey with a plain intent and checks its sections, fields and Submit, then the
     * thank-you dialog and the feedback screen.
     */
    @Test
    fun theSurveyNamesItsSectionsAndThanksTheUserOnceSent() {
        val survey = open<SurveyActivity>()
        val root = survey.window.decorView
        // Each section title is found by its resource string on the decor view; Submit is matched
        // as a literal word.
        assertShowApart(*listOf(R.string.calls_survey, R.string.notification_survey, R.string.music_player_survey,
            R.string.charging_notch_survey, R.string.weather_info, R.string.customization_survey, R.string.ease_of_use_survey)
            .map { textOn(root, survey.getString(it)) }.toTypedArray(),
            survey.findViewById(R.id.callRate1), survey.findViewById(R.id.callReportIssue), survey.findViewById(R.id.note_edt),
            textOn(root, "Submit"))
        // Tapping the submit card runs the send path, whose dialog is read as the latest dialog.
        survey.findViewById<View>(R.id.cv_submit).performClick()
        pump(6)
        assertShows(ShadowDialog.getLatestDialog().findViewById(R.id.buttonContinuePop))

        // Feedback is opened on its own with a plain intent, not through the survey.
        val feedback = open<FeedbackActivity>()
        assertShowApart(feedback.findViewById(R.id.text_rate), feedback.findViewById(R.id.baseRatingBar),
            feedback.findViewById(R.id.note_edt), feedback.findViewById(R.id.submitFeedbackButton))
    }

    @Test
    fun theSurveysReportDialogShowsItsFieldAndButtonsOnItsPanel() {
        val survey = open<SurveyActivity>()
        // Tapping the call issue row is what opens the report dialog read just below.
        survey.findViewById<View>(R.id.bgCallIssueLayout).performClick()
        pump()
        val report = ShadowDialog.getLatestDialog()
        // The panel is the first child of the dialog's content frame, that is, the root of the
        // layout the dialog shows.
        val panel = report.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertShows(panel)
        assertNotNull("the report has no panel", panel.background)
        val (title, field, cancel, done) = listOf(R.id.txtReportIssue, R.id.edtIssue, R.id.txtCancel, R.id.txtDone)
            .map { report.findViewById<View>(it) }
        assertShowApart(title, field, cancel, done)
        // top and bottom are in each view's parent's coordinates, so the title's bottom must be at
        // or above the field's top.
        assertTrue("the title is not over the field", title.bottom <= field.top)
        // Equal tops put Cancel and Done on one row.
        assertEquals("Cancel and Done are not side by side", cancel.top, done.top)
    }

    @Test
    fun theChargingThemesCustomAnimationEntryOpensTheEditor() {
        // The themes screen opens with a plain intent and no ads config.
        val themes = open<WaveThemeMore>()
        val entry = themes.findViewById<View>(R.id.llCustomAnimation)
        assertShows(textOn(entry, "Custom animation"))
        pump(2) // taps less than 750 ms after the start are dropped (BannerAdManager.showAd)
        entry.performClick()
        // nextStartedActivity hands back the queued intent once; that same intent then opens the
        // editor.
        val opened = shadowOf(themes).nextStartedActivity
        assertEquals(AnimatorActivity::class.java.name, opened?.component?.className)
        val editor = open<AnimatorActivity>(opened)
        assertShowApart(*listOf(R.id.backButton, R.id.btnShape1, R.id.btnShape2, R.id.btnShape3, R.id.btnShape5,
            R.id.btnShape6, R.id.btnApply).map { editor.findViewById<View>(it) }.toTypedArray())
    }

    @Test
    fun theChargingThemesTickSitsOnThePickedThemesBarAndEachSwitchBesideItsWord() {
        // Draw-over and battery-optimisation exemption are granted first, so Apply in the preview
        // stores the theme instead of asking for permission.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // Kept as a controller so the screen can be paused and resumed below.
        val themes = Robolectric.buildActivity(WaveThemeMore::class.java).setup().also { pump(5) }
        // Theme 2's bar opens its preview, whose Apply stores its wallpaper (bg_6).
        themes.get().findViewById<View>(R.id.btTheme2).performClick()
        BannerAdManager.lastRequestTime = 0L // the tap debounce is process state: none left for the next test
        // The preview opens with the exact intent that Theme 2's bar started, and the blure tap is
        // its Apply.
        open<ShowWaveThemeActivity>(shadowOf(themes.get()).nextStartedActivity).findViewById<View>(R.id.blure).performClick()
        // Pausing and resuming the themes screen mirrors coming back from the preview before the
        // tick is looked for.
        val screen = themes.pause().resume().get().also { pump() }
        // Screen coordinates from getLocationOnScreen plus the view's size, so views under
        // different parents compare; a view at (40, 300) sized 200×100 gives Rect(40, 300, 240,
        // 400).
        fun bounds(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }
        val tick = screen.findViewById<View>(R.id.imgSelectedBg6)
        assertShows(tick)
        // contains needs the tick's whole rectangle inside the bar's.
        assertTrue("the tick is not on Theme 2's bar", bounds(screen.findViewById(R.id.btTheme2)).contains(bounds(tick)))
        val root = screen.window.decorView
        // The first word comes from a string resource, the second is a literal.
        for ((word, switch) in listOf(screen.getString(R.string.main_charging) to R.id.imgSwitchCharging,
                "Auto-wake animation" to R.id.imgSwitchAutoWakeChargingAnim)) {
            val (w, s) = textOn(root, word) to screen.findViewById<View>(switch)
            assertShowApart(w, s)
            // The word must end at or before the switch starts, and its vertical centre must fall
            // within the switch's height; a word spanning 100–180 has centre 140, which lies
            // inside a switch spanning 120–170.
            assertTrue("\"$word\" is not left of its switch", bounds(w).right <= bounds(s).left && bounds(w).centerY() in bounds(s).top..bounds(s).bottom)
        }
    }

    @Test
    fun whatsNewNamesLaterAndExplore() {
        // The prompt's title is found by its string; Later and Explore are found by id.
        val prompt = open<ExploreNewActivity>()
        assertShowApart(textOn(prompt.window.decorView, prompt.getString(R.string.main_whats_new)),
            prompt.findViewById(R.id.btnLater), prompt.findViewById(R.id.btnExplore))
    }

    @Test
    fun theTestimonialsListTakesTheScreenAboveItsButton() {
        // The config gives the list two testimonials, so getChildAt(0) below is a row and not
        // null.
        RemoteConfigFixture.deliver(app, adsAndLists)
        val screen = open<TestimonialActivity>()
        val list = screen.findViewById<RecyclerView>(R.id.rvTestimonials)
        assertShowApart(textOn(screen.window.decorView, screen.getString(R.string.nav_testimonial)), list,
            screen.findViewById(R.id.btnGiveTestimonial))
        assertShows(list.getChildAt(0).findViewById(R.id.user_name_testimonial))

        // intentFor supplies a temporary .mp4 file's URI as the video to inspect.
        val review = open<TestimonialRecordInspectActivity>(intentFor(TestimonialRecordInspectActivity::class.java.name))
        assertShowApart(review.findViewById(R.id.btn_close), review.findViewById(R.id.videoViewTestimonial),
            review.findViewById(R.id.seekbarInspectTestimonial), review.findViewById(R.id.btn_record_again))

        val record = open<TestimonialRecordActivity>()
        assertShowApart(record.findViewById(R.id.btn_close), record.findViewById(R.id.txtRecordingIndicator),
            record.findViewById(R.id.btn_getFile), record.findViewById(R.id.btn_startRecording))
    }

    @Test
    fun aRecordTapWithNoCameraBoundLeavesTheFileButtonToPickAVideo() {
        // Camera and audio are granted so the tap goes past any permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val record = open<TestimonialRecordActivity>()
        record.findViewById<View>(R.id.btn_startRecording).performClick()
        pump(3)
        val file = record.findViewById<View>(R.id.btn_getFile)
        // The file button must be both enabled and fully opaque after the tap.
        assertTrue(file.isEnabled && file.alpha == 1f)
    }

    @Test
    fun theQuickSettingsStandByDigitalCardShowsTheWholeTime() {
        // Returns the view itself if it is a TextClock, else the first TextClock found
        // depth-first, or null.
        fun clockIn(v: View): TextClock? =
            v as? TextClock ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clockIn(g.getChildAt(it)) } }
        val time = clockIn(open<QuickSettingsActivity>().findViewById(R.id.digitalClock))!!
        assertShows(time)
        // The text's measured width at the paint's size must fit the view's width; a 260 px time
        // in a 240 px view fails.
        assertTrue("\"${time.text}\" is cut", time.paint.measureText(time.text.toString()) <= time.width)
    }

    @Test
    fun theChargingScreenStacksItsTimeDateAndLevelAndThePermissionDialogNamesAllow() {
        // intentFor adds the fromservice extra, so this opens as the charging screen.
        val charging = open<ShowWaveThemeActivity>(intentFor(ShowWaveThemeActivity::class.java.name))
        assertShowApart(charging.findViewById(R.id.tvTime), charging.findViewById(R.id.tvDate),
            charging.findViewById(R.id.tvPer), charging.findViewById(R.id.tvStatus))

        // A theme's preview: Apply without the draw-over permission asks for it.
        val preview = open<ShowWaveThemeActivity>(Intent(app, ShowWaveThemeActivity::class.java).putExtra("themeType", 3))
        // Opened with only a themeType extra, so this is a theme's preview.
        assertShowApart(preview.findViewById(R.id.btn_edit), preview.findViewById(R.id.txt_apply))
        // This test grants no draw-over permission, so Apply leads to the dialog read below.
        preview.findViewById<View>(R.id.blure).performClick()
        pump()
        val dialog = ShadowDialog.getLatestDialog()
        assertShowApart(dialog.findViewById(R.id.txt1), dialog.findViewById(R.id.txt),
            dialog.findViewById(R.id.btnClickQuit), dialog.findViewById(R.id.btnClickRetry))
    }

    @Test
    fun theKeepRunningGuideShowsEachMakerItsOwnSteps() {
        // The manufacturer is set before the activity opens, and each check opens a new activity
        // after the change.
        ShadowBuild.setManufacturer("vivo")
        val vivo = open<NotchAutoKillActivity>()
        assertShowApart(vivo.findViewById(R.id.txt_vivoDevice), vivo.findViewById(R.id.otherDone))
        // For this manufacturer neither the battery step's done nor the auto-start step's done may
        // show.
        assertFalse(vivo.findViewById<View>(R.id.batteryDone).isShown || vivo.findViewById<View>(R.id.autoStartDone).isShown)

        // A second manufacturer opens a fresh activity, which must show the battery and auto-start
        // paths but not the other-device done.
        ShadowBuild.setManufacturer("Xiaomi")
        val xiaomi = open<NotchAutoKillActivity>()
        assertShowApart(xiaomi.findViewById(R.id.batteryPathPreview), xiaomi.findViewById(R.id.batteryDone),
            xiaomi.findViewById(R.id.autoStartPathPreview))
        assertFalse(xiaomi.findViewById<View>(R.id.otherDone).isShown)
    }

    @Test
    fun theFeaturesUnlockedDialogsBoldPartsReadOnItsCard() {
        // The dialog is hosted on a bare Activity that is built and set up only for it.
        FeatureUnlockDialog.showUnlockDialog(Robolectric.buildActivity(Activity::class.java).setup().get())
        pump()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtFeatureTrial7Day)
        assertShows(message)
        // Every ForegroundColorSpan in the message is checked; its colour needs a contrast ratio
        // of at least 3.0 against white, and black on white, for example, gives 21.
        for (part in (message.text as Spanned).getSpans(0, message.length(), ForegroundColorSpan::class.java))
            assertTrue(ColorUtils.calculateContrast(part.foregroundColor, Color.WHITE) >= 3.0)
    }
}
