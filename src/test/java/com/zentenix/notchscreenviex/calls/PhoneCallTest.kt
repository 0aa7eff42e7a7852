package com.zentenix.notchscreenviex.calls

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.app.role.RoleManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Process
import android.provider.ContactsContract
import android.provider.ContactsContract.PhoneLookup
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callstate.CallStateListener
import app.callstate.NotchCallHandler
import app.model.CallState
import app.notch2.CallOverlayController
import app.notch2.NotchLayoutHolder
import app.notch2.SpeakerNotifier
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.CallActivity
import com.zentenix.notchscreenviex.activity.PermissionActivity
import com.zentenix.notchscreenviex.activity.assertShowApart
import com.zentenix.notchscreenviex.activity.assertShows
import com.zentenix.notchscreenviex.activity.textOn
import com.zentenix.notchscreenviex.activity.MainActivity
import com.zentenix.notchscreenviex.db.CallDatabase
import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.service.CallEndSummaryScreen
import com.zentenix.notchscreenviex.service.CallHistoryScreen
import com.zentenix.notchscreenviex.service.FloatingCallScreeningService
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.connectIsland
import com.zentenix.notchscreenviex.service.pump
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCallScreeningService
import org.robolectric.shadows.ShadowTelephonyManager
import java.time.Duration

/**
 * Phone calls as the system reports them: the main screen's start-up registers the app's phone
 * state listener, and the states the telephony service then delivers (ringing, off-hook, idle)
 * end in a call-history record when a call ends, with the status the call took; with the call
 * island on they show on the island. Also the permission screen's rows for calls and battery.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneCallTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var phone: ShadowTelephonyManager

    @Before
    fun startTheMainScreenWithPhoneAccess() {
        // A new process: no listener registered yet and no call in progress.
        NotchCallHandler.phoneStateListener = null
        CallOverlayController.telephonyManager = null
        NotchCallHandler.callState = CallState.CALL_ENDED
        FloatingCallScreeningService.callerNumber = ""
        MyAccesibilityService.initialize(app) // the island service's context, as on connect
        runBlocking { calls().forEach { CallDatabase.getDatabase(app).callDao.deleteById(it.c_id) } }

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        phone = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        // The telephony service reports the current (idle) state on registration; nothing is saved.
        until { FloatingCallScreeningService.callerNumber == null }
    }

    private fun calls(): List<Call> = runBlocking { CallDatabase.getDatabase(app).callDao.getCallFlow().first() }

    /** Lets the call steps run: they work on the IO threads and hop to the main thread. */
    private fun until(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertTrue("timed out", condition())
    }

    private fun state(state: Int, number: String? = null, reached: () -> Boolean) {
        phone.setCallState(state, number)
        until(reached)
    }

    private fun dialerNotification(vararg actions: String) {
        val builder = Notification.Builder(app, "calls").setSmallIcon(android.R.drawable.sym_call_outgoing)
            .setContentTitle("+15550126").setCategory(Notification.CATEGORY_CALL).setOngoing(true)
        actions.forEach { builder.addAction(Notification.Action.Builder(null as Icon?, it, PendingIntent.getBroadcast(app, 0, Intent(it), PendingIntent.FLAG_IMMUTABLE)).build()) }
        Robolectric.buildService(FloatingNotifService::class.java).create().get().onNotificationPosted(StatusBarNotification("com.google.android.dialer",
            "com.google.android.dialer", 1, null, Process.myUid(), 0, builder.build(), Process.myUserHandle(), null, System.currentTimeMillis()), null)
    }

    @Test
    fun mainScreenRegistersTheAppsPhoneStateListener() {
        assertTrue(phone.listener is CallStateListener)
        assertTrue(phone.listener === NotchCallHandler.phoneStateListener)
        assertEquals(emptyList<Call>(), calls())
    }

    @Test
    fun ringingThenIdleIsSavedAsAMissedCall() {
        state(TelephonyManager.CALL_STATE_RINGING, "+15550123") { NotchCallHandler.callState == CallState.INCOMING }
        state(TelephonyManager.CALL_STATE_IDLE) { calls().isNotEmpty() }

        assertEquals(listOf("Missed Call" to "+15550123"), calls().map { it.c_status to it.c_number })
    }

    @Test
    fun ringingAnsweredThenIdleIsSavedAsAnIncomingCall() {
        state(TelephonyManager.CALL_STATE_RINGING, "+15550124") { NotchCallHandler.callState == CallState.INCOMING }
        state(TelephonyManager.CALL_STATE_OFFHOOK) { NotchCallHandler.callState == CallState.ACTIVE }
        state(TelephonyManager.CALL_STATE_IDLE) { calls().isNotEmpty() }

        assertEquals(listOf("Incoming" to "+15550124"), calls().map { it.c_status to it.c_number })
    }

    /**
     * With the call island switched on in the call settings, a ringing call opens the call panel
     * with the caller, answering adds the running time, and the end closes both and opens the
     * after-call summary with the caller's name and number.
     */
    @Test
    fun theCallIslandShowsTheCallFromRingingToItsSummary() {
        val island = connectIsland(notificationAccess = true)
        val callSwitch = Robolectric.buildActivity(CallActivity::class.java).setup().get().findViewById<View>(R.id.imgSwitchCallMain)
        callSwitch.performClick()
        val callPanel = NotchLayoutHolder.notch_rl_call!!
        val timePanel = NotchLayoutHolder.notification_content_layout!!

        state(TelephonyManager.CALL_STATE_RINGING, "+15550126") { callPanel.visibility == View.VISIBLE }
        assertEquals("+15550126", NotchLayoutHolder.mainCallTitle!!.text.toString()) // no contact: the number
        // The caller, the speaker and the answer button draw on the panel.
        pump(2)
        for (shown in listOf(NotchLayoutHolder.mainCallTitle!!, NotchLayoutHolder.musicIcon!!, callPanel.findViewById(R.id.buttonReceiveCall)))
            assertTrue(shown.isShown && shown.height > 0)

        state(TelephonyManager.CALL_STATE_OFFHOOK) { timePanel.visibility == View.VISIBLE }
        assertEquals(View.GONE, callPanel.findViewById<View>(R.id.buttonReceiveCall).visibility)
        pump(10)
        // The running time shows beside the caller.
        assertShowApart(NotchLayoutHolder.mainCallTitle, NotchLayoutHolder.mainCallDuration)
        // The dialer's call notification offers a speaker action, which the panel's speaker button presses.
        dialerNotification("Hang up", "Speaker")
        until { SpeakerNotifier.speakerFound }
        NotchLayoutHolder.musicIcon!!.performClick()
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "Speaker" })

        state(TelephonyManager.CALL_STATE_IDLE) { calls().isNotEmpty() }
        until { callPanel.visibility == View.GONE && timePanel.visibility == View.GONE }
        assertEquals(listOf("Incoming", "+15550126", "Unknown"), calls().single().let { listOf(it.c_status, it.c_number, it.c_name) })

        val summary = shadowOf(app).nextStartedActivity
        assertEquals(CallEndSummaryScreen::class.java.name, summary.component!!.className)
        val screen = Robolectric.buildActivity(CallEndSummaryScreen::class.java, summary).setup().get()
        assertEquals("Unknown", screen.findViewById<TextView>(R.id.call_info_callerName).text.toString())
        assertEquals("+15550126", screen.findViewById<TextView>(R.id.call_info_callerNumber).text.toString())
        callSwitch.performClick()
        assertFalse(AppPreferences.loadCallEnabled(app))
        island.destroy()
    }

    /** With the call island off, a saved contact's missed call shows in the history under the contact's name. */
    @Test
    fun aContactsCallShowsInTheHistoryUnderTheContactsName() {
        Robolectric.setupContentProvider(OneContact::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        state(TelephonyManager.CALL_STATE_RINGING, "+15550101") { NotchCallHandler.callState == CallState.INCOMING }
        state(TelephonyManager.CALL_STATE_IDLE) { calls().isNotEmpty() }

        val history = Robolectric.buildActivity(CallHistoryScreen::class.java).setup().get().findViewById<RecyclerView>(R.id.rec_callHistory)
        until { history.measure(1080, 2340); history.layout(0, 0, 1080, 2340); history.childCount == 1 }
        assertShows(textOn(history, "Ada"))
    }

    /** The phone's contacts: Ada at +15550101. */
    class OneContact : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(PhoneLookup.DISPLAY_NAME)).apply { if (uri.lastPathSegment == "+15550101") addRow(arrayOf("Ada")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** A ring with no number is saved as an unknown caller, not as the text "null". */
    @Test
    fun aRingWithoutANumberIsSavedAsUnknown() {
        state(TelephonyManager.CALL_STATE_RINGING) { NotchCallHandler.callState == CallState.INCOMING }
        state(TelephonyManager.CALL_STATE_IDLE) { calls().isNotEmpty() }

        assertEquals(listOf("Unknown", "Unknown"), calls().single().let { listOf(it.c_number, it.c_name) })
    }

    /** The permission screen's call row asks for the call-screening role, its battery row to leave battery optimisation. */
    @Test
    fun thePermissionScreensCallAndBatteryRowsAskTheSystem() {
        val screen = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.imgcalllayout).performClick()
        val role = shadowOf(screen).nextStartedActivity
        assertEquals(RoleManager.ACTION_REQUEST_ROLE to RoleManager.ROLE_CALL_SCREENING, role.action to role.getStringExtra(Intent.EXTRA_ROLE_NAME))
        screen.findViewById<View>(R.id.imgbatterypermi).performClick()
        val battery = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS to "package:${app.packageName}", battery.action to battery.dataString)
    }

    @Test
    fun idleWithNoCallInProgressSavesNothing() {
        // A number screened before the phone rang is dropped by the end step, which saves no record.
        FloatingCallScreeningService.callerNumber = "+15550125"
        state(TelephonyManager.CALL_STATE_IDLE) { FloatingCallScreeningService.callerNumber == null }

        assertEquals(CallState.CALL_ENDED, NotchCallHandler.callState)
        assertEquals(emptyList<Call>(), calls())
    }

    @Test
    fun aScreenedCallRingsAtOnceAndItsNumberIsKept() {
        val screening = Robolectric.setupService(FloatingCallScreeningService::class.java)
        screening.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(android.net.Uri.fromParts("tel", "+15550127", null)).build())
        // The system is answered at once, and the call is let through.
        val response = Shadow.extract<ShadowCallScreeningService>(screening).lastRespondToCallInput.get().callResponse
        assertFalse(response.disallowCall || response.rejectCall)
        assertEquals("+15550127", FloatingCallScreeningService.callerNumber)
    }
}
