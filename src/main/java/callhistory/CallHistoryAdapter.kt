/*
 * Shows a call log in a RecyclerView, one row per phone number. submitCalls hands the raw calls to
 * buildHistoryItems on a background scope. That method groups the calls by number with spaces
 * removed, keeps the newest call of each group with a count of its leading run of missed calls,
 * and orders the groups newest first. The result goes to submitList on the main thread, where
 * CallDiffCallback diffs it against the shown list. Each CallViewHolder sets a row's colours and
 * text at once, then fills the time and contact photo in its own coroutine, which onViewRecycled
 * cancels before the holder is reused.
 */
package callhistory

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.recorder.SystemSettingsHelper
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.modelcall.CallAllHistoryItem
import com.zentenix.notchscreenviex.service.UserCallHistoryActivity
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CallHistoryAdapter(
    private val listener: CallActionListener,
    private val context: Context,
    private val darkMode: Boolean
) : ListAdapter<CallAllHistoryItem, CallHistoryAdapter.CallViewHolder>(CallDiffCallback()) {

    /**
     * Runs list building off the main thread; the SupervisorJob keeps a failed or cancelled build
     * from cancelling the scope, so later submitCalls can still launch.
     */
    private val scope: CoroutineScope = CoroutineScope( Dispatchers.Default + SupervisorJob())
    private var submitJob: Job? = null

    companion object {
        /**
         * Turns a stored time of the form yyyy-MM-dd HH:mm into a clock time, e.g. a stored 21:15
         * becomes 09:15 PM with an English default locale; null or empty gives an empty string,
         * and unparseable text is returned unchanged.
         */
        private fun formatCallTime(i:Int,s:String?): String {
            if (s.isNullOrEmpty()) return ""
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val outputFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
            return try {
                val date = inputFormat.parse(s)
                if (date != null) outputFormat.format(date) else s
            } catch (e: Exception) {
                s
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_call, parent, false)
        return CallViewHolder( view,listener = listener)
    }

    override fun onBindViewHolder(
        holder: CallViewHolder,
        position: Int
    ) {
        val item = getItem(position)
        var isLastItem = false
        try {
            // Marks the final row so bind can hide its divider line.
            isLastItem = position == itemCount - 1
        }catch (e:Exception){

        }
        holder.bind(item, position, context, isLastItem)
    }

    override fun onViewRecycled(holder: CallViewHolder) {
        // Cancels the row's pending time and photo work so a late result cannot be written into a
        // view that now shows another call.
        holder.cancelJobs()
        super.onViewRecycled(holder)
    }

    inner class CallViewHolder(
        itemView: View,
        private val listener: CallActionListener
    ) : RecyclerView.ViewHolder(itemView) {
        private val callerName: TextView = itemView.findViewById(R.id.tv_caller)
        private val timeText: TextView = itemView.findViewById(R.id.tv_statusTime)
        private val statusIcon: ImageView = itemView.findViewById(R.id.statusIcon)
        private val avatar: CircleImageView = itemView.findViewById(R.id.iv_icon)
        private val callButton: ImageView = itemView.findViewById(R.id.btn_call)
        private val messageButton: ImageView = itemView.findViewById(R.id.btn_message)
        private val bottomLine: View = itemView.findViewById(R.id.viewBottomLine)
        /**
         * Uses the main dispatcher so the coroutine's text and image updates run on the UI thread;
         * the slow work moves to IO with withContext.
         */
        private val scope: CoroutineScope = CoroutineScope( Dispatchers.Main + SupervisorJob())

        fun bind(item: CallAllHistoryItem, position: Int, context: Context, isLastItem: Boolean) {
            when (item) {
                is CallAllHistoryItem.CallAllItem -> {
                    val call = item.call
                    val missedCount = item.missedCount

                    // Missed calls get a red time line; other statuses use the half-transparent
                    // text colour of the current theme.
                    timeText.setTextColor(
                        if (call.c_status == "Missed Call") ContextCompat.getColor(context,R.color.red)
                        else ContextCompat.getColor(context,if (!darkMode) R.color.black_50 else R.color.white_50)
                    )

                    // Calls saved with the name Unknown show their number instead.
                    val displayName = if (call.c_name == "Unknown") call.c_number else call.c_name

                    callerName.setTextColor(ContextCompat.getColor(context,if (!darkMode) R.color.black else R.color.white))
                    // The count is added to the name only for runs of two or more missed calls,
                    // e.g. three missed in a row shows the name followed by (3); buildHistoryItems
                    // already stores 0 for a single missed call.
                    callerName.text = if (missedCount > 1 && call.c_status == "Missed Call") {
                        "$displayName (${missedCount})"
                    } else {
                        displayName
                    }
                    bottomLine.setBackgroundColor(
                        ContextCompat.getColor(context,
                            if (!darkMode) R.color.black_10 else R.color.white_10
                        )
                    )
                    bottomLine.visibility = if (isLastItem) {                        View.GONE                    } else {                        View.VISIBLE                    }

                    // Time and photo are filled in after bind returns, so the row keeps its
                    // earlier text and image until this coroutine resumes.
                    scope.launch {
                        val formattedTime = withContext(Dispatchers.IO) {  formatCallTime(position,call.c_time) }
                         // With three missed calls in a row this reads Missed Call (3) • 09:15 PM;
                         // since the count is 0 outside such runs, other rows show only status and
                         // time.
                         if (missedCount > 0) {
                            timeText.text = "${call.c_status} ($missedCount) • $formattedTime"
                        } else {
                            timeText.text = "${call.c_status} • $formattedTime"
                        }

                        val contactPhoto = withContext(Dispatchers.IO) {
                            SystemSettingsHelper.loadContactPhoto(context,call.c_number)
                        }
                        // Falls back to the default drawable when no photo bitmap comes back.
                        if (contactPhoto != null) {
                            avatar.setImageBitmap(contactPhoto)
                        } else {
                            avatar.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.resource_default))
                        }
                    }
                    when (call.c_status) {
                        "Missed Call" -> statusIcon.setImageResource(R.drawable.missedcall)
                        "Declined Call" -> statusIcon.setImageResource(R.drawable.declined)
                        "Outgoing" -> statusIcon.setImageResource(R.drawable.outgoing)
                        "Incoming" -> statusIcon.setImageResource(R.drawable.incoming)
                    }
                    // Button taps go to the listener given to the adapter, with the row's Call.
                    callButton.setOnClickListener { listener.onCallRequested(call) }
                    // The row opens the calls of its number.
                    itemView.setOnClickListener { context.startActivity(Intent(context, UserCallHistoryActivity::class.java).putExtra("user_number", call.c_number)) }
                    messageButton.setOnClickListener { listener.onMessageRequested(call) }
                }

                else -> Unit
            }
        }

        fun cancelJobs() {
            // Cancels only the children, so the holder's scope stays usable for the next bind.
            scope.coroutineContext.cancelChildren()
        }
    }

    class CallDiffCallback : DiffUtil.ItemCallback<CallAllHistoryItem>() {
        /**
         * Rows are the same only when both are call rows with the same c_id; any other item type
         * is never matched, so DiffUtil treats it as removed and re-added.
         */
        override fun areItemsTheSame(oldItem: CallAllHistoryItem, newItem: CallAllHistoryItem) =
            oldItem is CallAllHistoryItem.CallAllItem && newItem is CallAllHistoryItem.CallAllItem &&
                    oldItem.call.c_id == newItem.call.c_id
        /**
         * A matched row is rebound only when its Call differs by equality or its missed count
         * changed.
         */
        override fun areContentsTheSame(oldItem: CallAllHistoryItem, newItem: CallAllHistoryItem) =
            oldItem is CallAllHistoryItem.CallAllItem && newItem is CallAllHistoryItem.CallAllItem &&
                    oldItem.call == newItem.call && oldItem.missedCount == newItem.missedCount
    }

    /**
     * Receives taps on a row's call and message buttons.
     */
    interface CallActionListener {
        fun onCallRequested(call: Call)
        fun onMessageRequested(call: Call)
    }


    private suspend fun buildHistoryItems(calls: List<Call>): List<CallAllHistoryItem> {
        return withContext(Dispatchers.Default) {
            val result = mutableListOf<CallAllHistoryItem>()
            // The grouping key drops spaces, so +1 555 0100 and +15550100 land in one group.
            val grouped = calls.groupBy { call -> call.c_number.replace(" ", "") }
            val latestCallsWithMissedCount = mutableListOf<Pair<Call, Int>>()
            for ((number, callGroup) in grouped) {
                // c_time strings are compared as text; in the yyyy-MM-dd HH:mm form that
                // formatCallTime reads, this is also time order, so index 0 is the newest call.
                val sortedCallGroup = callGroup.sortedByDescending { call -> call.c_time }
                val latestCall = sortedCallGroup.firstOrNull() ?: continue

                // Counts how many calls in a row, from the newest back, were missed; the run stops
                // at the first other status, e.g. Missed, Missed, Incoming, Missed gives 2.
                if (latestCall.c_status == "Missed Call") {
                    var missedCount = 1
                    var nextIndex = 1
                    while (nextIndex < sortedCallGroup.size &&
                        sortedCallGroup[nextIndex].c_status == "Missed Call" &&
                        sortedCallGroup[nextIndex].c_number.replace(" ", "") == number
                    ) {
                        missedCount++
                        nextIndex++
                    }
                    // A lone missed call is stored as 0, so bind shows no count for it.
                    latestCallsWithMissedCount.add(Pair(latestCall, if (missedCount > 1) missedCount else 0))
                } else {
                    latestCallsWithMissedCount.add(Pair(latestCall, 0))
                }
            }

            // Groups are ordered by their newest call, newest first.
            val sortedLatestCalls = latestCallsWithMissedCount.sortedByDescending { pair -> pair.first.c_time }

            for ((latestCall, missedCount) in sortedLatestCalls) {
                result.add(CallAllHistoryItem.CallAllItem(latestCall, missedCount))
            }
            result
        }
    }

    fun submitCalls(calls: List<Call>) {
        // A newer list cancels the build of an older one, so the older cannot be submitted last.
        submitJob?.cancel()
        submitJob = scope.launch {
            // Builds from copies of each Call made with copy(), not from the caller's list.
            val immutableCalls = calls.map { it.copy() }
            val items = buildHistoryItems(immutableCalls)
            // submitList has to run on the main thread; toList hands ListAdapter a list separate
            // from the one just built.
            withContext(Dispatchers.Main) { submitList(items.toList()) }
        }
    }

}
