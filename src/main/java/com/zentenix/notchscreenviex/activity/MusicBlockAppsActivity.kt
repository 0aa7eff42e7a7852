/*
 * Shows a searchable list of apps, each with a switch, and stores a per-package "music_" boolean
 * flag whenever one is toggled. onCreate inflates the binding, applies system-bar insets and calls
 * initViews, which loads an ad, wires the buttons, creates the adapter, builds the list off the
 * main thread and attaches the search watcher. Adapter events come back through appSwitchListener,
 * which persists the list, flips flags, updates the block-all switch and swaps between the list
 * and an add-manually layout. After a flag changes, the media art and island music state are
 * refreshed, but only while the accessibility service is running and has an instance.
 */
package com.zentenix.notchscreenviex.activity

import app.adapters.AppListItem
import app.adapters.AppSwitchAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.zentenix.notchscreenviex.Models.AppsDataModel
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.utils.CustomGridLayout
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.facebook.ads.NativeAdLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.nativead.NativeBannerHelper
import app.notch2.AppRepository
import app.notch2.loadAppsByType
import app.notch2.MediaArtUpdater
import app.notch2.IslandAnimator
import app.notch2.QuickToggleHelper
import app.recorder.AppPreferences
import app.recorder.StringResolver
import app.recorder.AnimationTracker
import viewbinding.MusicBlockAppsBinding

class MusicBlockAppsActivity : AppCompatActivity() {

    /**
     * Null until onCreate inflates it; every access uses safe calls, so view updates made before
     * then do nothing.
     */
    var binding        : MusicBlockAppsBinding? = null
    /**
     * Created in setupRecycler, which initViews runs before loadAppList and setupSearch; the list
     * callback and the search watcher both go through it.
     */
    var appAdapter     : AppSwitchAdapter?      = null

    private val appSwitchListener = object : AppSwitchAdapter.AppSwitchListener {

        override fun onItemsUpdated(appList: ArrayList<AppsDataModel>) {
            // A new ArrayList is passed, so the repository gets a list object separate from the
            // adapter's, though the items are shared.
            AppRepository.saveApps(ArrayList(appList), AppRepository.BlockType.MUSIC)
        }

        override fun onItemClicked(item: AppsDataModel, position: Int) {
            // The adapter toggles its own item first, then toggleAppBlock flips the stored flag
            // for the same package.
            appAdapter?.toggleApp(item)
            toggleAppBlock(item)
        }

        override fun onAllEnabledChanged(enabled: Boolean) {
            // When enabled, the label offers the opposite action: the switch shows as on and the
            // text reads unblock_all.
            if (enabled) {
                binding?.imgSwitchAll?.setImageResource(R.drawable.enable_app_switch)
                binding?.txtAppName?.text = StringResolver.getString(this@MusicBlockAppsActivity, R.string.unblock_all)
                MyAppIsland.logAnalyticsEvent(this@MusicBlockAppsActivity, "BlockedMusicAppScreen", "BlockAllClick")
            } else {
                binding?.imgSwitchAll?.setImageResource(R.drawable.switch_off_new)
                binding?.txtAppName?.text = StringResolver.getString(this@MusicBlockAppsActivity, R.string.block_all)
                MyAppIsland.logAnalyticsEvent(this@MusicBlockAppsActivity, "BlockedMusicAppScreen", "UnblockAllClick")
            }
        }

        override fun onListSubmitted(filteredList: List<AppListItem>, query: String) {
            // Header rows are not counted as apps
            val appCount = filteredList.count {
                !it.isEnableAppHeader && !it.isNotEnableAppHeader
            }
            // If a query matches nothing, only the two header rows remain, so appCount is 0 and
            // the add-manually layout replaces the list.
            if (appCount == 0) {
                binding?.layoutAddManually?.visibility = View.VISIBLE
                binding?.rvAppList?.visibility           = View.GONE
            } else {
                binding?.layoutAddManually?.visibility = View.GONE
                binding?.rvAppList?.visibility           = View.VISIBLE
            }
        }
    }

    /**
     * Flips the stored flag by reading it (default false) and writing its negation. An empty
     * package name skips both the write and the service refresh, but the search is still cleared.
     */
    private fun toggleAppBlock(app: AppsDataModel) {
        try {
            val pkg = app.packageName
            if (!TextUtils.isEmpty(pkg)) {
                val isBlocked = AppPreferences.getBoolean(this, "music_$pkg", false)
                if (isBlocked) {
                    MyAppIsland.logAnalyticsEvent(this, "BlockedMusicAppScreen", "Item_SwitchUnblocked")
                    AppPreferences.saveBoolean(this, "music_$pkg", false)
                } else {
                    MyAppIsland.logAnalyticsEvent(this, "BlockedMusicAppScreen", "Item_SwitchBlocked")
                    AppPreferences.saveBoolean(this, "music_$pkg", true)
                }
                // This scope is not tied to the activity lifecycle; the refresh runs only when the
                // service reports running and getInstance is non-null.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        if (MyAccesibilityService.isRunning()) {
                            if (MyAccesibilityService.getInstance() == null) return@launch
                            MediaArtUpdater.runUpdateCycle()
                            IslandAnimator.handleMusicState()
                        }
                    } catch (_: Exception) { }
                }
            }
            // Clearing the text 150 ms later fires the search watcher, which calls filter("") on
            // the adapter.
            Handler(Looper.getMainLooper()).postDelayed({ clearSearchText() }, 150)
        } catch (_: Exception) { }
    }

    fun clearSearchText() {
        binding?.etSearch?.setText("")
    }

    private fun onEnableClick(view: View) {
        // Same service refresh as toggleAppBlock, run after the adapter has switched every MUSIC
        // app.
        appAdapter?.toggleAll(AppRepository.BlockType.MUSIC)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                if (MyAccesibilityService.isRunning()) {
                    if (MyAccesibilityService.getInstance() == null) return@launch
                    MediaArtUpdater.runUpdateCycle()
                    IslandAnimator.handleMusicState()
                }
            } catch (_: Exception) { }
        }
    }

    private fun onBackClick(view: View) = onBackPressed()

    private fun onSearchClick(view: View) {
        // The search icon acts two ways: an empty or all-blank query hides the keyboard and drops
        // focus, and any other query is cleared instead. For example, "  " trims to length 0, so
        // the keyboard hides and the spaces stay.
        val currentQuery = binding?.etSearch?.text?.let { it.trim() }
        if (currentQuery != null && currentQuery.length == 0) {
            // The let block only checks that the field exists; the keyboard is hidden through the
            // activity.
            binding?.etSearch?.let { NetworkUtils.hideKeyboard(this) }
            binding?.etSearch?.clearFocus()
        } else {
            binding?.etSearch?.setText("")
        }
    }

    private fun setupSearch() {
        binding?.etSearch?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every keystroke re-filters the adapter; any exception from filtering is
                    // ignored.
                    try { appAdapter?.filter(s.toString()) } catch (_: Exception) { }
                }
                override fun afterTextChanged(s: Editable?) {}
            })
            setOnFocusChangeListener { _v, hasFocus -> onSearchFocusChanged(_v, hasFocus) }
        }
    }

    private fun onSearchFocusChanged(_v: View, hasFocus: Boolean) {
        // While the field has focus, the icon switches to the clear-search drawable.
        binding?.ivSearch?.setImageResource(
            if (hasFocus) R.drawable.weather_icon_clear_search else R.drawable.ic_search
        )
    }

    private fun setupRecycler() {
        appAdapter = AppSwitchAdapter(this, appSwitchListener, "music")
        binding?.rvAppList?.adapter       = appAdapter
        // One column, so the grid behaves as a vertical list.
        binding?.rvAppList?.layoutManager = CustomGridLayout.NpaGridLayoutManager(this, 1, 1, false)
    }

    private fun setupClickListeners() {
        binding?.apply {
            imgSwitchAll?.setOnClickListener { onEnableClick(it) }
            backButton?.setOnClickListener { onBackClick(it) }
        }
        AnimationTracker.attachPressFeedback(binding?.backButton)
        binding?.ivSearch?.setOnClickListener { onSearchClick(it) }
    }

    /**
     * Called on the Default dispatcher thread, so the adapter update is moved to the UI thread;
     * loadAppsByType then runs separately in lifecycleScope.
     */
    private fun onAppsReceived(list: ArrayList<AppListItem>) {
        runOnUiThread { updateAppList(list) }
        lifecycleScope.launch {
            loadAppsByType(AppRepository.BlockType.MUSIC, this@MusicBlockAppsActivity)
        }
    }

    fun loadAppList() {
        // Controls stay hidden behind the loading layout until updateAppList calls showContent.
        hideContent()
        loadApps { onAppsReceived(it) }
    }

    private fun initViews() {
        try {
            // An initialization failure is ignored and the screen still loads.
            MyAccesibilityService.initialize(applicationContext)
        } catch (_: Exception) { }
        binding?.etSearch?.hint = StringResolver.getString(this, R.string.search_app)
        MainActivity.isRatingShown = true
        loadAds()
        setupClickListeners()
        setupRecycler()
        loadAppList()
        setupSearch()
    }

    /**
     * With edge-to-edge on, the root is padded by the system-bar insets. The insets are returned
     * unconsumed, so child views still receive them.
     */
    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    // Enabled apps follow the first header, all others follow the second one
    fun loadApps(callback: (ArrayList<AppListItem>) -> Unit) {
        // Builds the list on a background dispatcher, and the callback is invoked on that same
        // thread.
        lifecycleScope.launch(Dispatchers.Default) {
            val list = ArrayList<AppListItem>(200)
            // Resulting order: header, enabled apps, second header, the rest. With A enabled and
            // B, C not, it is [header1, A, header2, B, C].
            list.add(AppListItem(isEnableAppHeader = true))
            val appData         = AppRepository.musicApps(this@MusicBlockAppsActivity)
            val enabledApps     = ArrayList<AppListItem>()
            val notEnabledApps  = ArrayList<AppListItem>()
            // A null entry fails the enabled check and is wrapped into the not-enabled section.
            appData.forEach { app ->
                if (app != null && app.enabled) enabledApps.add(AppListItem(app))
                else notEnabledApps.add(AppListItem(app))
            }
            list.addAll(enabledApps)
            list.add(AppListItem(isNotEnableAppHeader = true))
            list.addAll(notEnabledApps)
            callback.invoke(list)
        }
    }

    private fun hideContent() {
        binding?.apply {
            etSearch?.visibility = View.INVISIBLE
            imgSwitchAll?.visibility  = View.INVISIBLE
            txtAppName?.visibility    = View.INVISIBLE
            loadingLayout?.visibility  = View.VISIBLE
            ivSearch?.visibility     = View.INVISIBLE
        }
    }

    private fun updateAppList(list: ArrayList<AppListItem>) {
        appAdapter?.updateAppList(list)
        showContent()
    }

    private fun showContent() {
        binding?.apply {
            etSearch?.visibility = View.VISIBLE
            imgSwitchAll?.visibility  = View.VISIBLE
            txtAppName?.visibility    = View.VISIBLE
            loadingLayout?.visibility  = View.GONE
            ivSearch?.visibility     = View.VISIBLE
        }
    }

    /**
     * Shows at most one ad source, checked in order: allowed country, then storeName "google",
     * then "fb", otherwise an image banner. A missing view or any other exception leaves the
     * screen without an ad.
     */
    private fun loadAds() {
        try {
            if (MyAppIsland.isCountryAllowedWithTag(this)) {
                val nativeCustomContainerYand: RelativeLayout = findViewById(R.id.parentYandNative)
                val nativeCustomFrameYand    : FrameLayout    = findViewById(R.id.frameYandNative)
                NativeBannerHelper.showBanner(this, nativeCustomContainerYand, nativeCustomFrameYand)
                return
            }
            // equals is case-sensitive, so only the exact lowercase value matches.
            if (!TextUtils.isEmpty(MyAppIsland.storeName) &&
                MyAppIsland.storeName.equals("google")) {
                val frameSmallLayout      : FrameLayout    = findViewById(R.id.framSmall)
                val smallNativeAdContainer: RelativeLayout = findViewById(R.id.rlBanner)
                NativeAdHelper.showUnifiedBannerAd(this, frameSmallLayout, smallNativeAdContainer)
                return
            }
            if (!TextUtils.isEmpty(MyAppIsland.storeName) &&
                MyAppIsland.storeName.equals("fb")) {
                val fbNativeAdRelative: RelativeLayout = findViewById(R.id.relFasBanner)
                val fbNativeAdFrame   : FrameLayout    = findViewById(R.id.framefbattach)
                val nativeAdYextLayout: NativeAdLayout = findViewById(R.id.nativelayfbsLayout)
                AdBannerHelper2.loadBannerAd(this, fbNativeAdRelative, fbNativeAdFrame, nativeAdYextLayout)
            } else {
                val smallNativeAdContainer: RelativeLayout = findViewById(R.id.rlBanner)
                val frameSmallLayout      : FrameLayout    = findViewById(R.id.framSmall)
                AdBannerHelper2.showImageBanner(this, smallNativeAdContainer, frameSmallLayout)
            }
        } catch (_: Exception) { }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView; the insets listener below restores padding for the system
        // bars.
        enableEdgeToEdge()
        binding = MusicBlockAppsBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        QuickToggleHelper.applyStatusBarTheme(this)
        binding?.root?.let { root ->
            ViewCompat.setOnApplyWindowInsetsListener(root) { _v, insets -> applyInsets(_v, insets) }
        }
        // Runs last, because initViews reads the binding set above.
        initViews()
    }
}
