/*
 * Shows a searchable list of apps in a RecyclerView, split into a section of enabled apps and a
 * section of disabled apps, each under its own header row. The adapter keeps its own list of
 * AppsDataModel in apps and a normalized query string. updateAppList, toggleApp, toggleAll and
 * filter each change one of these, rebuild the AppListItem rows from both, submit them for
 * ListAdapter diffing and then report back through AppSwitchListener. Each app row gets an
 * ItemPosition within its section, which picks a rounded background and hides the divider on the
 * section's last row. Non-empty searches are debounced on the main thread, and toggleAll also
 * writes every app's state to AppPreferences.
 */
package app.adapters

import app.notch2.AppRepository
import app.recorder.AppPreferences
import app.recorder.StringResolver
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zentenix.notchscreenviex.Models.AppsDataModel
import com.zentenix.notchscreenviex.R
import viewbinding.EnableAppLayoutBinding
import viewbinding.LayoutHeaderTitleBinding
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * screenType only selects which pair of header titles is shown: "notification", "music", or a
 * generic pair for any other value or null.
 */
class AppSwitchAdapter(
    private val context: Context,
    private val listener: AppSwitchListener,
    private val screenType: String? = null
) : ListAdapter<AppListItem, RecyclerView.ViewHolder>(AppListDiffCallback()) {

    /**
     * Enabled and disabled app rows have distinct type ids even though both inflate the same
     * layout, so RecyclerView pools their holders separately.
     */
    private companion object {
        private const val TYPE_ENABLED_HEADER = 1
        private const val TYPE_ENABLED_APP = 2
        private const val TYPE_DISABLED_HEADER = 3
        private const val TYPE_DISABLED_APP = 4
        /**
         * Wait before a non-empty search is applied; an empty query is applied at once.
         */
        private const val UI_DEBOUNCE_MS = 150L
    }

    interface AppSwitchListener {
        fun onItemClicked(item: AppsDataModel, position: Int)
        fun onItemsUpdated(updatedList: ArrayList<AppsDataModel>)
        fun onAllEnabledChanged(enabled: Boolean)
        fun onListSubmitted(list: List<AppListItem>, query: String)
    }

    // Single source of truth
    private var apps = mutableListOf<AppsDataModel>()
    /**
     * Always stored already normalized; empty means no filtering.
     */
    private var query = ""

    // ─── Lazily loaded row backgrounds ───
    private val roundedBackground by lazy {
        // Each drawable is fetched once per adapter on first use, and the same instance is then
        // set on every row that uses it.
        ContextCompat.getDrawable(context, R.drawable.bg_corner_10_white)
    }
    private val topRounded by lazy {
        ContextCompat.getDrawable(context, R.drawable.top_rounded)
    }
    private val bottomRounded by lazy {
        ContextCompat.getDrawable(context, R.drawable.bottom_rounded)
    }
    private val plainBackground by lazy {
        ContextCompat.getDrawable(context, R.drawable.no_radius)
    }

    /**
     * The pending debounced search; each filter call cancels it, so only the latest query reaches
     * submitList.
     */
    private var loadJob: Job? = null
    /**
     * The SupervisorJob keeps the scope usable if one launched search fails or is cancelled.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    // ───────────────────────────────
    // PUBLIC API
    // ───────────────────────────────

    fun updateAppList(newList: ArrayList<AppListItem>) {
        // Header rows and rows without an appDataModel are dropped, and incoming positionType
        // values are discarded; row positions are recomputed by buildRows.
        apps = newList.filter {
            !it.isEnableAppHeader && !it.isNotEnableAppHeader
        }.mapNotNull { it.appDataModel }.toMutableList()

        // Rebuilds with the current query, so an active search stays applied to the new data.
        submitFilteredList()
        listener.onAllEnabledChanged(allEnabled())
    }

    fun filter(text: String) {
        // Normalizing makes matching ignore case, surrounding whitespace and invisible formatting
        // characters.
        query = text.normalizeQuery()
        loadJob?.cancel()
        if (query.isEmpty()) {
            // The callback runs after the diff has been applied, so currentList already holds the
            // new rows when the listener is told.
            submitList(visibleRows().toList()) {
                listener.onListSubmitted(currentList, query)
            }
            return
        }
        // Debounce the search so fast typing does not rebuild the list on every key
        loadJob = scope.launch(Dispatchers.Main) {
            // If filter is called again within 150 ms, the cancel of this job interrupts the delay
            // and this search never submits.
            delay(UI_DEBOUNCE_MS)
            // Runs on the main thread and reads apps and query there after the delay, so a toggle
            // made during the delay is seen.
            val filteredApps = apps.filter { app ->
                val appName = app.appName.normalizeQuery()
                appName.contains(query)
            }
            val rows = buildRows(filteredApps)
            submitList(rows.toList()) {
                listener.onListSubmitted(currentList, query)
            }
        }
    }

    /**
     * Returns true for an empty list, because all on no elements is true.
     */
    fun allEnabled(): Boolean = apps.all { it.enabled }

    fun toggleApp(app: AppsDataModel) {
        val newState = !app.enabled

        // Every entry with that packageName is replaced by a copy rather than changed in place, so
        // the rows already submitted still hold the old objects and the new list differs from
        // them.
        apps = apps.map {
            if (it.packageName == app.packageName) {
                it.copy(enabled = newState)
            } else it
        }.toMutableList()

        submitFilteredList()

        listener.onAllEnabledChanged(allEnabled())
        // Hands the listener a separate list, so changes it makes do not touch apps.
        listener.onItemsUpdated(ArrayList(apps))
    }

    fun toggleAll(functionType: AppRepository.BlockType =AppRepository.BlockType.NOTIFICATION) {
        // If every app is enabled, or the list is empty, all are turned off; otherwise all are
        // turned on. Example: three apps with two enabled gives all() false, so newState is true.
        val newState = !allEnabled()

        // Acts on every app, including those hidden by the current search.
        apps.forEach {
            it.enabled = newState
            // The key is the block type's prefix plus the package name. For NOTIFICATION the
            // stored value is the inverse of enabled, so enabling all saves false; other types
            // save newState as is.
            AppPreferences.saveBoolean(
                context,
                AppRepository.keyPrefix(functionType) + it.packageName,
                if(functionType== AppRepository.BlockType.NOTIFICATION) !newState else newState
            )
        }

        submitFilteredList()

        listener.onAllEnabledChanged(allEnabled())
        listener.onItemsUpdated(ArrayList(apps))
    }

    // ───────────────────────────────
    // INTERNAL LOGIC
    // ───────────────────────────────

    private fun submitFilteredList() {
        // Submits without debounce and without a commit callback, so onListSubmitted is not called
        // here.
        submitList(visibleRows().toList())
    }

    private fun visibleRows(): ArrayList<AppListItem> {
        // An empty query keeps every app in its original order.
        val filtered = if (query.isEmpty()) apps else {
            apps.filter {
                // Normalizes the name the same way filter() does, so the rebuilt list keeps the
                // same matches.
                it.appName.normalizeQuery().contains(query)
            }
        }
        return buildRows(filtered)
    }

    private fun buildRows(
        filtered: List<AppsDataModel>
    ): ArrayList<AppListItem> {
        // Both filters keep the original order within each section. A section with no apps gets no
        // header, and the enabled section always comes first.
        val enabled = filtered.filter { it.enabled }
        val disabled = filtered.filter { !it.enabled }

        val result = ArrayList<AppListItem>()

        if (enabled.isNotEmpty()) {
            result.add(AppListItem(isEnableAppHeader = true))
            enabled.forEachIndexed { index, app ->
                result.add(
                    AppListItem(
                        appDataModel = app,
                        positionType = positionOf(index, enabled.size)
                    )
                )
            }
        }

        if (disabled.isNotEmpty()) {
            result.add(AppListItem(isNotEnableAppHeader = true))
            disabled.forEachIndexed { index, app ->
                result.add(
                    AppListItem(
                        appDataModel = app,
                        positionType = positionOf(index, disabled.size)
                    )
                )
            }
        }

        return result
    }

    /**
     * Example: a section of three gives FIRST, MIDDLE, LAST; a section of one gives ONLY, because
     * the size check runs before the index checks.
     */
    fun positionOf(index: Int, listSize: Int) = when {
        listSize == 1 -> ItemPosition.ONLY
        index == 0 -> ItemPosition.FIRST
        index == listSize - 1 -> ItemPosition.LAST
        else -> ItemPosition.MIDDLE
    }

    // ───────────────────────────────
    // RECYCLERVIEW IMPLEMENTATION
    // ───────────────────────────────

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Header flags are checked first. A row with no model and no header flag falls through to
        // TYPE_DISABLED_APP.
        return when {
            item.isEnableAppHeader -> TYPE_ENABLED_HEADER
            item.isNotEnableAppHeader -> TYPE_DISABLED_HEADER
            item.appDataModel?.enabled == true -> TYPE_ENABLED_APP
            else -> TYPE_DISABLED_APP
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Both header types share one layout; only the title text differs.
        return when (viewType) {
            TYPE_ENABLED_HEADER,
            TYPE_DISABLED_HEADER ->
                HeaderViewHolder(
                    LayoutHeaderTitleBinding.inflate(inflater, parent, false)
                )

            else ->
                AppViewHolder(
                    EnableAppLayoutBinding.inflate(inflater, parent, false)
                )
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = getItem(position)

        when (holder) {
            is HeaderViewHolder -> holder.bindTitle(item.isEnableAppHeader)

            is AppViewHolder -> holder.bind(
                item,
                item.appDataModel?.enabled == true
            )
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Check if we have a payload for a position change and the item is an AppViewHolder
        if (payloads.isNotEmpty() && payloads.contains("position_changed") && holder is AppViewHolder) {
            val item = getItem(position)
            holder.applyPositionBackground(item.positionType)
        } else {
            // If not a position change, or not an AppViewHolder, perform the full bind
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    // ───────────────────────────────
    // VIEW HOLDERS
    // ───────────────────────────────

    inner class HeaderViewHolder(
        private val binding: LayoutHeaderTitleBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bindTitle(isEnabled: Boolean) {
            // The enabled section shows the blocked or free title, and the disabled section shows
            // the allowed or visible title.
            binding.titleView.text = StringResolver.getString(
                context,
                when (getScreenType()) {
                    "notification" -> if (isEnabled) R.string.notification_notch_blocked_apps
                    else R.string.notification_notch_allowed_apps

                    "music" -> if (isEnabled) R.string.music_notch_free_apps
                    else R.string.music_notch_visible_apps

                    else -> if (isEnabled) R.string.notch_free_apps
                    else R.string.notch_visible_apps
                }
            )
        }
    }

    inner class AppViewHolder(
        private val binding: EnableAppLayoutBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * enabled is passed separately and drives only the switch image.
         */
        fun bind(item: AppListItem, enabled: Boolean) {
            // A row without a model returns before any view is touched.
            val app = item.appDataModel ?: return
            // Glide load with a thumbnail and a fixed small size
            Glide.with(context)
                .load(app.appIcon)
                .thumbnail(0.25f) // Load a smaller thumbnail first
                .placeholder(R.drawable.i_apk_logo) // Show a default icon while loading
                .error(R.drawable.i_apk_logo) // Show the default icon if the load fails
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(150, 150) // Override the image size to a fixed small size
                .into(binding.imgAppIcon)

            binding.txtAppName.text = app.appName
            binding.imgSwitch.setImageResource(
                if (enabled) R.drawable.enable_app_switch
                else R.drawable.switch_off_new
            )
            // Shares the path used by payload updates, so a full bind and a position-only update
            // give the same background and divider.
            applyPositionBackground(item.positionType)

            binding.root.setOnClickListener {
                // bindingAdapterPosition is read at click time, so it counts header rows and
                // follows the filtered list rather than indexes in apps. It is
                // RecyclerView.NO_POSITION while the row is being removed.
                listener.onItemClicked(app, bindingAdapterPosition)
            }
        }

        fun applyPositionBackground(pos: ItemPosition) {
            // The when covers all four positions, so every row gets a background.
            binding.linearLayout.background = when (pos) {
                ItemPosition.ONLY -> roundedBackground
                ItemPosition.FIRST -> topRounded
                ItemPosition.LAST -> bottomRounded
                ItemPosition.MIDDLE -> plainBackground
            }
            // INVISIBLE hides the divider but keeps its space, so rows keep the same height.
            binding.viewBottomLine.visibility =
                if (pos == ItemPosition.LAST || pos == ItemPosition.ONLY)
                    View.INVISIBLE
                else View.VISIBLE
        }
    }

    fun String.normalizeQuery(): String {
        return this
            .replace("\u200B", "") // zero-width space
            .replace("\u200C", "") // zero-width non-joiner
            .replace("\u200D", "") // zero-width joiner
            .replace("\uFEFF", "") // byte order mark
            .replace("\u00AD", "") // soft hyphen
            .replace("\u2060", "") // word joiner
            .replace("\u180E", "") // mongolian vowel separator
            .trim()
            .lowercase()
    }

    /**
     * Read by HeaderViewHolder when choosing titles.
     */
    fun getScreenType(): String? = screenType
}
