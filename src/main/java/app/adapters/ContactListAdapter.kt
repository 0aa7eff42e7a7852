/*
 * Shows contacts in a RecyclerView, keeping the full ordered list in allContacts and the rows on
 * screen in displayedContacts. updateContacts replaces both lists and tells the listener.
 * filterContacts narrows displayedContacts by matching normalized names: an empty query is applied
 * at once, while other queries wait 150 ms, filter on a background coroutine and apply the result
 * on the main thread. List replacements are diffed with DiffUtil so rows animate. The drag
 * callback moves rows in displayedContacts and, when no query is set, copies that order back into
 * allContacts and reports it.
 */
package app.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.Models.ContactModel
import com.zentenix.notchscreenviex.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContactListAdapter(
    val context: Context,
    val languageAdapter: ContactActionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Full, unfiltered list in its current order. It is replaced by updateContacts and, after a
     * drag with no query set, by clearView.
     */
    private var allContacts = mutableListOf<ContactModel>()
    /**
     * Rows on screen. bind, getItemCount and onMove all index into it, so each replacement is
     * paired with a dispatched diff.
     */
    private var displayedContacts = mutableListOf<ContactModel>()
    /**
     * Normalized last query. Empty means no filter, which is also the only state in which rows can
     * be dragged.
     */
    private var searchQuery: String = ""
    /**
     * Pending delayed filter. It is cancelled before each new query so only the latest query's
     * result is applied.
     */
    private var searchJob: Job? = null

    // Removes invisible/zero-width characters, trims and lower-cases the text for matching.
    fun normalizeText(value: String): String {
        var s = value.replace("\u200B", "")
            .replace("\u200C", "")
            .replace("\u200D", "")
            .replace("\uFEFF", "")
            .replace("\u00AD", "")
            .replace("\u2060", "")
            .replace("\u180E", "")
            .trim()

        // Kotlin's lowercase() uses the root locale, so matching does not depend on the device
        // language.
        s = s.lowercase()

        return s
    }

    interface ContactActionListener {
        fun onContactsUpdated(contacts: List<ContactModel>)
        fun onRemoveClicked(contact: ContactModel)
        fun onOrderChanged(contacts: List<ContactModel>)
    }

    /**
     * Shown when photoUri is null or empty, while Glide loads, and when setting up the load
     * throws.
     */
    private var placeholderRes: Int = R.drawable.ic_contact_placeholder

    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.appName)
        val logo: ImageView = itemView.findViewById(R.id.appLogo)
        val removeButton: ImageView = itemView.findViewById(R.id.btnRemove)

        fun bind(position: Int) {
            // contact is captured at bind time, so the remove click reports this row's contact as
            // of its last bind.
            val contact = displayedContacts[position]
            nameText.text = contact.name

            val photo = contact.photoUri

            if (photo.isNullOrEmpty()) {
                logo.setImageResource(placeholderRes)
            } else {
                try {
                    // The load is asynchronous. The catch only covers exceptions thrown while the
                    // request is being built.
                    Glide.with(context).load(Uri.parse(photo)).placeholder(placeholderRes).into(logo)
                } catch (_: Exception) {
                    logo.setImageResource(placeholderRes)
                }
            }

            removeButton.setOnClickListener {
                languageAdapter?.onRemoveClicked(contact)
            }
        }
    }

    /**
     * phoneNumber is the identity key. Example: a renamed contact keeps its number, so DiffUtil
     * reports a change to that row rather than a removal plus an insertion.
     */
    class ContactDiffCallback(
        private val oldList: List<ContactModel>,
        private val newList: List<ContactModel>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.phoneNumber == newItem.phoneNumber
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.phoneNumber == newItem.phoneNumber &&
                    oldItem.name == newItem.name &&
                    oldItem.photoUri == newItem.photoUri
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        // item_quick_setting must contain the appName, appLogo and btnRemove views that the holder
        // looks up.
        val v = LayoutInflater.from(context).inflate(R.layout.item_quick_setting, parent, false)
        return ContactViewHolder(v)
    }

    override fun getItemCount(): Int = displayedContacts.size

    /**
     * The cast holds because onCreateViewHolder only creates ContactViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ContactViewHolder).bind(position)
    }

    fun filterContacts(query: String) {
        searchQuery = normalizeText(query)

        // A query made only of spaces and removed characters also counts as empty. It skips the
        // delay and restores the full list immediately.
        if (searchQuery.isEmpty()) {
            searchJob?.cancel()
            val fullList = allContacts.toList()
            val diff = DiffUtil.calculateDiff(ContactDiffCallback(displayedContacts, fullList))
            displayedContacts = fullList.toMutableList()
            diff.dispatchUpdatesTo(this)
            return
        }

        // Debounced search: filtering runs off the main thread, results are applied on it.
        searchJob?.cancel()
        // The delay is the debounce window. Typing "a", "an", "ann" within 150 ms cancels the
        // first two jobs while they wait, so only "ann" is filtered.
        searchJob = CoroutineScope(Dispatchers.IO).launch {
            delay(150)
            val filtered = allContacts.filter {
                // This is a substring match, so "ann" matches "Joanne". Contacts with a null name
                // never match a non-empty query.
                it.name?.let { name -> normalizeText(name).contains(searchQuery) } ?: false
            }
            // The diff and the list swap happen together on the main thread, where RecyclerView
            // reads displayedContacts.
            withContext(Dispatchers.Main) {
                val diff = DiffUtil.calculateDiff(ContactDiffCallback(displayedContacts, filtered))
                displayedContacts = filtered.toMutableList()
                diff.dispatchUpdatesTo(this@ContactListAdapter)
            }
        }
    }

    fun updateContacts(newList: List<ContactModel>) {
        // The listener is told before the adapter changes and receives the caller's list as
        // passed.
        languageAdapter?.onContactsUpdated(newList)
        // Both fields become copies of newList, so later edits by the caller do not reach the
        // adapter.
        val diff = DiffUtil.calculateDiff(ContactDiffCallback(displayedContacts, newList))
        allContacts = newList.toMutableList()
        displayedContacts = newList.toMutableList()
        diff.dispatchUpdatesTo(this)
    }

    /**
     * Returns a snapshot, so callers cannot change the adapter's order.
     */
    fun copyOfAllContacts(): List<ContactModel> = allContacts.toList()

    /**
     * Long-press dragging is off, so a drag must be started through ItemTouchHelper.startDrag.
     * Swipe directions are zero, so onSwiped never has work.
     */
    private val itemTouchCallback: ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {
        override fun isLongPressDragEnabled(): Boolean = false
        override fun isItemViewSwipeEnabled(): Boolean = true

        // Reordering is only allowed while no search filter is active.
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // With a filter set no drag is allowed, because clearView only copies the order back
            // into allContacts when the query is empty.
            return if (searchQuery.isNotEmpty()) {
                makeMovementFlags(0, 0)
            } else {
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            }
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Called once per step past a neighbouring row. Dragging row 0 down two places calls
            // onMove(0,1), then onMove(1,2).
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            // NO_POSITION can appear while a layout is pending. Returning false leaves the row
            // where it is.
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
            if (from in displayedContacts.indices && to in displayedContacts.indices) {
                // Example: [A,B,C] moved from 0 to 2 becomes [B,C,A], which matches the move that
                // notifyItemMoved animates.
                val moved = displayedContacts.removeAt(from)
                displayedContacts.add(to, moved)
                notifyItemMoved(from, to)
                return true
            }
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        // Runs once when the drag ends. The listener always receives allContacts, which is
        // unchanged if a query was set.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (searchQuery.isEmpty()) allContacts = displayedContacts.toMutableList()
            languageAdapter?.onOrderChanged(allContacts.toList())
        }
    }

    /**
     * Meant to be wrapped in an ItemTouchHelper attached to this list.
     */
    fun getItemTouchCallback(): ItemTouchHelper.Callback = itemTouchCallback
}
