/*
 * Shows selectable Bluetooth device icons for one BluetoothType, followed by a trailing tile for
 * adding a new icon. The selected position is kept in NotchPreferences under the type's prefKey:
 * it is read at construction and in updateIcons, and written on every selection change or removal,
 * after which selectionListener is told of the new choice. Each icon comes from a drawable
 * resource or a file. Entries marked "Custom" show a remove control, which deletes the file and
 * shifts the selection. The add tile opens BluetoothHelper's upload dialog, and every click logs
 * an event named after the type and position.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.notch2.BluetoothHelper
import com.zentenix.notchscreenviex.Models.BluetoothCustomData
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences
import callbacks.UploadCallback
import listeners.BluetoothSelectionListener
import bluetooth.BluetoothType
import java.io.File

class BluetoothIconAdapter(
    private val context: Context,
    private val recyclerView: RecyclerView,
    private val iconArrayList: ArrayList<BluetoothCustomData>,
    private val bluetoothType: BluetoothType,
    private val callback: UploadCallback?,
    private val selectionListener: BluetoothSelectionListener?,
    private val folderName: String,
    private val folderIndex: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The same list object as iconArrayList, so removeIcon and updateIcons change the caller's
     * list in place.
     */
    private var icons2 = iconArrayList
    /**
     * An adapter position into icons2; it is not checked against the list size when read.
     */
    private var selectedIndex = NotchPreferences.getIntPref(context, bluetoothType.prefKey)


    /**
     * With 4 icons the count is 5, and position 4 is the add tile.
     */
    override fun getItemCount(): Int = icons2.size + 1 // +1 for the add icon view

    override fun getItemViewType(position: Int): Int {
        // Only the position just past the last icon is the add tile; every other position is an
        // icon.
        return if (position == icons2.size) VIEW_TYPE_ADD_ICON else VIEW_TYPE_ICON
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            VIEW_TYPE_ICON -> {
                val view = inflater.inflate(R.layout.bluetoothadpaterxml, parent, false)
                BluetoothIconViewHolder(view)
            }

            VIEW_TYPE_ADD_ICON -> {
                val view = inflater.inflate(R.layout.bluetoothdeviceaddxml, parent, false)
                AddIconViewHolder(view)
            }

            else -> {
                // No other view type is produced, so this branch only mirrors the add tile.
                val view = inflater.inflate(R.layout.bluetoothdeviceaddxml, parent, false)
                AddIconViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        when (holder) {
            is BluetoothIconViewHolder -> {
                // Reached only for positions below icons2.size, so the index is in range.
                val item = icons2[position]
                val drawableId = item.drawableRes
                val file = item.file

                // Load the image
                when {
                    // When an item has both a drawable resource and a file, the resource wins.
                    drawableId != null -> holder.iconImage.setImageResource(drawableId)
                    file != null -> holder.iconImage.setImageURI(Uri.fromFile(file))
                }

                val isSelected = position == selectedIndex
                // Exact string match; only entries marked this way can be removed.
                val isCustom = item.customText == "Custom"

                holder.removeImage.visibility = if (isCustom) View.VISIBLE else View.GONE
                holder.customLayout.visibility = if (isCustom) View.VISIBLE else View.GONE
                // The tick and the background below both follow selectedIndex, so only one row is
                // marked at a time.
                holder.tickImage.visibility = if (isSelected) View.VISIBLE else View.GONE

                // Background & Click
                holder.iconLayout.setBackgroundResource(
                    if (position == selectedIndex) R.drawable.bluetoothiconebg
                    else android.R.color.transparent
                )

                // Clicking the row that is already selected does nothing.
                holder.iconLayout.setOnClickListener {
                    // Item Click
                    if (position != selectedIndex) {
                        selectedIndex = position
                        val selectedDrawable = icons2[selectedIndex].drawableRes
                        // Saved before the listener is called, so the stored choice already
                        // matches what the listener receives.
                        NotchPreferences.saveInt(context, bluetoothType.prefKey, selectedIndex)

                        selectionListener?.onSelected(icons2[selectedIndex])

                        // Scroll Logic
                        try {
                            // Scroll failures are ignored, so saving and notifying still go ahead.
                            recyclerView.smoothScrollToPosition(selectedIndex)
                        } catch (_: Exception) { }

                        // A full refresh, because both the previously selected row and the new one
                        // change their tick and background.
                        notifyDataSetChanged()

                        when(bluetoothType) {
                            // Event names combine the type and the position, for example
                            // "ItemClick_Speaker_3".
                            BluetoothType.EARBUDS -> MyAppIsland.logEvent(context, "BluetoothScreen", "ItemClick_EarBuds_$position")
                            BluetoothType.NECKBANDS -> MyAppIsland.logEvent(context, "BluetoothScreen", "ItemClick_NeckBands_$position")
                            BluetoothType.HEADPHONE -> MyAppIsland.logEvent(context, "BluetoothScreen", "ItemClick_HeadPhone_$position")
                            BluetoothType.SMARTWATCH -> MyAppIsland.logEvent(context, "BluetoothScreen", "ItemClick_SmartWatch_$position")
                            BluetoothType.SPEAKER -> MyAppIsland.logEvent(context, "BluetoothScreen", "ItemClick_Speaker_$position")
                        }
                    }
                }

                holder.removeImage.setOnClickListener {
                    // Remove Click
                    removeIcon(context, position, recyclerView, selectionListener)
                    when(bluetoothType) {
                        BluetoothType.EARBUDS -> MyAppIsland.logEvent(context, "BluetoothScreen", "Remove_EarBuds_$position")
                        BluetoothType.NECKBANDS -> MyAppIsland.logEvent(context, "BluetoothScreen", "Remove_NeckBands_$position")
                        BluetoothType.HEADPHONE -> MyAppIsland.logEvent(context, "BluetoothScreen", "Remove_HeadPhone_$position")
                        BluetoothType.SMARTWATCH -> MyAppIsland.logEvent(context, "BluetoothScreen", "Remove_SmartWatch_$position")
                        BluetoothType.SPEAKER -> MyAppIsland.logEvent(context, "BluetoothScreen", "Remove_Speaker_$position")
                    }
                }
            }
            is AddIconViewHolder -> {
                // Here position equals icons2.size, the index a newly added icon would take.
                holder.addImageView.setOnClickListener {
                    // Pass the enum to the helper
                    BluetoothHelper.showUploadImageDialog(
                        context,
                        callback,
                        folderName,
                        bluetoothType,
                        position = position,
                        resId = folderIndex
                    )
                    when(bluetoothType) {
                        BluetoothType.EARBUDS -> MyAppIsland.logEvent(context, "BluetoothScreen", "Add_EarBuds_$position")
                        BluetoothType.NECKBANDS -> MyAppIsland.logEvent(context, "BluetoothScreen", "Add_NeckBands_$position")
                        BluetoothType.HEADPHONE -> MyAppIsland.logEvent(context, "BluetoothScreen", "Add_HeadPhone_$position")
                        BluetoothType.SMARTWATCH -> MyAppIsland.logEvent(context, "BluetoothScreen", "Add_SmartWatch_$position")
                        BluetoothType.SPEAKER -> MyAppIsland.logEvent(context, "BluetoothScreen", "Add_Speaker_$position")
                    }
                }
            }
        }
    }

    /**
     * Removes an entry only when it has a file that deletes successfully; drawable-only entries or
     * failed deletions leave everything unchanged. Selection trace: selected 3 and remove 1 gives
     * 2; selected 3 and remove 3 falls back to 0; selected 3 and remove 5 stays 3.
     */
    fun removeIcon(
        context: Context,
        position: Int,
        recyclerView: RecyclerView,
        listener: BluetoothSelectionListener?
    ) {
        try {
            // getOrNull turns an out-of-range position into a no-op instead of an exception.
            val customIconsArray = icons2.getOrNull(position)
            val customIcon = customIconsArray

            customIcon?.file?.let { file ->
                if (deleteFile(file)) {
                    icons2.removeAt(position)

                    if (position == selectedIndex) {
                        // Default to 0
                        selectedIndex = 0
                        // Redraws the first row so it shows the tick and background of the new
                        // default selection.
                        notifyItemChanged(0)
                        // Posting defers the scroll until the RecyclerView has handled the pending
                        // removal.
                        recyclerView.post {
                            scrollToSelected(recyclerView,this)
                        }
                    } else if (position < selectedIndex) {
                        selectedIndex--
                    }

                    // Safe check
                    selectedIndex = selectedIndex.coerceAtLeast(0)

                    // Update Prefs using Enum Key
                    NotchPreferences.saveInt(context, bluetoothType.prefKey, selectedIndex)

                    // Notify Listener
                    icons2.getOrNull(selectedIndex)?.let {
                        listener?.onSelected(it)
                    }

                    notifyItemRemoved(position)
                    // Rebinds rows from the removed position onward so their click handlers
                    // capture the shifted positions; itemCount now counts one icon fewer plus the
                    // add tile.
                    notifyItemRangeChanged(position, itemCount)
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The data argument is the adapter itself, passed from the post block so the current
     * selectedIndex is read when the scroll runs.
     */
    private fun scrollToSelected(
        recyclerView: RecyclerView,
        data: BluetoothIconAdapter
    ) {
        try {
            recyclerView.smoothScrollToPosition(data.selectedIndex)
        } catch (_: Exception) {
        }
    }

    /**
     * Returns false when the file does not exist, when delete fails, or when it throws.
     */
    fun deleteFile(file: File): Boolean {
        return try {
            if (file.exists()) file.delete() else false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The selection is read under the key of the passed type, while later saves and event names
     * use the type given at construction.
     */
    fun updateIcons(newIconArrayList: ArrayList<BluetoothCustomData>, bluetoothType: BluetoothType) {
        // Update Selection for the specific type
        selectedIndex = NotchPreferences.getIntPref(context, bluetoothType.prefKey)

        // Update Data
        icons2.clear()
        // Clears and refills the shared list in place instead of swapping the reference, so icons2
        // and iconArrayList remain the same object.
        icons2.addAll(newIconArrayList)

        // A full refresh, since the item count and the selection can both change.
        notifyDataSetChanged()
    }

    /**
     * Each view is looked up once, on first access, and then cached for the life of the holder.
     */
    class BluetoothIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconLayout: ConstraintLayout by lazy { itemView.findViewById(R.id.bluetoothIconLayout) }
        val iconImage: ImageView by lazy { itemView.findViewById(R.id.imgBluetooth) }
        val tickImage: ImageView by lazy { itemView.findViewById(R.id.tickImgView) }
        val customLayout: LinearLayout by lazy { itemView.findViewById(R.id.customLayout) }
        val removeImage: ImageView by lazy { itemView.findViewById(R.id.removeImgView) }
    }

    class AddIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Cached lazily like the icon holder's views; onBindViewHolder sets its click listener on
         * each bind.
         */
        val addImageView: ImageView by lazy { itemView.findViewById(R.id.addBluetoothImg) }
    }

    companion object {
        private const val VIEW_TYPE_ICON = 0
        private const val VIEW_TYPE_ADD_ICON = 1
    }
}
