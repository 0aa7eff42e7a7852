/*
 * Shows a chosen group of apps and the remaining apps in one RecyclerView, with a header row above
 * the chosen apps and a title row between the two groups. Each group exists three times: the
 * caller's lists (selectedApps, remainingApps), backups that filtering reads from, and the visible
 * lists that rows bind to. Adding, removing and dragging change all three in step, then save the
 * package names to SharedPreferences. Clicks only go to SelectionListener, so the host calls
 * addToSelected or removeFromSelected itself. touchCallback drives drag reordering through an
 * ItemTouchHelper, and dragging is off while a search query is set.
 */
package app.adapters

import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import app.recorder.StringResolver

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zentenix.notchscreenviex.Models.AppsDataModel
import com.zentenix.notchscreenviex.R
import com.google.android.material.imageview.ShapeableImageView

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppSelectionDialog(
    val selectedApps: MutableList<AppsDataModel>,
    private var remainingApps: MutableList<AppsDataModel>,
    private val prefs: SharedPreferences?,
    private val context: android.content.Context,
    val listener: SelectionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The header and the middle title use the same layout. They get separate types so
     * getItemViewType can tell row 0 from the title between the groups.
     */
    private var headerViewType = 0
    private val sectionViewType = 1
    private val selectedViewType = 2
    private val remainingViewType = 3


    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Holds the pending debounced search, so a newer call to filter can cancel it.
     */
    private var searchJob: Job? = null
    /**
     * Stores the query after normalizeQuery. An empty string means nothing is filtered.
     */
    private var query = ""

    /**
     * Full copies of both groups. Filtering always reads these, never the visible lists, so an
     * earlier search never narrows a later one.
     */
    private var selectedBackup = selectedApps.toMutableList()
    private var remainingBackup = remainingApps.toMutableList()

    /**
     * The lists rows actually bind to. With no query they match the backups in content and order.
     */
    private var visibleSelected = selectedApps.toMutableList()
    private var visibleRemaining = remainingApps.toMutableList()

    interface SelectionListener {
        fun onOrderChanged(selected: List<AppsDataModel>, remaining: List<AppsDataModel>)
        fun onItemClicked(app: AppsDataModel, pos: Int, isSelected: Boolean)
        fun onFilterResult(selected: List<AppsDataModel>, remaining: List<AppsDataModel>, query: String)
    }

    val hasQuery: Boolean
        get() = query.isNotEmpty()

    // Two extra rows: the "added apps" header and the "other apps" section title.
    override fun getItemCount() = visibleSelected.size + visibleRemaining.size + 2

    /**
     * With two visible selected apps: 0 is the header, 1..2 are selected rows, 3 is the title and
     * 4 onward are remaining rows. With none selected, 1..0 is an empty range, so position 1
     * becomes the title.
     */
    override fun getItemViewType(pos: Int): Int = when (pos) {
        0 -> headerViewType
        in 1..visibleSelected.size -> selectedViewType
        visibleSelected.size + 1 -> sectionViewType
        else -> remainingViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SectionViewHolder) {
            holder.cardText.text = StringResolver.getLocalizedString(context, R.string.no_selected_apps)

            // Position 0 is the header and any other section holder is the middle title. Only the
            // header shows the no-apps card, and only while no selected app is visible.
            val title = if (position == 0)
                StringResolver.getLocalizedString(context, R.string.added_apps)
            else
                StringResolver.getLocalizedString(context, R.string.other_apps)

            holder.sectionTitle.text = title
            if(position == 0){
                if(  visibleSelected.isEmpty()){
                    holder.cardNoFound.visibility = View.VISIBLE
                }else{
                    holder.cardNoFound.visibility = View.GONE
                }
            }else{
                holder.cardNoFound.visibility = View.GONE
            }
        } else if (holder is SelectedViewHolder) {
            // Skips the header row.
            val index = position - 1
            if (index in 0 until visibleSelected.size) {
                holder.bind(visibleSelected[index])
            }
        } else if (holder is RemainingViewHolder) {
            // Skips the selected rows and both title rows. For example, with two selected and
            // position 4, the index is 4 - 2 - 2 = 0.
            val index = position - visibleSelected.size - 2
            if (index in 0 until visibleRemaining.size) {
                holder.bind(visibleRemaining[index])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            headerViewType -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_section_title, parent, false)
                SectionViewHolder(v)
            }

            sectionViewType -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_section_title, parent, false)
                SectionViewHolder(v)
            }

            selectedViewType -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_selected_app, parent, false)
                SelectedViewHolder(v)
            }

            remainingViewType -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_remaining_app, parent, false)
                RemainingViewHolder(v)
            }

            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_section_title, parent, false)
                SectionViewHolder(v)
            }
        }
    }

    inner class SelectedViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(item: AppsDataModel) {
            val appLogo = itemView.findViewById<ShapeableImageView>(R.id.appLogo)
            val appName = itemView.findViewById<TextView>(R.id.appName)
            val btnRemove = itemView.findViewById<ImageView>(R.id.btnRemove)
            val viewBottomLine = itemView.findViewById<View>(R.id.viewBottomLine)

            // Loads the icon scaled to 150x150. The apk logo is shown while it loads and if the
            // load fails.
            Glide.with(itemView.context.applicationContext)
                .load(item.appIcon)
                .thumbnail(0.25f)
                .placeholder(R.drawable.i_apk_logo)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(150, 150)
                .error(R.drawable.i_apk_logo)
                .into(appLogo)

            appName.text = item.appName
            // Passes the adapter position, which the host can give back to removeFromSelected.
            btnRemove.setOnClickListener {
                listener?.onItemClicked(item, adapterPosition, true)
            }

            try {
                // Hides the divider on the last selected row, which is the position equal to the
                // full selectedApps size, or on any row directly above the middle title. For
                // example, with three selected apps, row 3 is the last one and row 4 is the title.
                val isAtEnd = adapterPosition == selectedApps.size
                val nextPos = adapterPosition + 1
                val nextIsSectionCard = nextPos < itemCount &&
                        getItemViewType(nextPos) == sectionViewType
                viewBottomLine.visibility = if (isAtEnd || nextIsSectionCard) View.INVISIBLE else View.VISIBLE

            }catch (e:Exception){
                viewBottomLine.visibility=View.VISIBLE
            }
        }
    }

    inner class RemainingViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(item: AppsDataModel) {
            val appLogo = itemView.findViewById<ShapeableImageView>(R.id.appLogo)
            val appName = itemView.findViewById<TextView>(R.id.appName)
            val btnAdd = itemView.findViewById<ImageView>(R.id.btnAdd)
            val viewBottomLine = itemView.findViewById<View>(R.id.viewBottomLine)

            Glide.with(itemView.context.applicationContext)
                .load(item.appIcon)
                .thumbnail(0.25f)
                .placeholder(R.drawable.i_apk_logo)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(150, 150)
                .error(R.drawable.i_apk_logo)
                .into(appLogo)

            appName.text = item.appName
            btnAdd.setOnClickListener {
                    listener?.onItemClicked(item, adapterPosition, false)
            }
            try {
                // Only the very last row of the whole list hides its divider.
                viewBottomLine.visibility = if (adapterPosition == itemCount - 1) View.INVISIBLE else View.VISIBLE
            }catch (e:Exception){
                viewBottomLine.visibility=View.VISIBLE
            }
        }
    }

    /**
     * Serves both the header and the middle title. onBindViewHolder decides the text and the
     * card's visibility.
     */
    inner class SectionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val sectionTitle: TextView = v.findViewById(R.id.sectionTitle)
        val cardNoFound: LinearLayout = v.findViewById(R.id.cardNoFound)
        val cardText: TextView = v.findViewById(R.id.cardtext)

    }

    /**
     * Takes an adapter position. It moves the app to the front of the remaining group in the
     * caller's lists and the backups. An out-of-range position does nothing.
     */
    fun removeFromSelected(position: Int) {
        val selectedIndex = position - 1
        if (selectedIndex >= 0 && selectedIndex < visibleSelected.size) {
            val item = visibleSelected[selectedIndex]

            selectedApps.remove(item)
            remainingApps.add(0, item)
            selectedBackup.remove(item)
            remainingBackup.add(0, item)

            visibleSelected.removeAt(selectedIndex)
            // The moved app becomes visible among the remaining rows only if it matches the
            // current query. This keeps the filtered view consistent without running the search
            // again.
            if (query.isEmpty() || item.appName.normalizeQuery().contains(query)) {
                visibleRemaining.add(0, item)
            }

            saveApps()
            notifyDataSetChanged()
        }
    }

    fun addToSelected(position: Int) {
        // Turns the adapter position into an index in the remaining group. The app is appended to
        // the end of the selected group in all three lists.
        val remainingIndex = position - visibleSelected.size - 2
        if (remainingIndex >= 0 && remainingIndex < visibleRemaining.size) {
            val item = visibleRemaining[remainingIndex]

            selectedApps.add(item)
            remainingApps.remove(item)
            selectedBackup.add(item)
            remainingBackup.remove(item)

            visibleSelected.add(item)
            visibleRemaining.removeAt(remainingIndex)

            saveApps()
            notifyDataSetChanged()
        }
    }

    // Removes invisible formatting characters, then trims and lowercases for matching.
    fun String.normalizeQuery(): String {
        val cleaned = this.replace("\u200B", "")
            .replace("\u200C", "")
            .replace("\u200D", "")
            .replace("\uFEFF", "")
            .replace("\u00AD", "")
            .replace("\u2060", "")
            .replace("\u180E", "")

        return cleaned.trim().toString().lowercase(Locale.ROOT)
    }
    /**
     * Allows dragging only for selected rows, up or down. Swiping is never allowed.
     */
    val touchCallback = object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {

            // During a search the visible order differs from selectedApps, so dragging is blocked
            // entirely.
            if (hasQuery) {
                return makeMovementFlags(0, 0)
            }


            val selectedCount = visibleSelected.size
            val pos = viewHolder.adapterPosition


            return if (pos in 1..selectedCount) {

                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            } else {

                makeMovementFlags(0, 0)
            }
        }

        override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Removes the header offset to get list indexes. The same indexes are valid in all
            // three selected lists because dragging only happens with no query, when they share
            // one order.
            val fromPos = source.adapterPosition - 1
            val toPos = target.adapterPosition - 1


            // A target on the header, the title or a remaining row is rejected, so a drag cannot
            // leave the selected group.
            if (fromPos < 0 || fromPos >= selectedApps.size ||
                toPos < 0 || toPos >= selectedApps.size
            ) {
                return false
            }


            val item = selectedApps[fromPos]
            selectedApps[fromPos] = selectedApps[toPos]
            selectedApps[toPos] = item


            val backupItem = selectedBackup[fromPos]
            selectedBackup[fromPos] = selectedBackup[toPos]
            selectedBackup[toPos] = backupItem

            val visibleItem = visibleSelected[fromPos]
            visibleSelected[fromPos] = visibleSelected[toPos]
            visibleSelected[toPos] = visibleItem

            // After the move, both rows are rebound so their dividers match their new places.
            notifyItemMoved(source.adapterPosition, target.adapterPosition)
            notifyItemChanged(source.adapterPosition, Unit)
            notifyItemChanged(target.adapterPosition, Unit)

            // Saves and notifies on every single swap, so one long drag can save several times.
            saveApps()
            listener?.onOrderChanged(selectedApps, remainingApps)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {}

        override fun isItemViewSwipeEnabled(): Boolean = false
        override fun isLongPressDragEnabled(): Boolean = !hasQuery
    }

    /**
     * Stores comma-joined package names under two keys. apply writes in the background, and
     * nothing is saved when prefs is null.
     */
    private fun saveApps() {
        val selected = selectedApps.joinToString(",") { it.packageName }
        val remaining = remainingApps.joinToString(",") { it.packageName }

        prefs?.edit()?.let { editor ->
            editor.putString("selected_apps", selected)
            editor.putString("remaining_apps", remaining)
            editor.apply()
        }
    }

    fun filter(query: String) {
        // Any earlier pending search is cancelled before the new query is handled.
        this.query = query.normalizeQuery()
        searchJob?.cancel()
        // An empty query restores everything at once, with no delay.
        if (this.query.isEmpty()) {
            visibleSelected = selectedBackup.toMutableList()
            visibleRemaining = remainingBackup.toMutableList()
            notifyDataSetChanged()
            listener?.onFilterResult(visibleSelected, visibleRemaining, this.query)
            return
        }

        // Waits 150 ms so that fast typing starts only the last search, because each new call
        // cancels this job.
        searchJob = scope.launch {
            delay(150)

            // Filtering and notifying run on the main thread because they replace the adapter's
            // lists.
            withContext(Dispatchers.Main) {
                // Matches the normalized app name against the query as a substring.
                val filteredSelected = selectedBackup.filter { it.appName.normalizeQuery().contains(this@AppSelectionDialog.query) }
                val filteredRemaining = remainingBackup.filter { it.appName.normalizeQuery().contains(this@AppSelectionDialog.query) }
                visibleSelected = filteredSelected.toMutableList()
                visibleRemaining = filteredRemaining.toMutableList()
                notifyDataSetChanged()
                listener?.onFilterResult(visibleSelected, visibleRemaining, this@AppSelectionDialog.query)
            }
        }
    }
}
