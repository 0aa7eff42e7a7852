/*
 * Feeds a RecyclerView a list of AppItem entries. Ordinary entries are drawn as an app icon, and
 * entries whose isQuickAppEditor is true are drawn as an editor tile tinted with the inactive
 * colour from IslandPrefs settings. Each method that replaces or extends the list rereads the
 * settings first, so the tint follows current preferences, and it either notifies the RecyclerView
 * or leaves that to the caller. getItemViewType picks the layout, onCreateViewHolder inflates the
 * matching binding, and onBindViewHolder hands the item to that holder, whose click forwards it to
 * the optional listener.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.notch2.IslandPrefs
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.Models.AppItem
import com.zentenix.notchscreenviex.R
import viewbinding.EditQuickAppListItemBinding
import viewbinding.QuickAppLayoutItemBinding

class AppAdapter (private val context: Context ,private var listener: OnAppClickListener? ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once at construction; tintColor is derived from it, and both are refreshed only through
     * reloadSettings.
     */
    private var settings = IslandPrefs.getSettings(context)
    private var tintColor = settings.inactiveColor()
    /**
     * Public and mutable; assigning or editing it directly does not notify the RecyclerView.
     */
    var apps: ArrayList<AppItem> = ArrayList<AppItem>()

    fun reloadSettings() {
        settings = IslandPrefs.getSettings(context)
        tintColor = settings.inactiveColor()
    }
    @SuppressLint("NotifyDataSetChanged")
    fun setApps(list: List<AppItem>) {
        // Copies the caller's list, so later changes to that list do not reach the adapter without
        // another call.
        apps = ArrayList(list)
        reloadSettings()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    override fun getItemViewType(position: Int): Int {
        // An entry counts as the editor tile only when its flag is exactly true.
        val isPlaceholder: Boolean = apps[position]?.isQuickAppEditor == true
        return if (!isPlaceholder) VIEW_TYPE_APP else VIEW_TYPE_EDITOR
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addApp(item: AppItem?) {
        // A null argument becomes a fresh AppItem built from two empty strings and true, so the
        // list never holds a null.
        val newItem = item ?: AppItem("", "", true)
        apps.add(newItem)
        reloadSettings()
        notifyDataSetChanged()
    }

    /**
     * The caller must notify the adapter afterwards; otherwise the RecyclerView keeps drawing the
     * old rows and item count.
     */
    fun setAppsWithoutNotify(list: List<AppItem>) {
        apps = ArrayList(list)
        reloadSettings()
    }

    fun addAppWithoutNotify(item: AppItem? = null) {
        val newItem = item ?: AppItem("", "", true)
        apps.add(newItem)
        reloadSettings()
    }

    fun refreshAll() {
        reloadSettings()
        notifyDataSetChanged()
    }

    /**
     * The holder class was chosen by getItemViewType for this same position, so each row reaches
     * the matching bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val app = apps[position]
        when (holder) {
            is AppViewHolder -> holder.bind(app)
            is CustomAppViewHolder -> holder.bind(app)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_EDITOR) {
            val editorBinding = EditQuickAppListItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            CustomAppViewHolder(editorBinding)
        } else {
            val appBinding = QuickAppLayoutItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            AppViewHolder(appBinding)
        }
    }

    inner class AppViewHolder (private val binding: QuickAppLayoutItemBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: AppItem?) {
            Glide.with(binding.root.context)
                .load(item?.appIcon)
                .error(R.drawable.i_apk_logo)
                .into(binding.appLogo)

            // Set again on every bind, so a recycled view reports the item it currently shows.
            itemView.setOnClickListener { onItemClick(item, it) }
        }
    }

    inner class CustomAppViewHolder(private val binding: EditQuickAppListItemBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: AppItem?) {
            // Exceptions thrown while starting the Glide request are swallowed, so the click
            // listener and tint below are still applied.
            try {
                Glide.with(binding.root.context)
                    .load(item?.subAppEditIcon)
                    .error(R.drawable.ic_edit_app)
                    .placeholder(R.drawable.ic_edit_app)
                    .into(binding.quickSettingLogo)
            } catch (e: Exception) {
                // image load failures are ignored
            }

            itemView.setOnClickListener { onItemClick(item, it) }
            // Uses tintColor as it is at bind time; rows already on screen change colour only
            // after reloadSettings followed by a rebind, as refreshAll does.
            binding.quickSettingLogo.setColorFilter(tintColor)
        }
    }

    interface OnAppClickListener {
        fun onAppClick(item: AppItem?)
    }

    /**
     * With no listener set, clicks do nothing.
     */
    private fun onItemClick(item: AppItem?, view: View?) {
        listener?.onAppClick(item)
    }

    companion object {
        private const val VIEW_TYPE_APP: Int = 0
        private const val VIEW_TYPE_EDITOR: Int = 1
    }
}
