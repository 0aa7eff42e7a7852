package com.zentenix.notchscreenviex.calls

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.telephony.SubscriptionManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.notch2.SaveCallRecordTask
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.assertShowApart
import com.zentenix.notchscreenviex.activity.assertShows
import com.zentenix.notchscreenviex.activity.pump
import com.zentenix.notchscreenviex.activity.until
import com.zentenix.notchscreenviex.db.CallDatabase
import com.zentenix.notchscreenviex.service.CallEndSummaryScreen
import com.zentenix.notchscreenviex.service.CallHistoryScreen
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.UserCallHistoryActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import java.time.Duration

/**
 * An ended call saved by the app's save step (SaveCallRecordTask) is listed by CallHistoryScreen;
 * the save step is driven directly here (PhoneCallTest reaches it through a phone call's end).
 */
@RunWith(RobolectricTestRunner::class)
class CallHistoryTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        MyAccesibilityService.initialize(app) // the island service's context, as on connect
        runBlocking { listOf("+15550100", "+15550111").forEach { CallDatabase.getDatabase(app).callDao.deleteByNumber(it) } }
    }

    private lateinit var list: RecyclerView

    /** The rows the history screen shows once the database flow has delivered. */
    private fun historyRows(expected: Int): List<Pair<String, String>> {
        val screen = Robolectric.buildActivity(CallHistoryScreen::class.java).setup().get()
        list = screen.findViewById(R.id.rec_callHistory)
        fun rows() = (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            row.findViewById<TextView>(R.id.tv_caller).text.toString() to row.findViewById<TextView>(R.id.tv_statusTime).text.toString()
        }
        // The rows and their status lines are filled off the main thread.
        for (i in 1..50) {
            if (rows().size >= expected && rows().none { it.second.isEmpty() }) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 2340); list.layout(0, 0, 1080, 2340)
        }
        return rows()
    }

    @Test
    fun endedCallIsSavedAndListed() {
        runBlocking { SaveCallRecordTask("Incoming", "+15550100", "Alice", "2025-05-28 08:30", "05:15") }

        val last = runBlocking { CallDatabase.getDatabase(app).callDao.getLastCall() }!!
        assertEquals(listOf("Incoming", "+15550100", "Alice", "2025-05-28 08:30", "05:15"),
            listOf(last.c_status, last.c_number, last.c_name, last.c_time, last.c_duration))
        assertEquals(listOf("Alice" to "Incoming • 08:30 AM"), historyRows(1))
        val row = list.getChildAt(0)
        assertShowApart(*listOf(R.id.iv_icon, R.id.tv_caller, R.id.statusIcon, R.id.tv_statusTime, R.id.btn_call, R.id.btn_message)
            .map { row.findViewById<View>(it) }.toTypedArray())
    }

    /**
     * The call summary shows the caller, each action with its word and the recent calls; with two
     * SIMs and no default one, a recent call's call button asks which SIM to use; View all opens
     * the call history.
     */
    @Test
    fun theCallSummaryShowsItsActionsAndRecentCallsAndViewAllOpensTheHistory() {
        runBlocking { SaveCallRecordTask("Incoming", "+15550100", "Alice", "2025-05-28 08:30", "05:15") }
        val summary = Robolectric.buildActivity(CallEndSummaryScreen::class.java,
            CallEndSummaryScreen.createIntent(app, "Alice", "+15550100", 75)).setup().get()
        until { summary.recyclerView.childCount > 0 && summary.findViewById<View>(R.id.cardInfoCall).isShown }
        val row = summary.recyclerView.getChildAt(0)
        assertShowApart(*(listOf(R.id.imgClose, R.id.imgHomeCallend, R.id.call_info_profile, R.id.call_info_callerName,
            R.id.call_info_callerNumber, R.id.call_info_duration, R.id.txt1Call, R.id.txt_AddEdit, R.id.txt1Sms,
            R.id.txt1Message, R.id.txt1Setting, R.id.btnViewAll).map { summary.findViewById<View>(it) } +
            listOf(R.id.tv_caller, R.id.btn_call).map { row.findViewById(it) }).toTypedArray())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_CONTACTS)
        shadowOf(summary.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).setDisplayName("Work").buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(2).setDisplayName("Home").buildSubscriptionInfo())
        row.findViewById<View>(R.id.btn_call).performClick()
        pump()
        val sims = ShadowDialog.getLatestDialog()
        val simRows = sims.findViewById<RecyclerView>(R.id.sim_list)
        assertShows(sims.findViewById(R.id.lSimDialogBg))
        assertShowApart(sims.findViewById(R.id.dialog_title), *(0..1).flatMap { i ->
            listOf(R.id.sim_icon, R.id.sim_name).map { simRows.getChildAt(i).findViewById<View>(it) } }.toTypedArray())

        summary.findViewById<View>(R.id.btnViewAll).performClick()
        assertEquals(CallHistoryScreen::class.java.name, shadowOf(summary).nextStartedActivity.component!!.className)
    }

    /** A row opens the calls of its number, the number's own history screen. */
    @Test
    fun aRowOpensTheHistoryOfItsNumber() {
        runBlocking { SaveCallRecordTask("Incoming", "+15550100", "Alice", "2025-05-28 08:30", "05:15") }
        historyRows(1)
        list.getChildAt(0).performClick()

        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(UserCallHistoryActivity::class.java.name, opened.component!!.className)
        assertEquals("+15550100", opened.getStringExtra("user_number"))
    }

    /** A number's newest run of missed calls collapses into one row that counts them. */
    @Test
    fun repeatedMissedCallsShowAsOneCountedRow() {
        runBlocking {
            SaveCallRecordTask("Missed Call", "+15550111", "Bob", "2025-05-28 09:00", "00:00")
            SaveCallRecordTask("Missed Call", "+15550111", "Bob", "2025-05-28 09:05", "00:00")
        }
        assertEquals(listOf("Bob (2)" to "Missed Call (2) • 09:05 AM"), historyRows(1))
    }

    /** One number's history lists its calls under their day: a header row, then a row per call. */
    @Test
    fun oneNumbersHistoryListsItsCallsUnderTheirDay() {
        runBlocking {
            SaveCallRecordTask("Incoming", "+15550100", "Alice", "2025-05-28 08:30", "05:15")
            SaveCallRecordTask("Outgoing", "+15550100", "Alice", "2025-05-28 10:00", "01:00")
        }
        val intent = Intent(app, UserCallHistoryActivity::class.java).putExtra("user_number", "+15550100")
        val screen = Robolectric.buildActivity(UserCallHistoryActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rec_UserCallHistory)
        fun rows() = (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            (row.findViewById<TextView>(R.id.date_text) ?: row.findViewById(R.id.tv_status)).text.toString()
        }
        // The calls arrive through the database's flow and are grouped off the main thread.
        for (i in 1..50) {
            if (rows().size >= 3) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            list.measure(1080, 2340); list.layout(0, 0, 1080, 2340)
        }
        assertEquals(listOf("28 May, 2025", "Outgoing", "Incoming"), rows())
    }
}
