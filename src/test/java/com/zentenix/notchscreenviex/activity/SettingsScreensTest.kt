package com.zentenix.notchscreenviex.activity

import android.Manifest
import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.IAccessibilityServiceClient
import android.accessibilityservice.IAccessibilityServiceConnection
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Binder
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import app.notch2.AppRepository
import app.notch2.IslandPrefs
import app.notch2.NotchLayoutHolder
import app.recorder.AppPreferences
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerView
import com.willy.ratingbar.BaseRatingBar
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Screens reached from the main screen's entries (and the two opened otherwise, with the intents
 * the app builds): the per-app notch colour the island then uses, the survey's and the feedback
 * screen's mail, and Ask AI on text selected in another app, up to the request of a question sent.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private var island: ServiceController<MyAccesibilityService>? = null

    @Before
    fun freshInstall() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zentenix.notchscreenviex.androidx-startup")
        freshSettings()
        AppRepository.prepare(AppRepository.BlockType.ALL)
    }

    @After
    fun stopIsland() {
        island?.let { if (MyAccesibilityService.isRunning()) it.destroy() }
    }

    /** The system binds the island service once the user has enabled it. */
    private fun connectIsland() {
        // Switching the island on grants the accessibility service and notification access.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "${app.packageName}/${app.packageName}.service.FloatingNotifService")
        AppPreferences.setIslandEnabled(app, true)
        AppPreferences.saveInt(app, "notchHeight", 40)
        val controller = Robolectric.buildService(MyAccesibilityService::class.java).create()
        island = controller
        IAccessibilityServiceClient.Stub.asInterface(controller.get().onBind(Intent())).init(
            object : IAccessibilityServiceConnection.Default() {
                override fun getServiceInfo() = AccessibilityServiceInfo()
            }, 1, Binder())
        until { MyAccesibilityService.isOverlayAttached() }
        pump(5)
    }

    /** Picks [color] in the colour picker that [activity] shows under [tag] and confirms it. */
    private fun pickColor(activity: AppCompatActivity, tag: String, color: Int) {
        pump()
        val picker = activity.supportFragmentManager.findFragmentByTag(tag) as ColorPickerDialog
        val dialog = picker.dialog as AlertDialog
        find(dialog.window!!.decorView, ColorPickerView::class.java)!!.setColor(color, true)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pump()
    }

    private fun <V : View> find(view: View, type: Class<V>): V? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    private fun rows(list: RecyclerView): Int {
        list.measure(1080, 2340); list.layout(0, 0, 1080, 2340)
        return list.childCount
    }

    @Test
    fun perAppNotchColourChosenOnItsScreenIsTheIslandsColourForThatApp() {
        installApp("com.example.maps", "Maps")
        val screen = openFromMain(R.id.layoutNotchByAppColor, NotchByAppColorActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvBgColorAppList)
        until { rows(list) == 1 }

        list.getChildAt(0).performClick()
        pickColor(screen, "notch_by_app_color_dialog", 0xFF00C853.toInt())

        assertEquals("#FF00C853", NotchPreferences.getNotchCustomAppColor(app, "com.example.maps"))
        assertEquals(0xFF00C853.toInt(), IslandPrefs.loadNotchColors(true, "com.example.maps").first)
    }

    @Test
    fun resetOnThePerAppColourScreenGivesTheAppsTheStoredNotchColourAgain() {
        installApp("com.example.maps", "Maps")
        AppSettings.setNotchCustomAppColor(app, "com.example.maps", "#FF00C853")
        val screen = openFromMain(R.id.layoutNotchByAppColor, NotchByAppColorActivity::class.java)
        until { rows(screen.findViewById(R.id.rvBgColorAppList)) == 1 }

        screen.findViewById<View>(R.id.btnReset).performClick()
        until { NotchPreferences.getNotchCustomAppColor(app, "com.example.maps") == null }

        // The island falls back to the notch colour stored for all apps.
        assertEquals(IslandPrefs.loadNotchColors(false, "").first, IslandPrefs.loadNotchColors(true, "com.example.maps").first)
    }

    @Test
    fun surveySendsAMailWithTheRatingsGivenAndTheNote() {
        val survey = openFromMain(R.id.layoutSurvey, SurveyActivity::class.java)
        survey.findViewById<View>(R.id.callRate4).performClick()
        survey.findViewById<EditText>(R.id.note_edt).setText("Works well")
        survey.findViewById<View>(R.id.cv_submit).performClick()

        // No Gmail on this device: the user picks a mail app.
        val chooser = shadowOf(survey).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.contains("\u25C6 Call : \u2b50\u2b50\u2b50\u2b50\n"))
        assertTrue(body, body.contains("\u25C6 More Suggestion : \nWorks well"))
        assertFalse(body, body.contains("Notification")) // categories left unrated are not listed
    }

    @Test
    fun feedbackSendsAMailWithTheStarsGiven() {
        // The rate dialog opens the feedback screen with this plain intent.
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, Intent(app, FeedbackActivity::class.java)).setup().get()
        feedback.findViewById<BaseRatingBar>(R.id.baseRatingBar).rating = 3f
        feedback.findViewById<EditText>(R.id.note_edt).setText("Needs a darker theme")
        feedback.findViewById<View>(R.id.submitFeedbackButton).performClick()

        val mail = shadowOf(feedback).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.contains("Satisfaction: \u2b50\u2b50\u2b50 \n"))
        assertTrue(body, body.contains("Needs a darker theme"))
    }

    @Test
    fun feedbackOfFourCharactersOrFewerIsNotSent() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, Intent(app, FeedbackActivity::class.java)).setup().get()
        val note = feedback.findViewById<EditText>(R.id.note_edt)
        note.setText("Good")
        feedback.findViewById<View>(R.id.submitFeedbackButton).performClick()

        assertNull(shadowOf(feedback).nextStartedActivity)
        assertEquals("Write at-least 5 characters", note.error?.toString())
    }

    /** Text selected in another app and sent to this one from the selection menu. */
    private fun processText(text: String) = Robolectric.buildActivity(OuterDialogTransparentActivity::class.java,
        Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").setClassName(app, OuterDialogTransparentActivity::class.java.name)
            .putExtra(Intent.EXTRA_PROCESS_TEXT, text)).setup().get()

    @Test
    fun selectedTextSentToTheAppOpensAskAiWithIt() {
        connectIsland()
        val screen = processText("What is a dynamic island?")
        assertTrue(screen.isFinishing)

        until { NotchLayoutHolder.askInputText?.text?.toString() == "What is a dynamic island?" }
        assertNull(shadowOf(screen).nextStartedActivity)
        // The panel shows on the island with the question in its input.
        until { NotchLayoutHolder.askAiRootLayout!!.isShown && NotchLayoutHolder.askInputText!!.let { it.isShown && it.height > 0 } }
        // Beside it, its clear and send buttons show with their images, and the mic has its place.
        assertShowApart(NotchLayoutHolder.askInputText, NotchLayoutHolder.clearButton, NotchLayoutHolder.sendButton)
        assertTrue(NotchLayoutHolder.sendButton!!.drawable != null && NotchLayoutHolder.micButton!!.width > 0)
        // The mic, without the microphone permission, has the transparent screen ask for it.
        NotchLayoutHolder.micButton!!.performClick()
        val ask = shadowOf(app).nextStartedActivity
        assertEquals("show_microphone_permission", ask.getStringExtra("action_type"))
        // Refused, the permission dialog reads on its own panel: title, description, Cancel and Setting.
        val asking = Robolectric.buildActivity(OuterDialogTransparentActivity::class.java, ask).setup().get()
        val micRequest = shadowOf(asking).lastRequestedPermission
        asking.onRequestPermissionsResult(micRequest.requestCode, micRequest.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        pump()
        val refused = ShadowDialog.getLatestDialog()
        assertShowApart(refused.findViewById(R.id.txtTitle), refused.findViewById(R.id.txtDesc),
            refused.findViewById(R.id.txtPositive), refused.findViewById(R.id.txtNegative))
        assertNotNull((refused.findViewById<View>(R.id.txtTitle).parent as View).background)
        // Allowed, the transparent screen closes.
        val micScreen = Robolectric.buildActivity(OuterDialogTransparentActivity::class.java, ask).setup().get()
        val asked = shadowOf(micScreen).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        micScreen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(micScreen.isFinishing)

        // A question typed and sent, online, goes to the socket client, whose address is a hidden
        // string: the stand-in lookup gives back its key, which no request can take as a URL.
        val network = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        NotchLayoutHolder.askInputText!!.setText("How big is it?")
        val request = assertThrows(IllegalArgumentException::class.java) { NotchLayoutHolder.sendButton!!.performClick() }
        assertTrue(request.message, request.message!!.endsWith("no scheme was found for -67768..."))
        assertEquals("How big is it?", NotchLayoutHolder.questionTextView!!.text.toString())
    }

    @Test
    fun selectedTextWithTheIslandOffOpensTheMainScreenInstead() {
        AppPreferences.setIslandEnabled(app, false)
        val screen = processText("What is a dynamic island?")

        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity?.component?.className)
        assertTrue(screen.isFinishing)
    }
}
