package com.zentenix.notchscreenviex.service

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.location.Location
import android.location.LocationManager
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.notch2.IslandPrefs
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore
import app.notch2.PanelVisibilityController
import app.notch2.QuickSettingsManager
import app.notch2.StandByClockController
import com.zentenix.notchscreenview.customClockViews.StandByScroller
import app.recorder.ContactRepository
import com.zentenix.notchscreenviex.Models.ContactModel
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.MultiActionActivity
import com.zentenix.notchscreenviex.activity.OuterDialogTransparentActivity
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity
import com.zentenix.notchscreenviex.activity.WeatherActivity
import com.zentenix.notchscreenviex.activity.assertShowApart
import com.zentenix.notchscreenviex.activity.assertShows
import com.zentenix.notchscreenviex.activity.textOn
import com.zentenix.notchscreenviex.activity.installApp
import com.zentenix.notchscreenviex.askAI.AskAiManager
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.weather.WeatherDataTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode

/**
 * The island answers a tap: the quick panel opens (once the quick control is switched on) with the
 * quick settings, and its stand-by button opens a clock face; in landscape with the island off
 * there, the island hides.
 */
@RunWith(RobolectricTestRunner::class)
class IslandQuickPanelTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<MyAccesibilityService>

    companion object {
        // The stand-by clock's weather comes from the stand-in server, as in WeatherDataTest.
        @BeforeClass @JvmStatic
        fun startServer() = WeatherDataTest.startServer()

        @AfterClass @JvmStatic
        fun stopServer() = WeatherDataTest.stopServer()
    }

    @Before
    fun connect() {
        controller = connectIsland() // a fresh install, as connectIsland starts one
    }

    @After
    fun disconnect() {
        awaitNotificationProcessor()
        // Panel states live in NotchLayoutHolder for the whole process: every panel is closed again.
        PanelVisibilityController.hidePanels()
        NotchStateStore.collapse()
        if (MyAccesibilityService.isRunning()) controller.destroy()
    }

    private fun quickSettingsScreen() = Robolectric.buildActivity(QuickSettingsActivity::class.java).setup().get()

    private fun shown(list: RecyclerView): Int {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.childCount
    }

    // With notification access, a message from a chat app reaches the island.
    private fun postMessage(title: String, text: String) {
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "${app.packageName}/${FloatingNotifService::class.java.name}")
        val message = Notification.Builder(app, "messages").setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
            .setContentTitle(title).setContentText(text).setCategory(Notification.CATEGORY_MESSAGE)
            .setContentIntent(PendingIntent.getBroadcast(app, 0, Intent("open"), PendingIntent.FLAG_IMMUTABLE)).build()
        Robolectric.buildService(FloatingNotifService::class.java).create().get().onNotificationPosted(StatusBarNotification(
            "org.example.chat", "org.example.chat", 1, null, Process.myUid(), 0, message, Process.myUserHandle(), null, System.currentTimeMillis()), null)
    }

    @Test
    fun aTapOnTheIslandOpensTheQuickPanelOnceTheQuickControlIsOn() {
        tapIsland()
        assertEquals(View.GONE, NotchLayoutHolder.homeLayout!!.visibility)

        quickSettingsScreen().findViewById<View>(R.id.imgDefaultPanel).performClick()
        tapIsland()

        until { NotchLayoutHolder.homeLayout!!.isShown }
        // The quick settings the start-up saved (Mobile Data, Wi-Fi, Bluetooth, Dark Mode, Torch, Airplane Mode).
        assertEquals(6, shown(NotchLayoutHolder.notchRecycler!!))
        // Each tile shows its name under its icon.
        NotchLayoutHolder.notchRecycler!!.requestLayout()
        pump()
        for (name in listOf("Mobile Data", "Bluetooth", "Airplane Mode")) {
            val title = textOn(NotchLayoutHolder.notchRecycler!!, name)
            assertShowApart((title.parent as View).findViewById(R.id.quick_setting_logo), title)
        }
    }

    @Test
    fun aTapClosesAskAiAndTheNextMessagePopsUp() {
        // With notification access, Ask AI is opened from a text selection, the quick control off as installed.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "${app.packageName}/${FloatingNotifService::class.java.name}")
        pump()
        Robolectric.buildActivity(OuterDialogTransparentActivity::class.java, Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
            .setClassName(app, OuterDialogTransparentActivity::class.java.name).putExtra(Intent.EXTRA_PROCESS_TEXT, "What is a dynamic island?")).setup()
        val askAi = NotchLayoutHolder.askAiRootLayout!!
        until { NotchLayoutHolder.askInputText!!.isShown && askAi.height > 0 }
        // Its answer comes in (set here, as no answer server is reachable) and the island grows to it.
        AskAiManager.setAnswer("A pill-shaped area around the front camera.")
        AskAiManager.updateNotchHeight(app)
        pump(3)

        tapIsland()
        assertFalse(askAi.isShown)
        // The next message pops up on the island, whole.
        postMessage("Alice", "Lunch at noon?")
        until { NotchLayoutHolder.quickResponseLayout!!.isShown }
        assertShows(textOn(NotchLayoutHolder.quickResponseLayout!!, "Alice"))
    }

    @Test
    fun theTapActionSwitchesGiveEachHalfOfTheIslandItsOwnPanel() {
        quickSettingsScreen().findViewById<View>(R.id.imgDefaultPanel).performClick()
        val tapActions = Robolectric.buildActivity(MultiActionActivity::class.java).setup().get()
        tapActions.findViewById<View>(R.id.imgSwitchQuickMultiSetting).performClick()
        postMessage("Alice", "Lunch at noon?")
        // Its own pop-up opens first (it is handled off the main thread) and is closed.
        until { MyAccesibilityService.notificationList.orEmpty().isNotEmpty() }
        pump(30)
        PanelVisibilityController.hidePanels()

        // Quick settings on the left half, the newest notification on the right.
        tapIsland(right = true)
        until { NotchLayoutHolder.quickResponseLayout!!.isShown }
        assertFalse(NotchLayoutHolder.homeLayout!!.isShown)
        tapIsland()
        until { NotchLayoutHolder.homeLayout!!.isShown }
        assertFalse(NotchLayoutHolder.quickResponseLayout!!.isShown)

        // Weather on the left half, the volume bar on the right.
        tapActions.findViewById<View>(R.id.imgSwitchQuickMultiSetting).performClick()
        tapActions.findViewById<View>(R.id.imgSwitchWeatherVolumeControl).performClick()
        tapIsland()
        until { NotchLayoutHolder.view_main_content!!.let { it.isShown && it.height > 0 } }
        assertFalse(NotchLayoutHolder.homeLayout!!.isShown)
        tapIsland(right = true)
        until { NotchLayoutHolder.notifLoadingBar!!.let { it.isShown && it.height > 0 } }
        assertFalse(NotchLayoutHolder.view_main_content!!.isShown)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as a device measures it
    fun theWeatherHalfShowsTheWeatherPanelForThePopUpDuration() {
        // The weather is on for the device's location, in Paris.
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val device = Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.86; longitude = 2.35; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, device)
        val weather = Robolectric.buildActivity(WeatherActivity::class.java).setup().get().binding!!
        weather.currentLocation.performClick()
        weather.imgSwitchWeather.performClick()
        until { NotchLayoutHolder.bigCallStatusText!!.text.toString() == "18°" }
        Robolectric.buildActivity(MultiActionActivity::class.java).setup().get().findViewById<View>(R.id.imgSwitchWeatherVolumeControl).performClick()

        val opened = tapIsland()
        val panel = NotchLayoutHolder.view_main_content!!
        until { panel.isShown && panel.height > 0 }
        assertShowApart(NotchLayoutHolder.weatherIconView, NotchLayoutHolder.weatherTypeText, textOn(panel, "18°"), textOn(panel, "Paris"))
        assertShows(NotchLayoutHolder.weatherView)
        // It closes after the pop-up duration by the island's clock, as the quick panel does.
        until { !panel.isShown }
        assertTrue(SystemClock.uptimeMillis() - opened >= NotchPreferences.getExpandedPopupDuration(app))
    }

    @Test
    fun favouriteAppsChosenOnTheQuickSettingsScreenShowInThePanel() {
        installApp("com.example.maps", "Maps")
        val screen = quickSettingsScreen()
        screen.findViewById<View>(R.id.imgDefaultPanel).performClick()
        until { screen.appAdapter!!.itemCount == 5 }
        // The row holds five empty slots; a tap on one opens the picker, where Maps is added.
        val row = (screen.previewFrame.getChildAt(0) as ViewGroup).getChildAt(1) as RecyclerView
        shown(row)
        assertShowApart(row.getChildAt(0), row.getChildAt(1))
        row.getChildAt(0).performClick()
        // The sheet shows its title, description and search field apart.
        val sheet = screen.listBinding!!
        pump()
        assertShowApart(sheet.headerTitle, sheet.tvDec, sheet.etSearch)
        val picker = sheet.rvRecycleView
        shown(picker)
        val maps = (0 until picker.childCount).map { picker.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.appName)?.text == "Maps" }
        maps.findViewById<View>(R.id.btnAdd).performClick()

        tapIsland()

        until { NotchLayoutHolder.homeLayout!!.isShown }
        val apps = NotchLayoutHolder.txtCricDismissScoreboard!!
        assertEquals(1, shown(apps))
        // An app's icon takes its own width in the row, not the row's, so more apps fit beside it.
        assertTrue(apps.getChildAt(0).width in 1 until apps.width)
        assertEquals(listOf("com.example.maps"), QuickSettingsManager.contacts.map { it.packageName })
    }

    @Test
    fun theFavouriteContactsStripShowsTheSavedContactsAndATapCallsOne() {
        // Favourite contacts are on unless switched off on the quick settings screen.
        quickSettingsScreen().findViewById<View>(R.id.imgDefaultPanel).performClick()
        // As the screen's contact picker saves a favourite.
        ContactRepository.addFavoriteContact(IslandPrefs.sp(), ContactModel(1L, "Asha", "555 0100"))

        tapIsland()

        val strip = NotchLayoutHolder.txtFinalMatchOutput as RecyclerView
        until { strip.isShown }
        // Asha, then empty slots up to five.
        assertEquals(5, shown(strip))
        val asha = strip.getChildAt(0)
        assertEquals("Asha", asha.findViewById<TextView>(R.id.tvContactName).text)
        asha.performClick()
        val call = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(OuterDialogTransparentActivity::class.java.name, call.component?.className)
        assertEquals("555 0100", call.getStringExtra("phone_number"))
        // On the default SIM the call is placed at once, and the transparent screen closes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*ContactRepository.getRequiredPermissions(), android.Manifest.permission.CALL_PHONE)
        assertTrue(Robolectric.buildActivity(OuterDialogTransparentActivity::class.java, call).setup().get().isFinishing)
    }

    @Test
    fun theStandByButtonOfTheQuickPanelOpensTheClockFaceLastChosen() {
        val screen = quickSettingsScreen()
        screen.findViewById<View>(R.id.imgDefaultPanel).performClick()
        screen.standByModeSwitch.performClick()
        // The user last settled the digital clock on its third face.
        NotchPreferences.setStandByDigitalClockNumber(app, 2)
        tapIsland()
        val button = MyAccesibilityService.islandView!!.findViewById<View>(R.id.buttonStandByQuick)
        until { button.isShown }

        button.performClick()

        until { NotchLayoutHolder.digitalStandByLayout!!.isShown }
        assertFalse(NotchLayoutHolder.homeLayout!!.isShown)
        val clock = StandByClockController.digitalClock!!
        assertTrue(clock.isShown)
        until { (clock.getChildAt(0) as ViewPager2).currentItem == 2 }
        // The clock face is the first page of the stand-by scroller, the weather the second.
        assertFalse((NotchLayoutHolder.standByScroller2 as StandByScroller).isOpen())
        // Its close shows, and a tap on it closes the stand-by; the island then opens its quick panel again.
        val digitalClose = NotchLayoutHolder.digitalStandByLayout!!.findViewById<View>(R.id.layoutCloseDigitalStandby)
        assertShows(digitalClose)
        digitalClose.performClick()
        until { !NotchLayoutHolder.digitalStandByLayout!!.isShown }

        // The analog face chosen on the screen is the one the button opens next, alone.
        screen.activityBinding!!.standByModeAnalog.performClick()
        tapIsland()
        until { button.isShown }
        button.performClick()
        until { NotchLayoutHolder.featureHighlightsBg!!.isShown }
        assertFalse(NotchLayoutHolder.digitalStandByLayout!!.isShown)
        // Its close shows, and a tap on it closes the stand-by.
        val close = NotchLayoutHolder.featureHighlightsBg!!.findViewById<View>(R.id.layoutCloseAnalogStandby)
        assertShows(close)
        close.performClick()
        until { !NotchLayoutHolder.featureHighlightsBg!!.isShown }
    }

    @Test
    fun aMessageArrivingOverAnOpenClockFaceShowsAlone() {
        // The stand-by clock is open when a message comes in: its pop-up takes the island alone.
        MyAccesibilityService.islandView!!.findViewById<View>(R.id.buttonStandByQuick).performClick()
        until { NotchLayoutHolder.digitalStandByLayout!!.isShown }

        postMessage("Lena", "Dinner at 8?")

        until { NotchLayoutHolder.quickResponseLayout!!.isShown }
        assertFalse(NotchLayoutHolder.digitalStandByLayout!!.isShown)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as a device measures it
    fun theStandByClocksWeatherPageDrawsTheFirstWeatherItLoads() {
        // The device is in Oslo; the user last left the digital clock on its weather page.
        NotchPreferences.setWeatherAutoDetect(app, true)
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val device = Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.5; longitude = 10.1; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, device)
        NotchPreferences.setStandByDigitalClockSubViewNumber(app, 1)

        MyAccesibilityService.islandView!!.findViewById<View>(R.id.buttonStandByQuick).performClick()

        val temperature = NotchLayoutHolder.notchInfoView!!
        until { temperature.isShown && temperature.text.toString() == "-3°" }
        // The weather takes the place of "Fetch weather", and Refresh shows under it on the page.
        until { !NotchLayoutHolder.notchLabel3!!.isShown }
        assertShowApart(NotchLayoutHolder.actionIcon, temperature, NotchLayoutHolder.notchLabelView, NotchLayoutHolder.titleText2,
            NotchLayoutHolder.digitalStandByLayout!!.findViewById(R.id.digitalStandByWeatherRefresh))
    }

    private fun rotate(rotation: Int) {
        val display = (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        shadowOf(display).setRotation(rotation)
        app.sendBroadcast(Intent(Intent.ACTION_CONFIGURATION_CHANGED))
        pump(3)
    }

    @Test
    fun landscapeWithTheIslandOffThereHidesItUntilPortrait() {
        NotchPreferences.setShowNotchInLandscape(app, false)
        val notch = MyAccesibilityService.holder.getMainView()!!

        rotate(Surface.ROTATION_90)
        until { notch.visibility == View.INVISIBLE }

        rotate(Surface.ROTATION_0)
        until { notch.visibility == View.VISIBLE }
        assertFalse(NotchLayoutHolder.homeLayout!!.isShown)
    }
}
