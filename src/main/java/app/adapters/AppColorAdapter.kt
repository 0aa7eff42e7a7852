/*
 * Shows a filterable list of apps, each row with an icon, a name and a colour swatch tinted with
 * that app's notch colour. The colour settings (default colour and whether app-wise auto colour is
 * on) are cached into fields by loadColorSettings. That happens at construction, in setApps and in
 * refresh, and resolveColor reads these cached fields on every bind. setApps replaces the full
 * list and resets the visible list. filter rebuilds the visible list from the full one and reports
 * whether it is empty. Every position used here, in binding, callbacks and resolveColor, indexes
 * the visible filtered list, not allApps.
 */
package app.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import app.recorder.AppPreferences
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.Models.AppsWiseColorModel
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * context is used both to inflate rows and to read preferences; a null listener means clicks and
 * empty-state changes are simply not reported.
 */
class AppColorAdapter(
    val context: Activity,
    private val listener: ColorListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Cached switch: when true, an app's dominant colour is used before the default whenever no
     * per-app colour is saved.
     */
    private var useAppColor: Boolean = false
    /**
     * Fallback tint parsed from the "NotchColor" preference, black when the stored value cannot be
     * parsed.
     */
    @ColorInt
    private var defaultColor: Int = Color.BLACK

    /**
     * Unfiltered source list; outside code can read it but only setApps replaces it.
     */
    var allApps: ArrayList<AppsWiseColorModel> = ArrayList()
        private set

    /**
     * The subset of allApps currently shown; getItemCount, binding and resolveColor all index this
     * list.
     */
    private var filteredApps: ArrayList<AppsWiseColorModel> = ArrayList()

    interface ColorListener {
        fun onAppClick(app: AppsWiseColorModel, position: Int)

        fun onAppLongClick(app: AppsWiseColorModel, position: Int)

        // Only filter calls this; setApps resets the list without reporting emptiness.
        fun onEmptyStateChanged(isEmpty: Boolean)
    }

    inner class AppColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageIcon: ImageView = itemView.findViewById(R.id.imgAppIcon)
        val bgColorView: ImageView = itemView.findViewById(R.id.bgNotchColor)
        val nameView: TextView = itemView.findViewById(R.id.txtAppName)
    }

    init {
        loadColorSettings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppColorViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_apps_wise_color, parent, false)
        return AppColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindMainItem(holder as AppColorViewHolder, position)
    }

    /**
     * The icon is loaded at 150x150 with a quarter-size thumbnail first, and the APK logo is shown
     * while loading and on failure.
     */
    private fun bindMainItem(holder: AppColorViewHolder, position: Int){
        val item = filteredApps[position]

        Glide.with(holder.itemView.context.applicationContext)
            .load(item.iconApp)
            .thumbnail(0.25f)
            .placeholder(R.drawable.i_apk_logo)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .override(150, 150)
            .error(R.drawable.i_apk_logo)
            .into(holder.imageIcon)

        holder.nameView.text = item.appName

        @ColorInt val displayColor = resolveColor(position)
        holder.bgColorView.setColorFilter(displayColor, PorterDuff.Mode.SRC_IN)

        // item and position are captured at bind time; every list change here goes through
        // notifyDataSetChanged, which rebinds rows with fresh values.
        holder.itemView.setOnClickListener {

            listener?.onAppClick(item, position)
        }

        holder.itemView.setOnLongClickListener {

            listener?.onAppLongClick(item, position)
            // Returning true consumes the long press, so the plain click handler does not also
            // fire.
            true
        }
    }

    override fun getItemCount(): Int = filteredApps.size

    @SuppressLint("NotifyDataSetChanged")
    fun setApps(list: List<AppsWiseColorModel>?) {
        loadColorSettings() // refresh colour prefs into cache
        // A null list becomes empty, and the input is copied into a new ArrayList, so later
        // changes to the caller's list are not seen.
        allApps = list?.toCollection(ArrayList()) ?: ArrayList()
        // The visible list becomes a separate full copy, which drops any earlier filter query.
        filteredApps = allApps.toCollection(ArrayList())
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refresh() {
        // Re-reads colour preferences without touching the lists, so rows pick up changed colours
        // on rebind.
        loadColorSettings()
        notifyDataSetChanged()
    }

    fun filter(query: String) {

        // A query of "  Cam " becomes "cam" and matches any app whose name or package contains it
        // in any case; a blank query restores the full list.
        val lower = query.trim().lowercase()

        filteredApps = if (lower.isEmpty()) {
            allApps.toCollection(ArrayList())
        } else {
            allApps.filterTo(ArrayList()) { app ->
                val nameMatch = app.appName?.lowercase()?.contains(lower) == true
                val pkgMatch  = app.appPackageName?.lowercase()?.contains(lower) == true
                nameMatch || pkgMatch
            }
        }

        notifyDataSetChanged()
        // Reported after every filter, true when nothing matches, including when allApps itself is
        // empty.
        listener?.onEmptyStateChanged(filteredApps.isEmpty())
    }

      private fun loadColorSettings(){

        // Any parse failure of the stored string falls back to black.
        defaultColor = try {
            Color.parseColor(
                AppPreferences.getString(context, "NotchColor", "#000000")
            )
        } catch (e: Exception) {
            Color.BLACK
        }
        useAppColor = NotchPreferences.isAutoColorAppWise(context)
    }

      /**
       * position must be a valid index into the filtered list; a saved colour that fails to parse
       * is treated as absent.
       */
      fun resolveColor(position: Int): Int {
        val pkg = filteredApps[position].appPackageName

        val savedColor: Int? = try {
            NotchPreferences.getNotchCustomAppColor(context, pkg)?.let { Color.parseColor(it) }
        } catch (e: Exception) { null }

        // A saved per-app colour wins; otherwise the app's own colour (if enabled) or the default
        return when {
            // With useAppColor on, no saved colour and a null dominantColor, the chain ends at
            // defaultColor.
            useAppColor -> savedColor ?: filteredApps[position].dominantColor ?: defaultColor
            else        -> savedColor ?: defaultColor
        }
    }

}
