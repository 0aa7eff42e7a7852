/*
 * Shows two lists of QuickSetting entries in one RecyclerView: a title row at position 0, then the
 * selected entries, a second title row, then the remaining entries. Positions map to list indices
 * by offset. With 3 selected and 2 remaining, the rows are 0 title, 1–3 selected, 4 title and 5–6
 * remaining, 7 in all. Add and remove buttons move entries between the two mutable lists passed
 * in, and drag moves reorder the selected list through the callback from getTouchHelper. Each
 * change is written to the SharedPreferences and reported through OrderChangeListener.
 */
package app.adapters

import androidx.core.content.ContextCompat
import app.recorder.StringResolver
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.Models.QuickSetting
import com.zentenix.notchscreenviex.Models.QuickSettingType
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity
import com.google.gson.Gson
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.ImageViewCompat

class QuickSettingAdapter(
    private val selectedApps: MutableList<QuickSetting>,
    private val remainingApps: MutableList<QuickSetting>,
    private val prefs: SharedPreferences?,
    private val context: Context,
    val listener: OrderChangeListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val viewTypeSectionTitle = 1 // For the "other controls" title
    private val viewTypeSelected = 2 // For selected items
    private val viewTypeRemaining = 3 // For remaining items

    inner class SelectedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(appItem: QuickSetting) {

            val appLogo = itemView.findViewById<ImageView>(R.id.appLogo)
            val appName = itemView.findViewById<TextView>(R.id.appName)
            val btnRemove = itemView.findViewById<ImageView>(R.id.btnRemove)
            val viewBottomLine = itemView.findViewById<View>(R.id.viewBottomLine);

            ImageViewCompat.setImageTintList(
                appLogo, ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.grey
                    )
                )
            )
            // The icon is looked up from the entry's name through QuickSettingsActivity.getIconRes
            // and tinted grey.
            appLogo.setImageResource(QuickSettingsActivity.getIconRes(appItem.name))


            appName.text = appItem.name
            // Removal goes through removeFromSelected, which refuses while five or fewer entries
            // are selected. Row 0 is then refreshed so its empty-state card matches the new count.
            btnRemove.setOnClickListener {
                removeFromSelected(this.adapterPosition)
                notifyItemChanged(0)

            }
            try {
                val currentPosition = adapterPosition
                // The divider is hidden under the last selected row, checked both as adapter
                // position equal to selectedApps.size and as the row just before the second title.
                // With 3 selected, row 3 hides its line. Any exception while reading positions
                // falls back to showing the line.
                val isLastSelected = (currentPosition == selectedApps.size)
                val isPrecedingSectionTitle =
                    ((currentPosition + 1 < itemCount) && (getItemViewType(currentPosition + 1) == viewTypeSectionTitle))

                viewBottomLine.visibility =
                    if (isLastSelected || isPrecedingSectionTitle) View.INVISIBLE else View.VISIBLE
            } catch (e: Exception) {
                viewBottomLine.visibility = View.VISIBLE

            }
        }


    }

    inner class RemainingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(appItem: QuickSetting) {
            val appLogo = itemView.findViewById<ImageView>(R.id.appLogo)
            val appName = itemView.findViewById<TextView>(R.id.appName)
            val btnAdd = itemView.findViewById<ImageView>(R.id.btnAdd)
            val viewBottomLine = itemView.findViewById<View>(R.id.viewBottomLine);

            appLogo.setImageResource(QuickSettingsActivity.getIconRes(appItem.name))
            appLogo.setColorFilter(
                ContextCompat.getColor(context, R.color.grey),
                PorterDuff.Mode.SRC_IN
            )

            appName.text = appItem.name

            // The listener receives the adapter position before addToSelected moves the entry.
            // Afterwards the top title and the second title, now at selectedApps.size + 1, are
            // refreshed for their empty-state cards.
            btnAdd.setOnClickListener {
                listener?.onItemAdded(appItem, adapterPosition)
                addToSelected(adapterPosition)
                notifyItemChanged(0)
                notifyItemChanged(selectedApps.size + 1)
            }
            try {
                val isLastSelected = (adapterPosition == selectedApps.size)
                viewBottomLine.visibility = if (isLastSelected) View.INVISIBLE else View.VISIBLE
            } catch (e: Exception) {
                viewBottomLine.visibility = View.VISIBLE

            }
        }
    }

    /**
     * Value 0 separates the top title from the second title (type 1) when holders are created,
     * though both use the same layout and holder class.
     */
    var viewTypeHeader = 0

    /**
     * Holds the title text and an empty-state card. onBindViewHolder picks the text and the card
     * content from the row position.
     */
    inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sectionTitleView: TextView = view.findViewById(R.id.sectionTitle)
        val emptyCard: LinearLayout = view.findViewById(R.id.cardNoFound)
        val emptyText: TextView = view.findViewById(R.id.cardtext)
    }

    private val touchHelperCallback =
        object : ItemTouchHelper.Callback() {
            // With long press off, a drag only starts when something calls
            // ItemTouchHelper.startDrag. The swipe directions are 0 in getMovementFlags, so no row
            // actually swipes despite this returning true.
            override fun isLongPressDragEnabled(): Boolean {
                return false // Disable long press to start dragging
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return true
            }

            override fun onMove(
                recyclerView: RecyclerView,
                from: RecyclerView.ViewHolder,
                to: RecyclerView.ViewHolder
            ): Boolean {
                // Subtracting 1 turns adapter positions into selectedApps indices. The range check
                // rejects the top title (index -1) and any row past the selected section, so
                // entries never cross into the remaining list.
                val sourcePosition: Int = from.adapterPosition - 1
                val targetPosition: Int = to.adapterPosition - 1

                if (sourcePosition < 0 || sourcePosition >= selectedApps.size || targetPosition < 0 || targetPosition >= selectedApps.size) {
                    return false // Invalid positions for swap
                }

                // Swap items in the data list
                val temp: QuickSetting = selectedApps[sourcePosition]
                selectedApps[sourcePosition] =
                    selectedApps[targetPosition]
                selectedApps[targetPosition] = temp

                // Notify adapter of the item move
                notifyItemMoved(from.adapterPosition, to.adapterPosition)
                // Rebinding both rows in place (with a payload) lets dividers update, since which
                // row is last in the section decides divider visibility.
                notifyItemChanged(from.adapterPosition, Unit)
                notifyItemChanged(to.adapterPosition, Unit)
                // The new order is saved and reported on every single-step move, so a long drag
                // writes once per swap.
                saveSettings()
                listener?.onListsChanged(selectedApps,remainingApps )


                return true // Indicate that the view was moved and the adapter needs to be notified
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Positions 0 through selectedApps.size allow vertical drags. The top title at 0
                // gets flags, but onMove rejects it as source or target. The second title and the
                // remaining rows get no flags.
                val position = viewHolder.adapterPosition

                // Only the header and the selected items can be dragged up or down
                return if (position < selectedApps.size + 1) {
                    ItemTouchHelper.Callback.makeMovementFlags(
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                        0
                    )
                } else {
                    ItemTouchHelper.Callback.makeMovementFlags(
                        0,
                        0
                    )
                }
            }
        }

    // Callback interface for communicating list changes
    interface OrderChangeListener {
        fun onItemAdded(it: QuickSetting, i: Int)

        fun onListsChanged(selected: List<QuickSetting>, remaining: List<QuickSetting>)
        fun onItemRemoved(it: QuickSetting, i: Int)
    }

    /**
     * Returns the single callback object, which reads and changes the same lists as the adapter.
     */
    fun getTouchHelper(): ItemTouchHelper.Callback {
        return touchHelperCallback;
    }

    /**
     * Takes an adapter position; subtracting 1 gives the selectedApps index. The removed entry is
     * appended to remainingApps and the listener gets its old selected index. notifyDataSetChanged
     * then rebinds every row after the finer notifications.
     */
    private fun removeFromSelected(position: Int) {
        if (selectedApps.size > 5) {

            val adjustedPosition = position - 1 // Adjust for section title
            if (adjustedPosition in selectedApps.indices) {
                val eventToRemove = selectedApps.removeAt(adjustedPosition)
                remainingApps.add(eventToRemove)
                listener?.onItemRemoved(eventToRemove, adjustedPosition)
                val indexToAdd = remainingApps.indexOf(eventToRemove)
                notifyItemRemoved(position)
                notifyItemInserted(indexToAdd + 2) // +2 to account for the section titles
                notifyDataSetChanged()
                saveSettings()
            }
        } else {
            Toast.makeText(context, "At least 5 five controls are selected.", Toast.LENGTH_SHORT)
                .show()

        }

    }

    /**
     * With 3 selected, a tap on adapter row 5 gives index 5 - 3 - 2 = 0 in remainingApps. The
     * entry is appended to selectedApps, whose new last row sits at adapter position
     * selectedApps.size. The previous last selected row, at size - 1, is refreshed so its divider
     * reappears.
     */
    private fun addToSelected(position: Int) {
        // Adjust position to account for section titles and header
        val adjustedPosition = position - selectedApps.size - 2 // +1 for title, +1 for header
        if (adjustedPosition in remainingApps.indices) {
            val eventToAdd = remainingApps.removeAt(adjustedPosition)
            selectedApps.add(eventToAdd)
            notifyItemRemoved(position)
            notifyItemInserted(selectedApps.size)
            notifyItemChanged(selectedApps.size - 1)
            saveSettings()
        }
    }

    /**
     * Writes comma-joined names under "selected_setting" and "remaining_setting", and the selected
     * list as Gson JSON under "quick_setting_list", in two separate edits. Any exception is
     * dropped, and a null prefs writes nothing.
     */
    private fun saveSettings() {
        try {
            val selectedNames: String = selectedApps.joinToString(",") { it.name }

            val remainingNames: String = remainingApps.joinToString(",") { it.name }

            prefs?.edit()?.apply {

                putString("selected_setting", selectedNames)
                putString("remaining_setting", remainingNames)
                apply()
            }

            val json = Gson().toJson(selectedApps)

            prefs?.edit()?.putString("quick_setting_list", json)?.apply()
        } catch (ne: Exception) {

        }
    }

    override fun getItemCount(): Int {
        // Total items = selected items + remaining items + 2 headers
        return selectedApps.size + remainingApps.size + 2
    }

    /**
     * The boundaries move with selectedApps.size. With none selected, position 1 is the second
     * title and every later position is a remaining entry.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> viewTypeHeader // First item is the header
            position in 1..selectedApps.size -> viewTypeSelected // Selected items
            position == selectedApps.size + 1 -> viewTypeSectionTitle // Section title
            else -> viewTypeRemaining // Remaining items
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is SectionViewHolder -> {
                // Position 0 shows the added-controls title and the other title row shows the
                // other-controls text. Each empty card appears only when its own section's list is
                // empty.
                val title = if (position == 0) {
                    StringResolver.WeatherTextFormatter.getString(context,R.string.added_controls)
                } else {
                    StringResolver.WeatherTextFormatter.getString(context,R.string.other_controls)
                }
                holder.sectionTitleView.text = title
                if (position == 0 && selectedApps.isEmpty()) {
                    holder.emptyCard.visibility = View.VISIBLE
                    holder.emptyText.text = StringResolver.WeatherTextFormatter.getString(context,R.string.no_selected_controls)
                } else if (position == selectedApps.size + 1 && remainingApps.isEmpty()) {
                    holder.emptyCard.visibility = View.VISIBLE
                    holder.emptyText.text = StringResolver.WeatherTextFormatter.getString(context,R.string.no_remaining_controls)
                } else {
                    holder.emptyCard.visibility = View.GONE
                }
            }

            holder is SelectedViewHolder -> holder.bind(selectedApps[position - 1])
            // The remaining index is the position minus the selected count minus the two title
            // rows, the same offset addToSelected uses.
            holder is RemainingViewHolder -> holder.bind(remainingApps[position - selectedApps.size - 2])
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Unknown view types throw, but getItemViewType only returns the four ids handled here.
        return when (viewType) {
            viewTypeHeader -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_section_title, parent, false)
                SectionViewHolder(view)
            }

            viewTypeSectionTitle -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_section_title, parent, false)
                SectionViewHolder(view)
            }

            viewTypeSelected -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_quick_setting, parent, false)
                SelectedViewHolder(view)
            }

            viewTypeRemaining -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_remaining_quick, parent, false)
                RemainingViewHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Sets the flag on every selected entry of the given type and refreshes its row at index + 1,
     * since selected rows start after the top title. Remaining entries are left unchanged.
     */
    fun setSettingEnabled(enabled: Boolean, setting: QuickSettingType) {
        for ((index, quickSettingEntry) in selectedApps.withIndex()) {
            if (quickSettingEntry.type == setting) {
                quickSettingEntry.isEnabled = enabled
                notifyItemChanged(index + 1)
            }
        }

    }
}
