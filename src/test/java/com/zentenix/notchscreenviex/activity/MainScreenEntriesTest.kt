/*
 * Drives the main screen of a fresh install under Robolectric: its rows, drawer items and
 * switches, and the screens they start. Checks compare started class names and the preferences or
 * drawables that taps leave behind. Each started intent is read through
 * shadowOf(activity).nextStartedActivity, which returns a queued intent once, so each tap is
 * followed by one read. Helpers lay views out at a fixed 1080 by 2340 so lists create their rows,
 * and shot draws a window to a PNG. One test registers OneContact as the contacts provider, so the
 * contact picker's result resolves to one fixed contact.
 */
package com.zentenix.notchscreenviex.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.UserManager
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import androidx.viewpager2.widget.ViewPager2
import app.features.FeatureType
import app.notch2.IslandPrefs
import app.recorder.AppPreferences
import app.recorder.ContactRepository
import com.google.android.material.navigation.NavigationView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerView
import com.willy.ratingbar.ScaleRatingBar
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.connectIsland
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.activity.ShowImageWhatsUseActivity
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.zentenix.notchscreenview.utils.SharedPrefer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The main screen's rows, switches and drawer, and the screens behind them: notch look, quick
 * settings' favourite contacts, what's new, help, weather, theme and the rate prompt that leads
 * to feedback.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenEntriesTest {

    /**
     * A getter, so each read returns the current test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() {
        // Runs before every test, so each one starts from the startup provider and freshSettings.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zentenix.notchscreenviex.androidx-startup")
        freshSettings()
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Consumes the next started intent; null if it has no component.
     */
    private fun opened(activity: Activity) = shadowOf(activity).nextStartedActivity.component?.className

    /** Picks [color] in the colour picker that [activity] shows under [tag] and confirms it. */
    private fun pickColor(activity: AppCompatActivity, tag: String, color: Int) {
        // The cast throws if no ColorPickerDialog is shown under the tag, so the row tap must come
        // first.
        pump()
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as ColorPickerDialog).dialog as AlertDialog
        // setColor with true passes the colour on to the picker's listener as if the user chose
        // it; OK then confirms it.
        find(dialog.window!!.decorView, ColorPickerView::class.java)!!.setColor(color, true)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pump(2)
    }

    /**
     * Depth-first; the view itself is tested before its children, and the first match wins.
     */
    private fun <V : View> find(view: View, type: Class<V>): V? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /**
     * The resource id Robolectric records for the drawable the image shows, compared with drawable
     * ids below.
     */
    private fun drawn(image: ImageView) = shadowOf(image.drawable).createdFromResId

    private fun layOut(view: View) {
        // Both sizes are EXACTLY, so the view fills 1080×2340 whatever its content wants.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 2340)
    }

    /** Saves what [activity] shows under target/screens, as the start run does. */
    private fun shot(activity: Activity, name: String) {
        val view = activity.window.decorView
        layOut(view)
        // The bitmap matches the size just laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").apply { mkdirs() }.resolve("$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun everyRowAndDrawerItemOfTheMainScreenOpensItsScreen() {
        // A main screen built once serves every row; each click is followed by one read of the
        // started intent.
        val main = main()
        shot(main, "main-screen")
        for ((row, screen) in listOf(
            R.id.llDisplay to DisplayActivity::class.java,
            R.id.llOtherNotchSettings to OtherNotchSettingsActivity::class.java,
            R.id.llNotchWeather to WeatherActivity::class.java,
            R.id.llQuickAskAI to QuickSettingsActivity::class.java,
            R.id.llLiveCriScore to CricScoreActivity::class.java,
            R.id.llWhatsNeWButton to WhatsUseActivity::class.java,
            R.id.llNotchKillAuto to NotchAutoKillActivity::class.java,
            R.id.llNotif to BlockedNotificationAppsActivity::class.java,
        )) {
            main.findViewById<View>(row).performClick()
            assertEquals(screen.name, opened(main))
        }
        // The menu button opens the drawer, and the screen is shot after pump(3).
        main.findViewById<View>(R.id.imgMenu).performClick()
        pump(3)
        shot(main, "main-drawer")
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        for ((item, screen) in listOf(
            R.id.nav_faq to FAQActivity::class.java,
            R.id.nav_help to HelpActivity::class.java,
            R.id.nav_feedback to FeedbackActivity::class.java,
            R.id.nav_refer to ReferToGetPremiumActivity::class.java,
            R.id.nav_testimonial to TestimonialActivity::class.java,
            R.id.nav_lang to LanguageActivity::class.java,
            R.id.nav_charging to WaveThemeMore::class.java,
            R.id.nav_info to DynamicInfoActivity::class.java,
            R.id.nav_discover_apps to DiscoverMoreAppsActivity::class.java,
        )) {
            // performIdentifierAction runs the item's handler as a tap would.
            menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, opened(main))
        }
        menu.performIdentifierAction(R.id.nav_share, 0)
        // Share starts a chooser whose EXTRA_INTENT carries the text; that text must end with this
        // package's store details id.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=${app.packageName}"))
    }

    @Test
    fun mainScreenSwitchesSetCallsInTheIslandAndShowTheDaysDiscount() {
        val main = main()
        // A fresh install without premium gets the welcome discount's hour (or the day's sale).
        assertEquals(1, main.findViewById<ViewGroup>(R.id.linearDiscountContainer).childCount)

        // Granted before the call switch, so its tap stores the setting instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val call = main.findViewById<ImageView>(R.id.imgSwitchCallMain)
        call.performClick()
        assertTrue(AppPreferences.loadCallEnabled(app))
        // First tap turns it on with the on drawable; the second turns the setting off again.
        assertEquals(R.drawable.switch_on_new, drawn(call))
        call.performClick()
        assertFalse(AppPreferences.loadCallEnabled(app))

        val otherCalls = main.findViewById<ImageView>(R.id.imgSwitchOtherCallMain)
        // Read before the tap, so the test passes from either default as long as the tap flips it.
        val voip = NotchPreferences.isVoipCallEnabled(app)
        otherCalls.performClick()
        assertEquals(!voip, NotchPreferences.isVoipCallEnabled(app))

        // Music needs the island's permissions first.
        main.findViewById<View>(R.id.imgSwitchMusicMain).performClick()
        assertEquals(PermissionActivity::class.java.name, opened(main))
    }

    @Test
    fun aSwitchTurnedOffStaysOffWhenTheAppStartedBeforeTheFirstUnlock() {
        // The stored value is off before the restart is simulated.
        NotchPreferences.setVoipCallEnabled(app, false)
        // After a reboot the app starts and reads its settings before the user unlocks the phone.
        val users = shadowOf(app.getSystemService(UserManager::class.java))
        // Clearing the cached prefs makes ensurePrefsLoaded load them while the user is locked;
        // unlocking again lets main() read them, and the switch must still show off.
        NotchPreferences.setPrefs(null)
        users.setUserUnlocked(false)
        NotchPreferences.ensurePrefsLoaded(app)
        users.setUserUnlocked(true)
        assertEquals(R.drawable.switch_off_new, drawn(main().findViewById(R.id.imgSwitchOtherCallMain)))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun notchLookSwitchesAndColoursAreWhatTheIslandReads() {
        val display = openFromMain(R.id.llDisplay, DisplayActivity::class.java)
        val borderColor = display.findViewById<View>(R.id.layoutBorderColor)
        // The border colour row stays invisible until the border switch is on.
        assertEquals(View.INVISIBLE, borderColor.visibility)
        display.findViewById<View>(R.id.imgSwitchNotchBorder).performClick()
        // Waits until the stored flag is true before checking the row shows.
        until { AppPreferences.getBoolean(app, "isNotchBorderEnabled", false) }
        pump()
        assertEquals(View.VISIBLE, borderColor.visibility)

        borderColor.performClick()
        // Both pickers use the "DisplayColor" tag; the border colour is stored as an ARGB hex
        // string, so 0xFF00C853 becomes "#FF00C853".
        pickColor(display, "DisplayColor", 0xFF00C853.toInt())
        assertEquals("#FF00C853", AppPreferences.getString(app, "notchBorderColorKey", ""))

        display.findViewById<View>(R.id.layfillcolor).performClick()
        pickColor(display, "DisplayColor", 0xFF2962FF.toInt())
        // The fill colour is read back through IslandPrefs.loadNotchColors as an Int.
        assertEquals(0xFF2962FF.toInt(), IslandPrefs.loadNotchColors(false, "").first)
        shot(display, "notch-look")
    }

    @Test
    fun aContactPickedTwiceIsAFavouriteOnce() {
        // Registered under the contacts authority, so queries on Phone.CONTENT_URI reach
        // OneContact.
        Robolectric.setupContentProvider(OneContact::class.java, "com.android.contacts")
        shadowOf(app).grantPermissions(*ContactRepository.getRequiredPermissions())
        val screen = openFromMain(R.id.llQuickAskAI, QuickSettingsActivity::class.java)
        screen.findViewById<View>(R.id.tvFavoriteContactEdit).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // The same contact URI, id 7, is picked twice; the second pick must be refused with a
        // toast.
        repeat(2) {
            sheet.findViewById<View>(R.id.btnAddContact).performClick()
            val picker = shadowOf(screen).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_PICK, picker.action)
            // receiveResult delivers the picker's result as if the contacts app had returned it.
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")))
            pump(2)
        }
        assertEquals("Contact already added", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ContactRepository.loadFavorites(screen.preferences!!).size)
        val list = sheet.findViewById<RecyclerView>(R.id.rvRecycleView)
        // Laid out so the sheet's list has created its rows.
        layOut(list)
        assertEquals(1, list.childCount)
        assertEquals("Ada", list.getChildAt(0).findViewById<TextView>(R.id.appName).text.toString())
        assertEquals(app.getString(R.string.added_contacts_count, 1), sheet.findViewById<TextView>(R.id.tvAddedContactTitle).text.toString())
        assertEquals(app.getString(R.string.favorite_contacts_count, 1), screen.findViewById<TextView>(R.id.tvFavoriteContact).text.toString())
    }

    /** The phone's contacts: one contact with one number, whatever row is asked for. */
    class OneContact : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns the same single row (id 7, one name and number, no photo), whatever
         * the URI, projection or selection.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI)).apply { addRow(arrayOf(7L, "Ada", "+15550100", null)) }
        /**
         * No type, insert, delete or update is served: these return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun whatsNewListsItsFeaturesAndATryNowOpensTheFeaturesScreen() {
        val whatsNew = openFromMain(R.id.llWhatsNeWButton, WhatsUseActivity::class.java)
        val features = WhatsUseActivity.getFeatures(app)
        // Every feature that a try-now opens, once; call speaker, mute and screen recording open nothing.
        assertEquals(FeatureType.values().toSet() - setOf(FeatureType.CALL_SPEAKER, FeatureType.MUTE_NOTIFICATION, FeatureType.SCREEN_RECORDING),
            features.map { it.type }.toSet())
        assertEquals(FeatureType.values().size - 3, features.size)
        val list = whatsNew.findViewById<RecyclerView>(R.id.rvWhatsNew)
        assertEquals(features.size, list.adapter!!.itemCount)
        layOut(list)
        // The first row's heading is the first feature's title.
        assertEquals(app.getString(features[0].titleWhatsRes), list.getChildAt(0).findViewById<TextView>(R.id.txt_Heading).text.toString())

        // Scrolled to and laid out again so the weather row's holder exists before it is clicked.
        val weather = features.indexOfFirst { it.type == FeatureType.WEATHER }
        list.scrollToPosition(weather)
        layOut(list)
        list.findViewHolderForAdapterPosition(weather)!!.itemView.performClick()
        // Built from the intent the row's tap started; the pager must open on the weather page.
        val page = Robolectric.buildActivity(ShowImageWhatsUseActivity::class.java, shadowOf(whatsNew).nextStartedActivity).setup().get()
        pump(3)
        val pager = page.findViewById<ViewPager2>(R.id.viewpager)
        assertEquals(weather, pager.currentItem)
        // ViewPager2's first child is its inner RecyclerView, whose holder gives the page's
        // try-now button.
        val pages = pager.getChildAt(0) as RecyclerView
        layOut(page.window.decorView)
        pages.findViewHolderForAdapterPosition(weather)!!.itemView.findViewById<View>(R.id.btnLayout).performClick()
        assertEquals(WeatherActivity::class.java.name, opened(page))
    }

    @Test
    fun helpFromTheDrawerShowsTheDetailsSupportAsksFor() {
        val main = main()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_help, 0)
        val help = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The help text must hold the device model, the device key and version 5.6.
        val text = help.helpTextView.text.toString()
        assertTrue(text, text.contains(Build.MODEL))
        assertTrue(text, text.contains(RemoteUtils.generateUniqueDeviceKey(app)!!))
        assertTrue(text, text.contains("App version: 5.6"))
        help.findViewById<View>(R.id.layPurchaseHelp).performClick()
        // Purchase help starts a chooser whose EXTRA_INTENT is the mail, with the version in its
        // subject.
        val mail = shadowOf(help).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Feedback for Dynamic Island (5.6)", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun weatherChoicesAreSavedAndShown() {
        val weather = openFromMain(R.id.llNotchWeather, WeatherActivity::class.java)
        val binding = weather.binding!!
        // Each tap writes one setting that is then read back; format values become 1 after one
        // tap.
        binding.changeTemperatureFormat.performClick()
        assertEquals(1, NotchPreferences.getWeatherTemperatureFormat(app))
        assertEquals(app.getString(R.string.weather_fahrenheit), binding.temperature.text.toString())
        binding.changeTimeFormat.performClick()
        assertEquals(1, NotchPreferences.getWeatherTime12or24Format(app))
        binding.switchshowrefreshIcon.performClick()
        assertTrue(NotchPreferences.isWeatherRefreshIconShown(app))
        binding.switchEnableWeatherInSmallNotch.performClick()
        assertFalse(NotchPreferences.isSmallNotchWeatherEnabled(app))
        binding.btnSmallAnimationOff.performClick()
        assertFalse(NotchPreferences.isSmallWeatherLottieEnabled(app))
        assertEquals(R.drawable.tick_blue, drawn(binding.imgSmallAnimationOff))
        binding.btnHideOnNotificationOff.performClick()
        assertFalse(NotchPreferences.isHideWeatherWithNotification(app))
        binding.currentLocation.performClick()
        assertTrue(NotchPreferences.isWeatherAutoDetect(app))
    }

    @Test
    fun darkThemeChosenInOtherSettingsIsTheAppsTheme() {
        val settings = openFromMain(R.id.llOtherNotchSettings, OtherNotchSettingsActivity::class.java)
        // Choosing dark mode sets night mode YES and moves the tick to the dark row.
        settings.findViewById<View>(R.id.layoutStyleDarkMode).performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, SharedPrefer.getCurrentThemeMode(app))
        assertTrue(SharedPrefer.isCurrentThemeDark(app))
        assertEquals(R.drawable.tick_blue, drawn(settings.findViewById(R.id.imgSelectDarkMode)))
        assertEquals(R.drawable.untick_blue, drawn(settings.findViewById(R.id.imgSelectLightMode)))
    }

    @Test
    fun rateFromTheDrawerLeadsToFeedbackAfterALowRating() {
        val main = main()
        // The rate item's handler ends in the app's own rate dialog, read through its star bar.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_rate, 0)
        // No store here: its review flow shows nothing, so the app's own rate dialog opens.
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.scaleRateBar) != null }
        val dialog = ShadowDialog.getLatestDialog()
        pump(12) // the stars' intro sweep, before "rate now" answers
        // One description at a time, under its title, and the buttons' words.
        assertShowApart(dialog.findViewById(R.id.txtRateDialogTitle), dialog.findViewById(R.id.txtRateDialogDescInitial),
            dialog.findViewById(R.id.scaleRateBar), dialog.findViewById(R.id.buttonSkipRatePop), dialog.findViewById(R.id.buttonRateNowPop))
        // Exactly one of the six descriptions may show at a time.
        assertEquals(1, listOf(R.id.txtRateDialogDescInitial, R.id.txtRateDialogDesc1, R.id.txtRateDialogDesc2, R.id.txtRateDialogDesc3,
            R.id.txtRateDialogDesc4, R.id.txtRateDialogDesc5).count { dialog.findViewById<View>(it).isShown })
        // A rating of 3 with rate now must show the completed panel, whose feedback button opens
        // FeedbackActivity.
        dialog.findViewById<ScaleRatingBar>(R.id.scaleRateBar).rating = 3f
        dialog.findViewById<View>(R.id.buttonRateNowPop).performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.parentRateCompleted).visibility)
        dialog.findViewById<View>(R.id.buttonFeedbackAfterRate).performClick()
        assertEquals(FeedbackActivity::class.java.name, opened(main))
    }

    @Test
    fun withTheIslandOnForHoursTheMainScreenAsksForARatingInWords() {
        // The island is connected, and the trial start is set six hours back with commit, so the
        // value is written before main() opens.
        val island = connectIsland()
        NotchPreferences.getPrefs()!!.edit()
            .putLong("trial_start_date", System.currentTimeMillis() - Duration.ofHours(6).toMillis()).commit()
        main()
        val dialog = ShadowDialog.getLatestDialog()
        pump()
        assertShowApart(dialog.findViewById(R.id.rateImg), dialog.findViewById(R.id.text_rate), dialog.findViewById(R.id.starRate))
        // The island is destroyed at the end of the test.
        island.destroy()
    }
}
