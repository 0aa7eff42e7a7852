/*
 * Checks four settings screens by driving them the way a user would and then reading back what
 * they stored: the hide-system-popups app list, the brightness bar on quick controls, the alarm
 * alert switch and the single border colour. Each test starts from the settings reset in the
 * @Before step, opens its screen either directly or through the main screen's entry, taps views,
 * and runs the main looper with pump before asserting. Stored values are read back through
 * AppSettings and NotchPreferences, so each assertion checks the value the island reads.
 */
package com.zentenix.notchscreenviex.activity

import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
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
import java.time.Duration

/** Settings screens not covered elsewhere: the value each one stores is the one the island reads. */
@RunWith(RobolectricTestRunner::class)
class MoreSettingsScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() = freshSettings()

    /**
     * Runs only the main looper, three rounds of 200 ms (600 ms of looper time in all), with no
     * real-time sleep; inside this class it is used instead of the shared pump.
     */
    private fun pump() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }

    /**
     * Launches the screen with a plain intent and takes it through create, start and resume before
     * returning it.
     */
    private fun <T : Activity> open(screen: Class<T>) = Robolectric.buildActivity(screen, Intent(app, screen)).setup().get()

    /**
     * Reads the app name shown on each row that the list has created.
     */
    private fun rows(list: RecyclerView): List<String> {
        // A RecyclerView creates its row views only during layout, so without this measure and
        // layout pass childCount stays 0; the 1080 by 2340 frame gives the rows room.
        list.measure(1080, 2340); list.layout(0, 0, 1080, 2340)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtAppName).text.toString() }
    }

    /**
     * Installs one launchable app labelled "Maps" so the list has exactly one candidate, then
     * opens the screen from the main entry.
     */
    private fun openDisablePopups(): DisablePopupsActivity {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "com.example.maps"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.maps"; nonLocalizedLabel = "Maps" }
        })
        val launcher = ComponentName("com.example.maps", "com.example.maps.Main")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        return openFromMain(R.id.laySwitchHideSystem, DisablePopupsActivity::class.java)
    }

    @Test
    fun hideSystemPopupsListsTheAppsOnceNotificationAccessIsOn() {
        // The listener service stays created while the screen loads and is destroyed only after
        // the assertions.
        val listener = Robolectric.buildService(FloatingNotifService::class.java).create()
        val screen = openDisablePopups()

        assertEquals(listOf("Maps"), rows(screen.findViewById(R.id.showAllAppRecyclerView)))
        assertEquals(View.GONE, screen.binding!!.showLottieLayout.root.visibility)
        assertEquals(View.GONE, screen.binding!!.txtNoDataFound.visibility)
        listener.destroy()
    }

    @Test
    fun hideSystemPopupsWithoutNotificationAccessListsNothing() {
        // The listener is created and destroyed again before the screen opens, so none is running
        // when the list loads.
        Robolectric.buildService(FloatingNotifService::class.java).create().destroy()
        val screen = openDisablePopups()

        // With no listener running, the list is empty, the loading animation is hidden and the
        // no-data text shows.
        assertEquals(emptyList<String>(), rows(screen.findViewById(R.id.showAllAppRecyclerView)))
        assertEquals(View.GONE, screen.binding!!.showLottieLayout.root.visibility)
        assertEquals(View.VISIBLE, screen.binding!!.txtNoDataFound.visibility)
    }

    @Test
    fun quickControlBrightnessBarSwitchedOnWithWriteSettingsAllowed() {
        // Marks the write-settings app-op as allowed for this app's uid.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        val screen = open(QuickSettingsActivity::class.java)
        val preview = screen.activityBinding!!.quickControlPreviewLayout
        // The brightness panel in the preview starts hidden on a fresh install.
        assertEquals(View.GONE, preview.visibilityPanel.visibility)

        screen.findViewById<View>(R.id.imgBrightness).performClick()
        // Lets the click's posted work run before the stored flag and the panel are checked.
        pump()

        assertTrue(AppSettings.isBrightnessOnQuickControl(app))
        assertEquals(View.VISIBLE, preview.visibilityPanel.visibility)
    }

    @Test
    fun liveAlertsAlarmSwitchTurnsTheAlarmIslandOff() {
        val screen = openFromMain(R.id.llSystemAlerts, LiveAlertsActivity::class.java)
        // A fresh install starts with the alarm island on, so a single tap must turn it off.
        assertTrue(NotchPreferences.isAlarmNotch(app))

        screen.findViewById<View>(R.id.imgAlarmSwitch).performClick()

        assertFalse(NotchPreferences.isAlarmNotch(app))
    }

    @Test
    fun flashyBorderSingleColourPickedIsStored() {
        val screen = openFromMain(R.id.layoutBorderAnimation, BorderAnimationActivity::class.java)
        screen.findViewById<View>(R.id.linearColor).performClick()
        pump()
        // The picker is a dialog fragment found by its tag; its AlertDialog holds the confirm
        // button.
        val dialog = (screen.supportFragmentManager.findFragmentByTag("BorderAnimationColor") as ColorPickerDialog).dialog as AlertDialog
        find(dialog.window!!.decorView)!!.setColor(0xFF00C853.toInt(), true)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pump()

        // The stored value holds fields separated by ";"; the chosen colour is the second one, so
        // "…;#FF00C853" yields "#FF00C853".
        assertEquals("#FF00C853", AppSettings.getBorderAnimationSingleColor(app).split(";")[1])
    }

    /**
     * Depth-first search of the view tree that returns the first ColorPickerView found, or null
     * when there is none.
     */
    private fun find(view: View): ColorPickerView? {
        if (view is ColorPickerView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        return null
    }
}
