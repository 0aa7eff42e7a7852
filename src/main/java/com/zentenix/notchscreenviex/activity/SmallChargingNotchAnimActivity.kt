/*
 * Shows a two-column grid of charging animations with a master switch for the small charging
 * popup. It also keeps a shared battery percentage current for the grid items. A battery broadcast
 * receiver writes the percentage to BatteryLevelReporter.percent and pokes every
 * ChargingAnimManager model. The item listener and the switch both update NotchPreferences, mark
 * each model's selected flag and refresh or reset BatteryNotchController. In onCreate, a banner is
 * picked by country or store name, and a child-attach listener starts and stops each holder's
 * animation as it enters or leaves the screen. The receiver is unregistered on back press and
 * again in onDestroy.
 */
package com.zentenix.notchscreenviex.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapters.BatteryLevelReporter
import app.dialogs.FeatureUnlockDialog
import app.nativead.NativeBannerHelper
import app.notch2.ChargingAnimManager
import app.notch2.BatteryNotchController
import app.notch2.QuickToggleHelper
import app.recorder.AnimationTracker

import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.utils.SelectionListener
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.facebook.ads.NativeAdLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SmallChargingNotchAnimActivity : BaseActivity() {

    private var switchImage: ImageView? = null
    private var animationList: RecyclerView? = null
    private lateinit var itemListener: SelectionListener
    private var animationAdapter: BatteryLevelReporter? = null
    /**
     * Last battery percentage seen; the receiver compares against it so that a broadcast with an
     * unchanged percentage does no work.
     */
    var batteryLevel = 10
    
    val backButton by lazy { 
        findViewById<LinearLayout>(R.id.backButton) 
    }

    // Battery receiver for animation updates
    private var batteryReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        // Scales the raw level to 0..100 with float division before truncating, e.g. level 3 of
        // scale 4 gives 75 and level 45 of scale 100 gives 45. A missing or non-positive scale
        // yields 0.
        override fun onReceive(context: android.content.Context, intent: Intent) {
            val level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1)
            val batteryPct = if (scale > 0) {
                (level * 100 / scale.toFloat()).toInt()
            } else 0

            if (batteryPct != batteryLevel) {
                batteryLevel = batteryPct
                // Publishes the new value through the shared static before notifying models, so
                // items that redraw on onDismiss read the fresh percentage. Models without an
                // update hook are skipped by the safe call.
                BatteryLevelReporter.percent = batteryLevel
                // Update all animation items
                ChargingAnimManager.models.forEach { model ->
                    model.update?.onDismiss()
                }
            }
        }
    }

    fun registerBatteryReceiver() {
        try {
            batteryReceiver?.let {
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so a newly registered receiver
                // also gets the current battery state, not only later changes. Any registration
                // failure is swallowed.
                val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                registerReceiver(it, filter)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Asks BatteryManager for the capacity property directly, with no broadcast needed; any
     * exception gives 0.
     */
    fun readBatteryPercent(ctx: android.content.Context): Int = try {
        val bmag = ctx.getSystemService(android.content.Context.BATTERY_SERVICE) as android.os.BatteryManager
        bmag.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY)
    } catch (e: Exception) {
        0
    }

    fun unregisterBatteryReceiver() {
        try {
            batteryReceiver?.let {
                unregisterReceiver(it)
                // Clearing the field makes later calls no-ops, so calling this from both
                // onBackPressed and onDestroy does not unregister twice. It also means
                // registerBatteryReceiver does nothing afterwards on this instance.
                batteryReceiver = null
            }
        } catch (ignored: Exception) {
        }
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_small_charging_notch_anim)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        // With edge-to-edge drawing the root would sit under the system bars, so it is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Register battery receiver
        registerBatteryReceiver()

        backButton.setOnClickListener { onBackPressed() }
        AnimationTracker.attachPressFeedback(backButton)
        MainActivity.isRatingShown = true
        try {
            // A failure here is ignored so that the screen still opens.
            MyAccesibilityService.HourlyWorkCoroutine.initialize(applicationContext)
        } catch (e: Exception) {
            // Fail silently
        }

        try {
            // The branches are checked in order and only the first match runs: allowed country,
            // then a store name containing "google", then one containing "fb", else the image
            // banner. Any exception leaves the screen without a banner.
            when {
                MyAppIsland.isCountryAllowedWithTag(this) -> {
                    // Yandex Banner Ad
                    val parentLayout: RelativeLayout = findViewById(R.id.parentYandNative)
                    val adFrame: FrameLayout = findViewById(R.id.frameYandNative)
                    NativeBannerHelper.showBanner(this, parentLayout, adFrame)

                }
                !TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName()!!.contains("google") -> {
                    // Google banner ad
                    val smallAdLay: FrameLayout = findViewById(R.id.framSmall)
                    val largeAdLay: RelativeLayout = findViewById(R.id.rlBanner)
                    NativeAdHelper.showUnifiedBannerAd(this, smallAdLay, largeAdLay)

                }
                !TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName()!!.contains("fb") -> {
                    // Facebook Ads Banner Ad
                    val parentLayout: RelativeLayout = findViewById(R.id.relFasBanner)
                    val nativeHeader: FrameLayout = findViewById(R.id.framefbattach)
                    val adView: NativeAdLayout = findViewById(R.id.nativelayfbsLayout)
                    AdBannerHelper2.loadBannerAd(this, parentLayout, nativeHeader, adView)

                }
                else -> {
                    // Fallback banner
                    val layoutAd: RelativeLayout = findViewById(R.id.rlBanner)
                    val layoutNativeAdsSmall: FrameLayout = findViewById(R.id.framSmall)
                    AdBannerHelper2.showImageBanner(this, layoutAd, layoutNativeAdsSmall)
                }
            }
        }
        catch (ignored: Exception) {}

        switchImage = findViewById(R.id.notchSwitch)
        animationList = findViewById(R.id.notchAnimationOption)

        // RecyclerView performance settings
        val chargingAnim = ChargingAnimManager
        // The stored number is used below directly as an index into models, so it must fall within
        // that list's range.
        chargingAnim.selectedIndex = NotchPreferences.getChargingConnectPopupNotchNumber(this)

        animationList?.let { rv ->
            // No add animation, short remove animation
            rv.itemAnimator?.run {
                addDuration = 0
                removeDuration = 200 // Smooth removal but fast
            }

            // Standard Optimization
            rv.setItemViewCacheSize(10) // Increased cache for smooth scrolling
            // Pool size is raised only for view type 0.
            rv.recycledViewPool.setMaxRecycledViews(0, 15) // Increased pool size
            rv.isDrawingCacheEnabled = true
            rv.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH

            rv.isNestedScrollingEnabled = false
            rv.setHasFixedSize(true)

            rv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // The span count here must match the spanCount given to SpacingItemDecoration, or the
            // offsets are computed for the wrong columns.
            rv.layoutManager = GridLayoutManager(this, 2)
        }

        // The remembered animation shows as selected only while the popup switch is on.
        chargingAnim
            .models[chargingAnim.selectedIndex]
            .selected = NotchPreferences.isSmallChargingConnectPopup(this)
        itemListener = object : SelectionListener {
            override fun onDismiss() {
            }

            // Runs on the main dispatcher so that model updates can touch views. It reads the
            // switch state first and then applies the chosen animation unless index is -1. Next it
            // refreshes the notch, then marks as selected just the model whose number equals
            // index, and only while the switch is on. With the switch off, every model ends up
            // unselected even though the choice is still saved.
            override fun select(index: Int) {
                // Log item click
                MyAppIsland.logAnalyticsEvent(
                    this@SmallChargingNotchAnimActivity,
                    "ChargingNotchScreen",
                    "ItemClick_$index"
                )
                CoroutineScope(Dispatchers.Main).launch {
                    val isSelected = NotchPreferences.isSmallChargingConnectPopup(this@SmallChargingNotchAnimActivity)
                    if(index != -1) ChargingAnimManager
                        .selectAnimation(index, this@SmallChargingNotchAnimActivity)
                    BatteryNotchController
                        .refreshNotch(applicationContext, true)


                    ChargingAnimManager
                        .models.forEach { model ->
                            model.selected = index == model.number && isSelected
                            model.update?.select(model.number)
                        }
                }
            }
        }

        // Get current battery level
        batteryLevel = readBatteryPercent(applicationContext)
        BatteryLevelReporter.percent = batteryLevel

        // An explicit app-level flag wins; the stored theme preference is used only when that flag
        // is null.
        val isDark = MyAppIsland.darkThemeFlag ?: SharedPrefer.isCurrentThemeDark(this)
        animationAdapter = BatteryLevelReporter(this, itemListener, isDark)
        animationList?.adapter = animationAdapter

        val itemSpacingDp = 8f
        // Converts 8dp to pixels for the current density, e.g. 16px at density 2.0.
        val spacingPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            itemSpacingDp,
            resources.displayMetrics
        ).toInt()

        animationList?.addItemDecoration(
            SpacingItemDecoration(
                spanCount = 2,
                spacing = spacingPx,
                includeEdge = true
            )
        )
        // The initial switch icon mirrors the stored preference.
        if(NotchPreferences.isSmallChargingConnectPopup(this)){
            switchImage?.setImageResource(R.drawable.switch_on_new)
        }
        else {
            switchImage?.setImageResource(R.drawable.switch_off_new)
        }
        animationList?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                try {
                    // The safe cast yields null for any other holder type, which is then skipped.
                    val vh = animationList?.getChildViewHolder(view) as? BatteryLevelReporter.BatteryViewHolder
                    vh?.let {
                        // This view holder becomes visible
                        BatteryLevelReporter.playedPositions.add(it.animationNumber)
                        it.setPlaying(true)
                    }
                } catch (ignored: Exception) {}
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                try {
                    val vh = animationList?.getChildViewHolder(view) as? BatteryLevelReporter.BatteryViewHolder
                    vh?.let {
                        BatteryLevelReporter.playedPositions.remove(it.animationNumber)
                        it.setPlaying(false)
                    }
                } catch (ignored: Exception) {}
            }
        })
        switchImage?.setOnClickListener {
            // Log switch click
            CoroutineScope(Dispatchers.Main).launch {
                // A switch that is on always turns off: the preference is cleared, every model is
                // deselected and charging is reset.
                if (NotchPreferences.isSmallChargingConnectPopup(this@SmallChargingNotchAnimActivity)) {
                    MyAppIsland.logAnalyticsEvent(
                        this@SmallChargingNotchAnimActivity,
                        "ChargingNotchScreen",
                        "MainSwitch_Off"
                    )
                    NotchPreferences.setSmallChargingConnectPopup(this@SmallChargingNotchAnimActivity, false)
                    switchImage?.setImageResource(R.drawable.switch_off_new)
                    ChargingAnimManager
                        .models.forEach { model ->
                            model.selected = false
                            model.update?.select()
                        }
                    BatteryNotchController.resetCharging()
                } else {
                    val status =
                        NotchPreferences.getPremiumUnlockStatus(this@SmallChargingNotchAnimActivity)
                    val isLimitedPremium = status.first
                    val isPremiumUnlockedForAll = status.second

                    // Any one of the four conditions is enough to enable the popup. Otherwise the
                    // user is sent to PremiumActivity and the switch is forced off.
                    if (
                        AppSettings.isAnyFeatureEnabled(this@SmallChargingNotchAnimActivity) ||
                        NotchPreferences.isLimitedPremiumActive(this@SmallChargingNotchAnimActivity) ||
                        isLimitedPremium ||
                        isPremiumUnlockedForAll
                    ) {

                        MyAppIsland.logAnalyticsEvent(
                            this@SmallChargingNotchAnimActivity,
                            "ChargingNotchScreen",
                            "MainSwitch_On"
                        )

                        NotchPreferences.setSmallChargingConnectPopup(this@SmallChargingNotchAnimActivity, true)
                        switchImage?.setImageResource(R.drawable.switch_on_new)

                        // On enable, the model whose number equals the stored selectedIndex is
                        // re-marked as selected.
                        ChargingAnimManager.models.forEach { model ->
                            model.selected = ChargingAnimManager.selectedIndex == model.number
                            model.update?.select()
                        }
                        BatteryNotchController.refreshNotch(applicationContext, true)

                        // Limited-premium users also get the unlock dialog after the popup is
                        // turned on.
                        if (isLimitedPremium) {
                            FeatureUnlockDialog.showUnlockDialog(this@SmallChargingNotchAnimActivity)
                        }

                    } else {
                        MyAppIsland.logAnalyticsEvent(
                            this@SmallChargingNotchAnimActivity,
                            "ChargingNotchScreen",
                            "MainSwitch_ON_GoPremium"
                        )

                        startActivity(
                            Intent(
                                this@SmallChargingNotchAnimActivity,
                                PremiumActivity::class.java
                            )
                        )

                        // Writing false again keeps the preference and the icon off even though
                        // this branch started from the off state.
                        NotchPreferences.setSmallChargingConnectPopup(this@SmallChargingNotchAnimActivity, false)
                        switchImage?.setImageResource(R.drawable.switch_off_new)

                        ChargingAnimManager.models.forEach { model ->
                            model.selected = false
                            model.update?.select()
                        }
                        BatteryNotchController.resetCharging()
                    }
                }
            }
        }

        batteryLevel = 50
    }

    override fun onBackPressed() {
        // Unregistering here stops updates as soon as the user leaves; onDestroy repeats the call
        // harmlessly.
        unregisterBatteryReceiver()
        super.onBackPressed()
    }

    /**
     * Adds gaps between grid cells by splitting the spacing across columns so that every cell
     * keeps the same width.
     */
    class SpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Items with no adapter position, such as ones being removed, get no offsets.
            if (position == RecyclerView.NO_POSITION) return

            val column = position % spanCount
            val totalItems = state.itemCount
            val totalRows = (totalItems + spanCount - 1) / spanCount
            val row = position / spanCount

            if (includeEdge) {

                // Each column takes a share of the gap on each side, e.g. spacing 16 and span 2:
                // column 0 gets left 16 and right 8, column 1 gets left 8 and right 16. The outer
                // edges are 16 and the middle gap is 8+8=16.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount

                // Top spacing only on the first row; every row gets bottom spacing, so rows are
                // separated by exactly one spacing.
                if (row == 0) {
                    outRect.top = spacing
                }
                outRect.bottom = spacing

            } else {

                // Without edges, e.g. spacing 16 and span 2: column 0 gets left 0 and right 8,
                // column 1 gets left 8 and right 0. The outer sides touch the list, and rows after
                // the first get top spacing.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (row > 0) {
                    outRect.top = spacing
                }
            }
        }
    }
    override fun onDestroy() {
        // Covers exits that skip onBackPressed; the field is null if the receiver was already
        // unregistered.
        unregisterBatteryReceiver()
        super.onDestroy()
    }
}
