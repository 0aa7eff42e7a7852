/*
 * Shows a list of apps split into an enabled group and an other group, where the user can switch
 * notification blocking per app or for all apps, and can filter the list with a search box.
 * onCreate inflates the binding and handles insets, then initUi wires the listeners, ads, search
 * and adapter before calling refreshApps. refreshApps shows a loading state while loadApps builds
 * the grouped list off the main thread, then passes it to the adapter back on the main thread.
 * Adapter callbacks save the list through AppRepository, update the switch-all row, and show the
 * empty layout when no app rows remain. Each item tap also flips a boolean stored under the
 * package name in AppPreferences, then clears the search 150 ms later.
 */
package com.zentenix.notchscreenviex.activity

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
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.adapters.AppListItem
import app.adapters.AppSwitchAdapter
import app.nativead.NativeBannerHelper
import app.notch2.AppRepository
import app.notch2.loadAppsByType
import app.notch2.QuickToggleHelper
import app.recorder.AnimationTracker
import app.recorder.AppPreferences
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.Models.AppsDataModel
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.CustomGridLayout.NpaGridLayoutManager
import com.facebook.ads.NativeAdLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import viewbinding.BlockedNotificationAppsBinding

class BlockedNotificationAppsActivity : AppCompatActivity() {

    /**
     * Assigned once in onCreate; other code can read it, but only this class can set it, and
     * clearSearchText reaches it through the public getter.
     */
    var binding: BlockedNotificationAppsBinding? = null
        private set
    private var adapter: AppSwitchAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The local non-null copy shadows the field, so the lines below in onCreate need no null
        // checks.
        var binding = BlockedNotificationAppsBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        // enableEdgeToEdge lets content draw under the system bars, so the root view is padded by
        // the bar insets; the insets are returned rather than consumed, so child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { mainView, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            mainView.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            windowInsets
        }
        // setupClickListeners later sets a listener on the same view, and that later listener
        // replaces this one.
        binding.backButton.setOnClickListener { onBackPressed() }
        initUi()
    }

    private fun initUi() {
        setupClickListeners()
        AnimationTracker.attachPressFeedback(binding?.backButton)
        // Any exception from initialize is swallowed, so the screen still opens.
        try {
            MyAccesibilityService.initialize(applicationContext)

        } catch (_: Exception) {
        }
        MainActivity.isRatingShown = true
        binding?.etSearch?.hint = StringResolver.getLocalizedString(this, R.string.search_app)

        loadAds()


        setupSearch()
        setupAdapter()
        refreshApps()
    }

    /**
     * The loading state hides the search and switch-all controls until the first list arrives;
     * loadAppsByType is launched only after the list has been handed to the adapter.
     */
    fun refreshApps() {
        showLoadingState()
        loadApps {
            // onResult already runs on the main dispatcher, so runOnUiThread executes this block
            // immediately rather than posting it.
            runOnUiThread {
                adapter?.updateAppList(it)
                showContentState()
                binding?.layoutAddManually?.isVisible = it.isEmpty()
            }
            lifecycleScope.launch {
                loadAppsByType(AppRepository.BlockType.NOTIFICATION, this@BlockedNotificationAppsActivity)
            }
        }
    }

    private fun setupClickListeners() {
        binding?.imgSwitchAll?.setOnClickListener {
            adapter?.toggleAll()
        }
        binding?.backButton?.setOnClickListener {
            onBackPressed()
        }
        // The search icon works as a dismiss or clear button: with trimmed text empty (for example
        // "  ") it hides the keyboard and drops focus; otherwise it empties the field, which fires
        // the TextWatcher and resets the filter.
        binding?.ivSearch?.setOnClickListener {
            val query = binding?.etSearch?.text?.trim()
            if (query?.isEmpty() == true) {
                binding?.etSearch?.let { NetworkUtils.hideKeyboard(this) }
                binding?.etSearch?.clearFocus()
            } else {
                binding?.etSearch?.setText("")
            }
        }

    }

    private fun setupSearch() {
        binding?.etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every text change re-filters the adapter, and any exception from filter is
            // swallowed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    adapter?.filter(s.toString())
                } catch (e: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // The icon shows the clear image while the field has focus, matching the clear role of
        // ivSearch above.
        binding?.etSearch?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            val resId = if (hasFocus) R.drawable.weather_icon_clear_search else R.drawable.ic_search
            binding?.ivSearch?.setImageResource(resId)
        }
    }

    private fun setupAdapter() {
        adapter = AppSwitchAdapter(
            this, object : AppSwitchAdapter.AppSwitchListener {

                // A new ArrayList is a shallow copy, so later additions or removals in the
                // adapter's list do not change the list passed to saveApps.
                override fun onItemsUpdated(appList: ArrayList<AppsDataModel>) {
                    AppRepository.saveApps(ArrayList(appList), AppRepository.BlockType.NOTIFICATION)
                }

                override fun onItemClicked(item: AppsDataModel, position: Int) {
                    // The adapter toggles its own row state first; toggleAppBlocked then flips the
                    // stored per-package preference, so both updates happen on each tap.
                    adapter?.toggleApp(item)
                    toggleAppBlocked(item)
                }

                // When all apps are enabled, the switch shows the enabled image and the label
                // offers unblock all; otherwise it shows the off image and offers block all.
                override fun onAllEnabledChanged(allEnabled: Boolean) {
                    if (allEnabled) {
                        MyAppIsland.logAnalyticsEvent(this@BlockedNotificationAppsActivity, "BlockedNotificationAppScreen", "BlockAllClick")
                        binding?.imgSwitchAll?.setImageResource(R.drawable.enable_app_switch)
                        binding?.txtAppName?.text = StringResolver.getLocalizedString(this@BlockedNotificationAppsActivity, R.string.unblock_all)
                    } else {
                        MyAppIsland.logAnalyticsEvent(this@BlockedNotificationAppsActivity, "BlockedNotificationAppScreen", "UnblockAllClick")
                        binding?.imgSwitchAll?.setImageResource(R.drawable.switch_off_new)
                        binding?.txtAppName?.text = StringResolver.getLocalizedString(this@BlockedNotificationAppsActivity, R.string.block_all)
                    }
                }


                override fun onListSubmitted(filteredList: List<AppListItem>, query: String) {
                    // Only real app rows count, not the section headers
                    val count = filteredList.count {
                        !it.isEnableAppHeader && !it.isNotEnableAppHeader
                    }
                    if (count == 0) {
                        binding?.layoutAddManually?.isVisible = true
                        binding?.rvAppList?.isVisible = false
                        binding?.rlBlockAll?.isVisible = false
                    } else {
                        binding?.layoutAddManually?.isVisible = false
                        binding?.rvAppList?.isVisible = true
                        binding?.rlBlockAll?.isVisible = true
                    }
                }
            },
            screenType = "notification"
        )

        binding?.rvAppList?.adapter = adapter
        binding?.rvAppList?.layoutManager = NpaGridLayoutManager(this, 1, 1, false)
    }

    /**
     * The banner type is picked in order: the country check first, then a store name beginning
     * with "google", then one beginning with "fb", and otherwise an image banner. Each branch
     * looks up its own container views, and any failure is swallowed so the screen still works
     * without ads.
     */
    fun loadAds() {
        try {
            if (MyAppIsland.isCountryAllowedWithTag(this)) {
                val rlYandex = findViewById<RelativeLayout>(R.id.parentYandNative)
                val frameYandex = findViewById<FrameLayout>(R.id.frameYandNative)
                NativeBannerHelper.showBanner(this, rlYandex, frameYandex)
            } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName().startsWith("google")) {
                val framSmall = findViewById<FrameLayout>(R.id.framSmall)
                val rlBanner = findViewById<RelativeLayout>(R.id.rlBanner)
                NativeAdHelper.showUnifiedBannerAd(this, framSmall, rlBanner)
            } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName().startsWith("fb")) {
                val rl = findViewById<RelativeLayout>(R.id.relFasBanner)
                val framefbattach = findViewById<FrameLayout>(R.id.framefbattach)
                val fasBanner = findViewById<NativeAdLayout>(R.id.nativelayfbsLayout)
                AdBannerHelper2.loadBannerAd(
                    activity = this,
                    relativeLayout = rl,
                    frameLayout = framefbattach,
                    nvLayoutAdvance = fasBanner
                )
            } else {
                val rl = findViewById<RelativeLayout>(R.id.rlBanner)
                val frame = findViewById<FrameLayout>(R.id.framSmall)
                AdBannerHelper2.showImageBanner(this, rl, frame)
            }
        } catch (e: Exception) {
        }
    }

    private fun showLoadingState() {
        // isInvisible keeps each view's space in the layout, so the header does not shift when the
        // content state returns.
        binding?.etSearch?.isInvisible = true
        binding?.imgSwitchAll?.isInvisible = true
        binding?.txtAppName?.isInvisible = true
        binding?.loadingLayout?.isVisible = true
        binding?.ivSearch?.isInvisible = true
    }

    private fun showContentState() {
        binding?.etSearch?.isVisible = true
        binding?.imgSwitchAll?.isVisible = true
        binding?.txtAppName?.isVisible = true
        // isGone removes the loading layout's space entirely, unlike the invisible views above.
        binding?.loadingLayout?.isGone = true
        binding?.ivSearch?.isVisible = true
    }


    // Builds the list as: enabled header, enabled apps, other header, other apps
    private fun loadApps(onResult: (ArrayList<AppListItem>) -> Unit) {
        // The list is built on the Default dispatcher so that repository reads stay off the main
        // thread.
        lifecycleScope.launch(Dispatchers.Default) {
            // 200 is only the starting capacity, and the list grows past it as needed.
            val appListItems = ArrayList<AppListItem>(200).apply {
                add(AppListItem(isEnableAppHeader = true))
            }

            val allBlockedApps =
                ArrayList(AppRepository.notificationsApps(this@BlockedNotificationAppsActivity))

            val enabledApps = mutableListOf<AppListItem>()
            val disabledApps = mutableListOf<AppListItem>()

            allBlockedApps.forEach {
                // A null entry or one with enabled false goes to the other group. Example: A
                // enabled, B disabled and a null entry give [enabled header, A, other header, B,
                // null item]. Both headers are always added, even when a group is empty.
                if (it?.enabled == true) {
                    enabledApps.add(AppListItem(appDataModel = it))
                } else {
                    disabledApps.add(AppListItem(appDataModel = it))
                }
            }

            appListItems.addAll(enabledApps)
            appListItems.add(AppListItem(isNotEnableAppHeader = true))
            appListItems.addAll(disabledApps)

            // The callback runs on the main thread, so the caller can touch views directly.
            withContext(Dispatchers.Main) {
                onResult(appListItems)
            }
        }
    }

    /**
     * An empty or null package name skips the preference step, but the delayed search clear still
     * runs.
     */
    fun toggleAppBlocked(app: AppsDataModel) {
        try {
            val packageName = app.packageName
            if (!TextUtils.isEmpty(packageName)) {
                // The default is true when nothing is stored, so the first tap on an app writes
                // false under its package name.
                val isCurrentlyBlocked = AppPreferences.getBoolean(
                    this,
                    packageName,
                    true
                )

                if (isCurrentlyBlocked) {
                    MyAppIsland.logAnalyticsEvent(
                        this,
                        "BlockedNotificationAppScreen",
                        "Item_SwitchBlocked"
                    )
                    AppPreferences.saveBoolean(this, packageName, false)
                } else {
                    MyAppIsland.logAnalyticsEvent(
                        this,
                        "BlockedNotificationAppScreen",
                        "Item_SwitchUnblocked"
                    )
                    AppPreferences.saveBoolean(this, packageName, true)
                }
            }

            // Emptying the field 150 ms later fires the TextWatcher with an empty query, which
            // makes the adapter show the full list again.
            Handler(Looper.getMainLooper()).postDelayed({
                clearSearchText(this)
            }, 150)

        } catch (e: Exception) {
        }

    }

    /**
     * The target activity is passed in explicitly and reached through its binding getter rather
     * than through this instance.
     */
    fun clearSearchText(activity: BlockedNotificationAppsActivity) {
        activity.binding?.etSearch?.setText("")
    }
}
