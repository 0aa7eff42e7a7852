/*
 * Turns a list of Call records into a RecyclerView list in which each day gets a date header
 * followed by that day's calls, with days and calls newest first, and colours every row for a
 * light or dark theme. submitCalls copies the calls and launches a coroutine that groups and sorts
 * them on Dispatchers.Default, then hands the result to ListAdapter.submitList on the main thread.
 * A newer submit cancels the pending one. getItemViewType, onCreateViewHolder and onBindViewHolder
 * route Header items to DateViewHolder and CallItem items to CallViewHolder, while
 * CallDiffCallback matches headers by label and calls by c_id.
 */
package callhistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.recorder.StringResolver

import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.modelcall.CallUserHistoryItem

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * dark picks the colour set used by both holders, and listener receives long presses on call rows.
 */
class UserCallHistoryAdapter(
    private val context: Context,
    private val dark: Boolean,
    private val listener: OnCallClickListener?
) : ListAdapter<CallUserHistoryItem, RecyclerView.ViewHolder>(CallDiffCallback()) {

    /**
     * These values are returned by getItemViewType and switched on in onCreateViewHolder, so the
     * two must stay in step.
     */
    companion object {
        private const val VIEW_TYPE_DATE = 0
        private const val VIEW_TYPE_CALL = 1
    }

    /**
     * SupervisorJob keeps one failed or cancelled submit from cancelling the scope for later
     * submits; the scope itself is cancelled only in onDetachedFromRecyclerView.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Holds the latest submit so that the next call can cancel a build that has not finished,
     * which keeps an older list from being submitted after a newer one.
     */
    private var submitJob: Job? = null

    /**
     * callback runs only after submitList has committed the new list, and it does not run if this
     * submit is cancelled first.
     */
    fun submitCalls(calls: List<Call>, callback: (() -> Unit)? = null) {
        submitJob?.cancel()
        submitJob = scope.launch {
            // The build works on copies made by Call.copy() rather than on the caller's objects.
            val safeCalls = calls.map { it.copy() }
            val sortedItems = buildHistoryItems(safeCalls)
            // The coroutine already runs on Main; this keeps submitList on the main thread, as
            // ListAdapter requires.
            withContext(Dispatchers.Main) {
                submitList(sortedItems.toList()) { callback?.invoke() }
            }
        }
    }

    /**
     * The result alternates one Header with the CallItems of that day, for example
     * [Header("Today"), call 09:40, call 08:30, Header("Yesterday"), call 22:10].
     */
    private suspend fun buildHistoryItems(calls: List<Call>): List<CallUserHistoryItem> =
        withContext(Dispatchers.Default) {
            val result = mutableListOf<CallUserHistoryItem>()

            // SimpleDateFormat is not thread-safe, so each build creates its own instances instead
            // of sharing fields.
            val dateTimeFullFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            // Group by yyyy-MM-dd, falling back to the raw time when it can't be parsed
            val groupedCalls = calls.groupBy { call ->
                try {
                    // "2025-05-28 08:30" parses and is reformatted to the key "2025-05-28"; calls
                    // on the same day share that key.
                    val fullDateTime = dateTimeFullFormat.parse(call.c_time)
                    dateFormat.format(fullDateTime)
                } catch (e: Exception) {
                    call.c_time
                }
            }

            // yyyy-MM-dd strings sort in date order, so descending string order puts the newest
            // day first; fallback keys taken from raw c_time sort among them by plain string
            // order.
            groupedCalls.keys.sortedDescending().forEach { date ->
                val formattedDate = formatDateLabel(date)
                result.add(CallUserHistoryItem.Header(formattedDate))
                groupedCalls[date]
                    ?.sortedWith(CallTimeComparator())
                    ?.forEach {
                        result.add(CallUserHistoryItem.CallItem(it))
                    }
            }

            return@withContext result
        }

    /**
     * A key that does not parse as yyyy-MM-dd comes back unchanged; otherwise it becomes the today
     * or yesterday string, or a label such as "28 May, 2025".
     */
    private fun formatDateLabel(dateStr: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date = try {
            format.parse(dateStr)
        } catch (e: Exception) {
            return dateStr
        }

        val todayCal = Calendar.getInstance()
        val dateCal = Calendar.getInstance().apply { time = date }

        return when {
            isSameDay(todayCal, dateCal) -> StringResolver.getString(context, R.string.today)
            isYesterday(todayCal, dateCal) -> StringResolver.getString(context, R.string.yesterday)
            else -> {
                SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(date)
            }
        }
    }

    /**
     * Compares year and day of year, so 31 Dec 2024 and 1 Jan 2025 are different days even though
     * they are adjacent.
     */
    private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Calendar.add rolls across the year boundary, so on 1 Jan 2025 yesterday is 31 Dec 2024.
     */
    private fun isYesterday(today: Calendar, other: Calendar): Boolean {
        val yesterday = Calendar.getInstance().apply {
            time = today.time
            add(Calendar.DAY_OF_YEAR, -1)
        }
        return isSameDay(yesterday, other)
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is CallUserHistoryItem.Header -> VIEW_TYPE_DATE
            is CallUserHistoryItem.CallItem -> VIEW_TYPE_CALL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_DATE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_call_history_date, parent, false)
                DateViewHolder(view)
            }

            VIEW_TYPE_CALL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_user_call_history, parent, false)
                // CallViewHolder receives the adapter's context explicitly, while DateViewHolder
                // reads it from the outer class.
                CallViewHolder(view, context)
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        when (item) {
            is CallUserHistoryItem.Header -> {
                (holder as DateViewHolder).bind(item.date)
            }

            is CallUserHistoryItem.CallItem -> {
                // The divider is hidden for the last call of each day, meaning the call at the end
                // of the list or one followed by a header. For [Header, Call, Call, Header, Call],
                // positions 2 and 4 get true.
                val showBottomLine = try {
                    val isLastItem = position == itemCount - 1
                    val nextItem = if (!isLastItem) getItem(position + 1) else null
                    isLastItem || nextItem is CallUserHistoryItem.Header
                } catch (e: Exception) {
                    false // Swallows and returns 'false', not rethrow
                }

                (holder as CallViewHolder).bind(item.call, item.missedCallCount, showBottomLine)
            }


        }
    }

    /**
     * Being an inner class, this holder reads the adapter's context and dark flag directly.
     */
    inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val dateText: TextView = itemView.findViewById(R.id.date_text)
        private val containerLayout: LinearLayout = itemView.findViewById(R.id.linBgDateItemBack)

        fun bind(date: String) {
            dateText.text = date
            containerLayout.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    if (!dark) R.color.bg_backside_light else R.color.bg_backside_dark
                )
            )
            dateText.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (!dark) R.color.black_50 else R.color.white_50
                )
            )
        }
    }

    inner class CallViewHolder(itemView: View, private val context: Context) :
        RecyclerView.ViewHolder(itemView) {

        private val statusText: TextView = itemView.findViewById(R.id.tv_status)
        private val timeText: TextView = itemView.findViewById(R.id.tv_timeCall)
        private val durationText: TextView = itemView.findViewById(R.id.tv_duration)
        private val iconView: ImageView = itemView.findViewById(R.id.iv_iconUser)
        private val bottomLine: View = itemView.findViewById(R.id.viewBottomLine)

        /**
         * isLast is the showBottomLine value from onBindViewHolder.
         */
        fun bind(call: Call, missedCount: Int, isLast: Boolean) {
            // The count is appended only to missed calls with more than one miss, for example
            // "Missed Call (3)".
            statusText.text = if (missedCount > 1 && call.c_status == "Missed Call") {
                "${call.c_status} ($missedCount)"
            } else {
                call.c_status
            }

            if (call.c_status == "Missed Call") {
                statusText.setTextColor(ContextCompat.getColor(context, R.color.red))
            } else {
                statusText.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (!dark) R.color.black else R.color.white
                    )
                )
            }

            // Colours are set on every bind because holders are recycled between light and dark
            // rows, and the status colour differs per call.
            timeText.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (!dark) R.color.black_50 else R.color.white_50
                )
            )
            durationText.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (!dark) R.color.black_50 else R.color.white_50
                )
            )
            bottomLine.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    if (!dark) R.color.black_10 else R.color.white_10
                )
            )

            bottomLine.visibility = if (isLast) View.GONE else View.VISIBLE

            // Format time: 2025-05-28 08:30 -> May 28, 08:30 AM
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            // hh and a give a 12-hour clock with the locale's AM/PM marker; if c_time does not
            // parse, the raw string is shown.
            val outputFormat = SimpleDateFormat("MMM dd, hh:mm a", Locale.getDefault())
            val formattedTime = try {
                outputFormat.format(inputFormat.parse(call.c_time))
            } catch (e: Exception) {
                call.c_time
            }

            timeText.text = formattedTime

            // Convert call.c_duration (eg: "05:15") to readable format
            durationText.text = formatDuration(call.c_duration)

            // Only a long press reaches the listener; returning true consumes the event so no
            // normal click follows.
            itemView.setOnLongClickListener {
                listener?.onCallClick(call, itemView)
                true
            }

            when (call.c_status) {
                "Incoming" -> iconView.setImageResource(R.drawable.incoming)

                "Outgoing" -> iconView.setImageResource(R.drawable.outgoing)

                "Missed Call" -> iconView.setImageResource(R.drawable.missedcall)

                "Declined Call" -> iconView.setImageResource(R.drawable.declined)
            }
        }

        /**
         * Expects "minutes:seconds", where minutes may exceed 59. For "75:05", the total is 4505
         * s, giving 1 h, 15 m and 5 s, so the result is "1h 15m 5s". "05:00" gives "5m" and
         * "00:00" gives "0s". Strings without exactly two parts, or with non-numeric parts, are
         * returned unchanged.
         */
        private fun formatDuration(duration: String): String {
            try {
                val parts = duration.split(":")
                if (parts.size == 2) {
                    val minutes = parts[0].toLongOrNull() ?: return duration
                    val seconds = parts[1].toLongOrNull() ?: return duration

                    val totalSeconds = minutes * 60 + seconds
                    val hrs = totalSeconds / 3600
                    val mins = (totalSeconds % 3600) / 60
                    val secs = totalSeconds % 60

                    return buildString {
                        if (hrs > 0) append("${hrs}h")
                        if (mins > 0) {
                            if (hrs > 0) append(" ")
                            append("${mins}m")
                        }
                        // Seconds are also written when hours and minutes are both zero, so a zero
                        // duration still shows "0s".
                        if (secs > 0 || (hrs == 0L && mins == 0L)) {
                            if (hrs > 0 || mins > 0) append(" ")
                            append("${secs}s")
                        }
                    }.ifEmpty { "0s" }
                }
            } catch (e: Exception) {
                // Unparseable durations are shown as they are
            }
            return duration
        }
    }

    interface OnCallClickListener {
        fun onCallClick(call: Call, view: View)
    }

    /**
     * Cancelling the scope stops a pending submit; after this the scope is cancelled, so later
     * submitCalls coroutines do not run.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        scope.cancel()
    }

    class CallDiffCallback : DiffUtil.ItemCallback<CallUserHistoryItem>() {
        override fun areItemsTheSame(
            oldItem: CallUserHistoryItem,
            newItem: CallUserHistoryItem
        ): Boolean {
            return when {
                oldItem is CallUserHistoryItem.Header && newItem is CallUserHistoryItem.Header -> {
                    oldItem.date == newItem.date
                }

                oldItem is CallUserHistoryItem.CallItem && newItem is CallUserHistoryItem.CallItem -> {
                    // Rows for the same c_id count as the same item, so ListAdapter can animate a
                    // change rather than a remove and insert.
                    oldItem.call.c_id == newItem.call.c_id
                }

                else -> false
            }
        }

        override fun areContentsTheSame(
            oldItem: CallUserHistoryItem,
            newItem: CallUserHistoryItem
        ): Boolean {
            return when {
                oldItem is CallUserHistoryItem.Header && newItem is CallUserHistoryItem.Header -> {
                    oldItem.date == newItem.date
                }

                oldItem is CallUserHistoryItem.CallItem && newItem is CallUserHistoryItem.CallItem -> {
                    // Any difference in the Call's equals result or in missedCallCount makes
                    // ListAdapter rebind the row.
                    oldItem.call == newItem.call && oldItem.missedCallCount == newItem.missedCallCount
                }

                else -> false
            }
        }
    }

    class CallTimeComparator : Comparator<Call> {
        override fun compare(o1: Call, o2: Call): Int {
            // Compares the raw c_time strings, which orders them chronologically only while they
            // share the "yyyy-MM-dd HH:mm" layout; swapping o1 and o2 puts the latest first.
            return compareValues(o2.c_time, o1.c_time) // Descending order
        }
    }
}
