/*
 * Shows quick-setting tiles from a mutable list that may hold null gaps. setSettings, addSetting,
 * removeSetting and the enabled setters change that list and then ask RecyclerView to rebind.
 * Colors come from stored preferences and are read into fields at construction and again in
 * updateColors. setSettings and refresh call updateColors before rebinding, so a theme change only
 * shows after one of them runs. Each tap passes the tile's icon view, type, name and enabled
 * state, as they were at the last bind, to an optional listener.
 */
package app.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.notch2.IslandPrefs
import app.notch2.NotchManager
import app.recorder.AppPreferences

import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.Models.QuickSetting
import com.zentenix.notchscreenviex.Models.QuickSettingType
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity
import com.zentenix.notchscreenviex.utils.FlexibleRelativeLayout

/**
 * Each row shows one QuickSetting; null entries still take a position in the list and count toward
 * the item total, but bind as an empty row.
 */
class QuickSettingsAdapter(
    private val context: Context,
    private var settings: MutableList<QuickSetting?>,
    private val clickListener: QuickSettingClickListener?
) : RecyclerView.Adapter<QuickSettingsAdapter.QuickSettingViewHolder>() {

    /**
     * The scheme supplies the title, default, active and inactive colors used when binding. It is
     * replaced whenever updateColors runs.
     */
    private var colors: ColorAdapter
    /**
     * Parsed from the stored notch text color string. Color.parseColor throws
     * IllegalArgumentException if that string is not a valid color.
     */
    private var textColor: Int
    private var contrastTextColor: Int

    /**
     * Kotlin requires these non-null vars without initializers to be assigned directly in init, so
     * the steps of updateColors are repeated here instead of calling it.
     */
    init {
        val parseColor = Color.parseColor(AppPreferences.instance.loadNotchTextColor(context))
        textColor = parseColor
        contrastTextColor = IslandPrefs.contrastColor(parseColor)
        colors = IslandPrefs.colorScheme(context)
    }

    /**
     * Colors are re-read before the rebind, so a new list also picks up any theme change. The list
     * is kept by reference, not copied.
     */
    fun setSettings(list: MutableList<QuickSetting?>) {
        settings = list
        updateColors()
        notifyDataSetChanged()
    }

    /**
     * Appends even if a setting with this name is already present, then redraws every row.
     */
    fun addSetting(setting: QuickSetting) {
        settings.add(setting)
        notifyDataSetChanged()
    }

    /**
     * Matching goes by name only, so every entry with that name is removed, however many there
     * are.
     */
    fun removeSetting(setting: QuickSetting) {
        settings.removeAll { isSameSetting(setting, it) }
        notifyDataSetChanged()
    }

    /**
     * i must be a valid index or the list throws IndexOutOfBoundsException. A null entry is left
     * as it is, but its row is still re-bound.
     */
    fun setEnabledAt(i: Int, z: Boolean) {
        val quickSetting = settings[i]
        if (quickSetting != null) {
            quickSetting.isEnabled = z
        }
        notifyItemChanged(i)
    }

    /** Sets the enabled state of every row of the given type. */
    fun setSettingEnabled(enabled: Boolean, type: QuickSettingType?) {
        // For the list [WIFI, null, WIFI] and type WIFI, positions 0 and 2 are updated, each
        // through its own notifyItemChanged.
        settings.forEachIndexed { i, quickSetting ->
            if (quickSetting != null && quickSetting.type == type) setEnabledAt(i, enabled)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): QuickSettingViewHolder {
        return QuickSettingViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_quick_settings,
                viewGroup,
                false
            )
        )
    }

    /**
     * Reads the same preferences as init. Calling it alone changes no row on screen until
     * something rebinds.
     */
    fun updateColors() {
        val parseColor = Color.parseColor(AppPreferences.instance.loadNotchTextColor(context))
        textColor = parseColor
        contrastTextColor = IslandPrefs.contrastColor(parseColor)
        colors = IslandPrefs.colorScheme(context)
    }

    /**
     * Views are recycled, so every branch below must set icon, title, tint and visibility again; a
     * null entry clears the recycled view to an empty row.
     */
    override fun onBindViewHolder(quickSettingViewHolder: QuickSettingViewHolder, i: Int) {
        val quickSetting = settings[i]
        if (quickSetting == null) {
            quickSettingViewHolder.logoView.setImageDrawable(null)
            quickSettingViewHolder.titleView.text = ""
            quickSettingViewHolder.bgImage.visibility = View.GONE
            quickSettingViewHolder.itemView.setOnClickListener(null)
            return
        }
        // Only while NotchManager reports the device folded is the row layout adjusted to the
        // screen width.
        if (NotchManager.isFolded()) {
            quickSettingViewHolder.rootLayout.updateForScreenWidth()
        }
        // An enabled MUTE tile shows a fixed "Mute" title and the silent icon. Every other tile,
        // including a disabled MUTE one, gets its icon looked up by name and its name as title.
        if (quickSetting.type === QuickSettingType.MUTE && quickSetting.isEnabled) {
            quickSettingViewHolder.titleView.setText("Mute")
            quickSettingViewHolder.logoView.setImageResource(R.drawable.ic_silent)
        } else {
            quickSettingViewHolder.logoView.setImageResource(
                QuickSettingsActivity.Companion.iconFor(
                    quickSetting.name
                )
            )
            quickSettingViewHolder.titleView.setText(quickSetting.name)
        }
        quickSettingViewHolder.titleView.setTextColor(colors.textColor())
        // A MOBILE_DATA tile on a dark scheme uses a fixed color literal. Every other case uses
        // the scheme's default color.
        val defaultColor =
            if (quickSetting.type === QuickSettingType.MOBILE_DATA) if (colors.isDark()) Color.parseColor(
                "#34C759"
            ) else colors.defaultColor() else colors.defaultColor()
        // An enabled tile shows the tinted background and the active icon tint. A disabled one
        // hides the background and uses the inactive tint.
        if (quickSetting.isEnabled) {
            quickSettingViewHolder.bgImage.visibility = View.VISIBLE
            quickSettingViewHolder.bgImage.setBackgroundTintList(
                ColorStateList.valueOf(
                    defaultColor
                )
            )
            quickSettingViewHolder.logoView.setColorFilter(colors.activeColor())
            try {
                // Enabled rows other than MUTE show the setting's name; the "Mute" title set
                // above is kept.
                if (quickSetting.type !== QuickSettingType.MUTE) quickSettingViewHolder.titleView.setText(quickSetting.name)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            quickSettingViewHolder.bgImage.visibility = View.GONE
            quickSettingViewHolder.logoView.setColorFilter(colors.inactiveColor())
        }
        // The listener captures isEnabled at bind time. After setEnabledAt, notifyItemChanged
        // rebinds the row, so the next tap reports the new state.
        quickSettingViewHolder.itemView.setOnClickListener(View.OnClickListener { view: View? ->
            clickListener?.onSettingClick(
                quickSettingViewHolder.logoView,
                quickSetting.type,
                quickSetting.name,
                quickSetting.isEnabled
            )
        })
    }

    /**
     * Null entries count, so they take up positions as empty rows.
     */
    override fun getItemCount(): Int {
        return settings.size
    }

    /**
     * Does the same as setSettings but keeps the current list.
     */
    fun refresh() {
        updateColors()
        notifyDataSetChanged()
    }

    /**
     * The boolean argument carries the tile's enabled state at its last bind.
     */
    interface QuickSettingClickListener {
        fun onSettingClick(imageView: ImageView?, type: QuickSettingType?, title: String?, str: Boolean)
    }

    class QuickSettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoView: ImageView = itemView.findViewById(R.id.quick_setting_logo)
        val bgImage : ImageView    = itemView.findViewById(R.id.bgEnableImage)
        val titleView: TextView = itemView.findViewById(R.id.quick_setting_title)
        val rootLayout: FlexibleRelativeLayout = itemView.findViewById(R.id.rootLayout)
    }

    companion object {
        /**
         * Compares names only. Type and enabled state are ignored.
         */
        private fun isSameSetting(quickSetting: QuickSetting, quickSetting2: QuickSetting?): Boolean {
            return quickSetting2?.name == quickSetting.name
        }
    }
}
