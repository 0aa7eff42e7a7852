package com.zentenix.notchscreenviex.service

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callhistory.CallHistoryAdapter
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.db.CallDatabase
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.service.HistoryCollector
import com.zentenix.notchscreenview.service.deleteCall
import com.zentenix.notchscreenview.service.loadHistoryFor
import kotlinx.coroutines.launch

/**
 * All recent calls from the call database, opened by "View all" on the call-end summary. Each row
 * can call back (dialer) or send a message; UserCallHistoryActivity closes this screen with it.
 */
class CallHistoryScreen : AppCompatActivity(), CallHistoryAdapter.CallActionListener {

    internal var historyAdapter: CallHistoryAdapter? = null
    /** The calls last emitted by the database; deleteCall removes from this copy. */
    internal var currentCalls: ArrayList<Call>? = null
    private var recyclerView: RecyclerView? = null
    private var loadingLayout: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_history_screen)
        instance = this
        MyAppIsland.logAnalyticsEvent(this, "CallHistoryScreen", "ScreenOpen")

        findViewById<View>(R.id.backButton)?.setOnClickListener { onBackPressed() }

        val recyclerView = findViewById<RecyclerView>(R.id.rec_callHistory)
        val loadingLayout = findViewById<View>(R.id.cl_loading)
        this.recyclerView = recyclerView
        this.loadingLayout = loadingLayout
        recyclerView.layoutManager = LinearLayoutManager(this)
        historyAdapter = CallHistoryAdapter(
            listener = this,
            context = this,
            darkMode = NotchPreferences.isDarkModeEnabled(this)
        )
        recyclerView.adapter = historyAdapter

        loadingLayout?.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE

        lifecycleScope.launch {
            try {
                loadHistoryFor()
            } catch (_: Exception) {
            }
        }
    }

    /** Every emission replaces the list; the loading view goes on the first one, even if empty. */
    internal suspend fun loadHistory() {
        val collector = HistoryCollector(this)
        CallDatabase.getDatabase(this).callDao.getCallFlow().collect {
            collector.emit(it)
            updateEmptyState()
        }
    }

    internal fun updateEmptyState() {
        loadingLayout?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    /** Deletes the call, and every call with its number, from the database and the list. */
    internal suspend fun removeFromStorage(call: Call) {
        deleteCall(call)
    }

    override fun onCallRequested(call: Call) {
        MyAppIsland.logAnalyticsEvent(this, "CallHistoryScreen", "CallButton")
        try {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call.c_number)))
        } catch (_: Exception) {
            Toast.makeText(this, "No phone app found", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onMessageRequested(call: Call) {
        MyAppIsland.logAnalyticsEvent(this, "CallHistoryScreen", "MessageButton")
        try {
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + call.c_number)))
        } catch (_: Exception) {
            Toast.makeText(this, "No messaging app found", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        /** The open history screen, or null. */
        var instance: CallHistoryScreen? = null
            private set
    }
}
