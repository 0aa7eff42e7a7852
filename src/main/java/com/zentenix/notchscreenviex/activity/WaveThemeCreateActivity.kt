/*
 * Drives a screen where the user builds a battery wave theme by picking a font, a wave gradient, a
 * label color and a single or double tap mode, while a live preview shows the current battery
 * level. onCreate wires the views, applyThemeToUi loads saved choices and picks which preview
 * panel and wave view are active, and the picker setups then mark the saved selections. Battery
 * changes arrive through the companion's static onBatteryChanged, which reaches the live instance
 * through a shared reference and feeds animateToLevel. Pressing apply runs checkPermissionsFlow,
 * and once every check passes startChargingServiceAndApply saves everything and opens the preview
 * screen. Missing permissions send the user to settings, and handler loops poll once a second to
 * relaunch the screens when access is granted.
 */
package com.zentenix.notchscreenviex.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenviex.Models.BatteryInfo
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.WaveView
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.ChargingService
import com.zentenix.notchscreenviex.showAct.ShowWaveThemeActivity
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.facebook.shimmer.ShimmerFrameLayout
import app.notch2.FontLoader
import app.notch2.QuickToggleHelper
import app.recorder.AppPreferences
import app.recorder.WaveThemePalette
import app.recorder.IslandSettings
import app.recorder.ServiceChecker
import app.recorder.StringResolver
import app.recorder.SystemSettingsHelper
import app.adapters.FontListAdapter
import viewbinding.WaveThemeCreateBinding
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * All editing choices live in fields until applyThemeAndFinish writes them to IslandSettings, so
 * leaving the screen without applying discards them.
 */
class WaveThemeCreateActivity : AppCompatActivity() {

    /**
     * Section panel currently expanded, or null when all are collapsed; toggleSection hides it
     * before showing another.
     */
    private var currentSection: View? = null
    /**
     * Arrow currently turned to 180 degrees; rotateArrow uses it to turn the previous arrow back
     * when another tab opens.
     */
    private var selectedArrowView: ImageView? = null
    /**
     * Wave view that level animation, gradients and blinking act on; applyThemeToUi chooses
     * between waveView and the view in the alternate panel, and it stays null when themeType is 0.
     */
    private var activeWaveView: WaveView? = null
    private var waveView: WaveView? = null
    private var dateCard1: ConstraintLayout? = null
    private var dateCard2: ConstraintLayout? = null
    private var colorScroll: HorizontalScrollView? = null
    private var textColorScroll: HorizontalScrollView? = null
    /**
     * isAnimating, levelAnimator, targetLevel and animatedLevel together let animateToLevel cancel
     * a running animation and restart from where the wave stands.
     */
    private var isAnimating = false
    private var levelAnimator: ValueAnimator? = null
    private var targetLevel = 0
    private var animatedLevel = 0
    /**
     * Shimmer overlay paired with activeWaveView in applyThemeToUi; its height is sized to the
     * battery percentage.
     */
    private var batteryShimmer: ShimmerFrameLayout? = null
    /**
     * Relative path of the chosen font asset; replaced by the stored font in applyThemeToUi and by
     * onFontSelected.
     */
    private var fontPath = "font/font_1.ttf"
    private var fontList: RecyclerView? = null
    /**
     * Index into the wave palette; loaded from storage, changed by swatch taps and saved on apply.
     */
    private var colorIndex = 0
    private var themeStore: IslandSettings? = null
    private var backgroundImage: ImageView? = null
    private var applyButton: CardView? = null
    private var cardView: CardView? = null
    private var dateText: TextView? = null
    private var timeText: TextView? = null
    private var percentText: TextView? = null
    private var dateText2: TextView? = null
    private var timeText2: TextView? = null
    private var percentText2: TextView? = null
    private var statusText: TextView? = null
    /**
     * Wallpaper resource chosen from themeType; it also selects which date and percent layout is
     * shown and is saved as the theme on apply.
     */
    private var backgroundRes = R.drawable.owl
    private var backShimmer: ShimmerFrameLayout? = null
    private var backShimmer1: ShimmerFrameLayout? = null
    /**
     * Shared by both color pickers, so it holds whichever swatch frame was selected last in either
     * one.
     */
    private var selectedColorLayout: RelativeLayout? = null
    private var clickStatusText: TextView? = null
    private var overlayHandler: Handler? = null
    private var overlayRunnable: Runnable? = null
    /**
     * Request codes that tell onActivityResult the user came back from a permission or battery
     * settings screen.
     */
    private val overlayRequestCode = 9999
    private val settingsRequestCode = 8888
    /**
     * Both polling loops re-check their permission every 1000 ms.
     */
    private val retryDelayMs = 1000L
    private val overlayRetryDelayMs = 1000L
    /**
     * Handler and runnable for polling lock screen access; a null handler means no poll is
     * pending.
     */
    private var launchHandler: Handler? = null
    private var launchRunnable: Runnable? = null
    private var styleStatusText: TextView? = null
    private var animateOnStart = true
    /**
     * Index into the text color palette; setupTextColorPicker treats -1 as 0.
     */
    private var lastSelectedIndex = 0
    /**
     * Lazy lookups run findViewById on first access, which must come after setContentView.
     */
    private val backButtonLazy: LinearLayout by lazy {
        findViewById(R.id.backButton)
    }
    private val singleClickLayoutLazy: LinearLayout by lazy {
        findViewById(R.id.linSingleClick)
    }
    /**
     * lateinit: assigned in onCreate before setupColorPicker reads it.
     */
    private lateinit var colorContainer: LinearLayout
    private var textColorContainer: LinearLayout? = null
    private var binding: WaveThemeCreateBinding? = null
    /**
     * Theme variant from the launching intent; 1 to 12 select a wallpaper, while 0 leaves the
     * wallpaper and preview panel unchanged.
     */
    private var themeType = 1

    /**
     * Holds state shared across instances: the live activity, the last battery level and the last
     * relaunch time.
     */
    companion object {
        /**
         * Points to the live instance so the static onBatteryChanged can reach it; set in onCreate
         * and cleared in onDestroy.
         */
        private var many: Activity? = null
        /**
         * Elapsed realtime of the last relaunch by a polling loop; onBackPressed ignores back
         * presses for 2000 ms after it.
         */
        private var lastLaunchTime = 0L
        private var batteryLevel: Int = 0
        /**
         * Set true whenever a new level arrives; the end of the next level animation consumes it
         * to start the blink and size the shimmer once.
         */
        var isActive: Boolean = false
        /**
         * Value of the latest animation frame, used to restart a cancelled animation from where
         * the wave stood.
         */
        private var currentAnimatedLevel = 0f

        /**
         * Takes a battery broadcast intent. The level text is parsed to an int, with unparseable
         * text becoming 0; values outside 0..100 or equal to the stored level are dropped, so
         * repeated broadcasts with one level do not restart the animation. Example: stored 64, new
         * 65 stores 65, sets isActive and posts onBatteryLevelChanged(65). Nothing happens when no
         * instance is live, and any exception is swallowed.
         */
        fun onBatteryChanged(intent: Intent) {
            try {
                val act = many
                if (act != null) {
                    val battery = ChargingService.getBatteryLevel(act, BatteryInfo(intent)).toIntOrNull() ?: 0
                    if (battery in 0..100) {
                        val last = getLastLevel()
                        if (last != battery) {
                            batteryLevel = battery
                            isActive = true
                            // The broadcast may arrive off the main thread, and view updates must
                            // run on it.
                            many?.runOnUiThread {
                                (many as? WaveThemeCreateActivity)?.onBatteryLevelChanged(battery)
                            }
                        }
                    }
                }
            } catch (e: Exception) { }
        }

        fun getLastLevel(): Int {
            return batteryLevel
        }

        /**
         * Grid manager with predictive item animations turned off, used for the single-row
         * horizontal font list.
         */
        class NoPredictiveGridLayoutManager(
            context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean
        ) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {
            override fun supportsPredictiveItemAnimations(): Boolean = false
        }
    }

    /**
     * Order matters: applyThemeToUi must run before batteryLevelUpdate because it picks the
     * activeWaveView that the level animation drives, and before the picker setups because it
     * loads colorIndex and lastSelectedIndex, which they mark as selected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WaveThemeCreateBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)

        // Pads the root by the system bar insets because edge-to-edge drawing puts content under
        // the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { view, insets ->
            applyInsetPadding(view, insets)
        }

        fontList = findViewById(R.id.rvFont)
        applyButton = findViewById(R.id.btApply)
        dateText = findViewById(R.id.tvDate)
        timeText = findViewById(R.id.tvTime)
        percentText = findViewById(R.id.tvPer)
        dateText2 = findViewById(R.id.tvDate2)
        timeText2 = findViewById(R.id.tvTime2)
        statusText = findViewById(R.id.tvStatus)
        percentText2 = findViewById(R.id.tvPer2)
        waveView = findViewById(R.id.waveView)
        cardView = findViewById(R.id.cardView)
        dateCard1 = findViewById(R.id.cvDate1)
        dateCard2 = findViewById(R.id.cvDate2)
        backgroundImage = findViewById(R.id.imageView)
        backShimmer = findViewById(R.id.back_shimmer)
        backShimmer1 = findViewById(R.id.back_shimmer1)
        colorScroll = findViewById(R.id.colorScroll)
        textColorScroll = findViewById(R.id.textcolorScroll)
        styleStatusText = findViewById(R.id.txtStyleStatus)
        clickStatusText = findViewById(R.id.txtClickStatus)

        // Set true while this screen is open; applyButtonTap sets it back to false when
        // permissions block applying.
        MainActivity.isRatingShown = true

        BannerAdManager.showBanner(
            this,
            findViewById(R.id.cardBAnner),
            findViewById(R.id.admobBanner),
            findViewById(R.id.cardFbanner),
            findViewById(R.id.bannerAdfbcontainer),
            findViewById(R.id.parentYandBanner),
            findViewById(R.id.frameYandBanner),
            true
        )

        val args = intent.extras
        // No extras gives 1; extras present without the key give 0 from Bundle.getInt, which skips
        // panel and wallpaper selection.
        themeType = args?.getInt("themeType") ?: 1
        colorContainer = findViewById(R.id.color_container)
        textColorContainer = findViewById(R.id.textcolor_container)

        // Registering here lets battery broadcasts reach this instance; isActive makes the first
        // level animation start the blink.
        many = this
        isActive = true

        // Section A starts open with its arrow already turned and recorded, matching the state
        // rotateArrow and toggleSection expect.
        binding?.tabALayout?.visibility = View.VISIBLE
        currentSection = binding?.tabALayout
        selectedArrowView = binding?.arrowA
        binding?.arrowA?.rotation = 180f
        themeStore = IslandSettings(this)
        val calendar = Calendar.getInstance()
        // Formats a full weekday, two-digit day and standalone month name in the default locale;
        // set once and not refreshed while the screen stays open.
        val formatter = SimpleDateFormat("EEEE, dd LLLL")
        val dateStr = formatter.format(calendar.time).toString()
        dateText?.text = dateStr
        dateText2?.text = dateStr
        applyButton?.setOnClickListener { applyButtonTap(this) }
        getBackButtonView().setOnClickListener { onBackPressed() }
        applyThemeToUi()
        batteryLevelUpdate()
        setupFontList()
        setupColorPicker()
        setupTextColorPicker()

        // Stored click mode 0 checks single tap and 1 checks double tap; any other value leaves
        // the buttons as the layout defines them.
        if (AppPreferences.getInt(applicationContext, "click", 0) == 0) {
            binding?.singleClickButton?.isChecked = true
            binding?.doubleClickButton?.isChecked = false
            clickStatusText?.text = StringResolver.resolve(this, R.string.single_click)
        } else if (AppPreferences.getInt(applicationContext, "click", 0) == 1) {
            binding?.singleClickButton?.isChecked = false
            binding?.doubleClickButton?.isChecked = true
            clickStatusText?.text = StringResolver.resolve(this, R.string.double_click)
        }

        binding?.singleClickButton?.setOnClickListener { singleTapSelected(this) }
        binding?.singleClickLayout?.setOnClickListener { singleTapSelected(this) }
        binding?.doubleClickButton?.setOnClickListener { doubleTapSelected(this) }
        binding?.doubleClickLayout?.setOnClickListener { doubleTapSelected(this) }
        binding?.tabAButton?.setOnClickListener { onTabAClick(this) }
        binding?.tabZButton?.setOnClickListener { onTabZClick(this) }
        binding?.tabFButton?.setOnClickListener { onTabFClick(this) }
        binding?.tabBButton?.setOnClickListener { onTabBClick(this) }
    }

    /**
     * Ignores back presses within 2000 ms of a relaunch by a polling loop, so a press meant for
     * the preview screen does not close this one.
     */
    override fun onBackPressed() {
        val now = SystemClock.elapsedRealtime()
        if (now - lastLaunchTime < 2000) return
        super.onBackPressed()
    }

    /**
     * Stops both polling loops so they cannot start activities after destruction, and clears the
     * shared reference only when a newer instance has not already replaced it.
     */
    override fun onDestroy() {
        cancelDelayedLaunch()
        cancelOverlayRetry()
        if (many === this) many = null
        super.onDestroy()
    }

    /**
     * Returns the insets unconsumed so child views can still read them.
     */
    private fun applyInsetPadding(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val bars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars()
        )
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }

    /**
     * Reads the level directly instead of waiting for a broadcast and stores it in the companion,
     * so a later broadcast with the same level is ignored. The animation starts from
     * animatedLevel, 0 on a fresh screen, so the wave rises to the level.
     */
    private fun batteryLevelUpdate() {
        val level = getBatteryPercent(this)
        batteryLevel = level
        animateToLevel(level)
        percentText?.text = level.toString() + "%"
        percentText2?.text = level.toString() + "%"
    }

    fun setupFontList() {
        val layoutManager = NoPredictiveGridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false)
        fontList?.layoutManager = layoutManager
        // Uses the in-memory theme mode when set, otherwise the stored dark theme flag, to style
        // the font items.
        val themePref =
            MyAppIsland.themeMode.takeIf { it != null } ?: SharedPrefer.isCurrentThemeDark(this)
        val fontAdapter = FontListAdapter(this, FontLoader.fontPaths, themePref)
        fontList?.adapter = fontAdapter
        fontAdapter.listener = FontListAdapter.FontSelectListener { item, index -> onFontSelected(item, index) }
        val store = IslandSettings(this)
        val currentFont = store.getFont()
        // A stored font missing from the list gives -1, and the list then stays at its start.
        val currentIndex = FontLoader.fontPaths.indexOf(currentFont)
        if (currentIndex != -1) {
            // Posted so the scroll runs after the list has laid out its items.
            fontList?.post { layoutManager.scrollToPositionWithOffset(currentIndex, 0) }
        }
    }

    fun getBackButtonView(): LinearLayout {
        return backButtonLazy
    }

    /**
     * Builds one circular swatch frame per palette entry, each holding a hidden check icon as
     * child 0; selection is shown by hiding every child 0 and showing the chosen one. Example: a
     * 1080 px wide screen gives circles of 1080 / 8 - 32 = 103 px.
     */
    fun setupColorPicker() {
        val selectedList = mutableListOf<RelativeLayout>()
        val screenWidth = resources.displayMetrics.widthPixels
        val circleSize = (screenWidth / 8) - 32
        colorContainer.orientation = LinearLayout.HORIZONTAL
        var index = 0
        for (colorRes in WaveThemePalette.getWaveColorSwatches()) {
            val frame = RelativeLayout(this)
            val containerParams = LinearLayout.LayoutParams(circleSize, circleSize)
            containerParams.setMargins(13, 13, 13, 13)
            frame.layoutParams = containerParams
            val circleBg: Drawable? = ContextCompat.getDrawable(this, colorRes)
            frame.background = circleBg
            frame.setPadding(10, 10, 10, 10)
            val checkIcon = ImageView(this)
            checkIcon.setImageResource(R.drawable.icon_select2)
            checkIcon.visibility = View.GONE
            val iconParams = RelativeLayout.LayoutParams(50, 50)
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            checkIcon.layoutParams = iconParams
            frame.addView(checkIcon)
            val colorIdCopy = colorRes
            val localIndex = index
            frame.setOnClickListener {
                onBackgroundColorClick(selectedList, checkIcon, frame, colorIdCopy, localIndex)
            }
            colorContainer.addView(frame)
            selectedList.add(frame)
            index++
        }
        val totalItems = WaveThemePalette.getWaveColorSwatches().size
        var selectedIndex = colorIndex
        // A stored index outside the palette falls back to the first swatch.
        if (selectedIndex !in 0 until totalItems) selectedIndex = 0
        val selectedLayout = selectedList.getOrNull(selectedIndex)
        val safeIndex = selectedIndex
        if (safeIndex in 0 until WaveThemePalette.getWaveColorSwatches().size)
            binding?.backgroundPreview?.setImageResource(WaveThemePalette.getWaveColorSwatches()[safeIndex])
        selectedLayout?.let { layout ->
            selectedList.forEach { it.getChildAt(0)?.visibility = View.GONE }
            layout.getChildAt(0).visibility = View.VISIBLE
            selectedColorLayout = layout
            // The scroll must wait until tab Z is visible and laid out, since the swatch's left
            // offset is only valid then; the listener removes itself only after running while
            // visible, so it keeps firing until the tab is opened.
            binding?.tabZLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    binding?.let {
                        if (it.tabZLayout?.visibility == View.VISIBLE) {
                            colorScroll?.post {
                                try {
                                    colorScroll?.smoothScrollTo(layout.left, 0)
                                } catch (_: Exception) { }
                            }
                            binding?.tabZLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    }
                }
            })
        }
    }

    /**
     * Builds the text color swatches the same way as setupColorPicker and marks the one at
     * lastSelectedIndex.
     */
    fun setupTextColorPicker() {
        val colorViews = mutableListOf<RelativeLayout>()
        val screenWidth = resources.displayMetrics.widthPixels
        val circleSize = (screenWidth / 8) - 32
        textColorContainer?.orientation = LinearLayout.HORIZONTAL
        var currentIndex = 0
        for (colorRes in WaveThemePalette.getTextColorSwatches()) {
            val frame = RelativeLayout(this)
            val containerParams = LinearLayout.LayoutParams(circleSize, circleSize)
            containerParams.setMargins(13, 13, 13, 13)
            frame.layoutParams = containerParams
            val circleBg: Drawable? = ContextCompat.getDrawable(this, colorRes)
            frame.background = circleBg
            frame.setPadding(10, 10, 10, 10)
            val checkIcon = ImageView(this)
            checkIcon.setImageResource(R.drawable.icon_select2)
            checkIcon.visibility = View.GONE
            val iconParams = RelativeLayout.LayoutParams(50, 50)
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            checkIcon.layoutParams = iconParams
            frame.addView(checkIcon)
            val colorIdCopy = colorRes
            val idx = currentIndex
            frame.setOnClickListener {
                onTextColorClick(colorViews, checkIcon, frame, colorIdCopy, idx)
            }
            textColorContainer?.addView(frame)
            colorViews.add(frame)
            currentIndex++
        }
        var idx = lastSelectedIndex
        if (idx == -1) idx = 0
        // An index beyond the palette gives no selected view, leaving every check hidden and the
        // preview unchanged.
        colorViews.forEach { it.getChildAt(0)?.visibility = View.GONE }
        val selectedView = colorViews.getOrNull(idx)
        selectedView?.let {
            it.getChildAt(0).visibility = View.VISIBLE
            selectedColorLayout = it
            if (idx in 0 until WaveThemePalette.getTextColorSwatches().size) {
                binding?.textColorPreview?.setImageResource(WaveThemePalette.getTextColorSwatches()[idx])
            }
            binding?.tabBLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (binding?.tabBLayout?.visibility == View.VISIBLE) {
                        binding?.tabBLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        // Each item spans its circle plus a 13 px margin on both sides; index 3
                        // with 103 px circles scrolls to 3 × 129 = 387 px.
                        val itemWidth = circleSize + 26
                        textColorScroll?.scrollTo(idx * itemWidth, 0)
                    }
                }
            })
        }
    }

    /**
     * Loads the font at fontPath and applies it to every preview label, including the style status
     * label.
     */
    fun applyFontTypeface() {
        val tf = FontLoader.loadTypeface(this, fontPath)
        dateText?.typeface = tf
        timeText?.typeface = tf
        percentText?.typeface = tf
        dateText2?.typeface = tf
        timeText2?.typeface = tf
        statusText?.typeface = tf
        percentText2?.typeface = tf
        styleStatusText?.typeface = tf
    }

    /**
     * Runs from onCreate and copies stored choices into fields before building the preview.
     */
    fun applyThemeToUi() {
        // A stored theme of 0 counts as nothing saved yet, so defaults (the owl wallpaper, current
        // font and color index) are written first and then read back below.
        if (themeStore != null && themeStore!!.getNtTheme() == 0) {
            themeStore?.setNtTheme(R.drawable.owl)
            themeStore?.setFont(fontPath)
            themeStore?.setNwColor(colorIndex)
        }
        fontPath = themeStore?.getFont() ?: "font/font_1.ttf"
        colorIndex = themeStore?.getNwColor() ?: 0
        // The alternate panel, its wave view and its shimmer are used when the palette maps
        // themeType to the owl wallpaper; every other theme uses the main wave panel.
        if (themeType != 0) {
            if (WaveThemePalette.getWallpaperRes(themeType) == R.drawable.owl) {
                binding?.owlPanel?.visibility = View.VISIBLE
                binding?.wavePanel?.visibility = View.GONE
                activeWaveView = binding?.waveViewB
                batteryShimmer = backShimmer1
            } else {
                binding?.owlPanel?.visibility = View.GONE
                binding?.wavePanel?.visibility = View.VISIBLE
                activeWaveView = waveView
                batteryShimmer = backShimmer
            }
        }
        // Maps themeType 1 to 12 onto a wallpaper; other values keep the initial owl resource
        // without setting the image.
        when (themeType) {
            1 -> { backgroundRes = R.drawable.bg_1; backgroundImage?.setImageResource(backgroundRes) }
            2 -> { backgroundRes = R.drawable.bg_6; backgroundImage?.setImageResource(backgroundRes) }
            3 -> { backgroundRes = R.drawable.bg_3; backgroundImage?.setImageResource(backgroundRes) }
            4 -> { backgroundRes = R.drawable.new_wal2; backgroundImage?.setImageResource(backgroundRes) }
            5 -> { backgroundRes = R.drawable.bg_5; backgroundImage?.setImageResource(backgroundRes) }
            6 -> { backgroundRes = R.drawable.new_wal1; backgroundImage?.setImageResource(backgroundRes) }
            7 -> { backgroundRes = R.drawable.bg_7; backgroundImage?.setImageResource(backgroundRes) }
            8 -> { backgroundRes = R.drawable.bg_8; backgroundImage?.setImageResource(backgroundRes) }
            9 -> { backgroundRes = R.drawable.bg_2; backgroundImage?.setImageResource(backgroundRes) }
            10 -> { backgroundRes = R.drawable.bg_4; backgroundImage?.setImageResource(backgroundRes) }
            11 -> { backgroundRes = R.drawable.owl; backgroundImage?.setImageResource(backgroundRes) }
            12-> { backgroundRes = R.drawable.new_wal3; backgroundImage?.setImageResource(backgroundRes) }
        }
        // new_wal3 uses the second date and percent layout without status text; the listed
        // wallpapers use the first layout on the owl card color, and all others use the first
        // layout on black.
        when (backgroundRes) {
            R.drawable.new_wal3 -> {
                dateCard1?.visibility = View.GONE
                percentText?.visibility = View.GONE
                dateCard2?.visibility = View.VISIBLE
                percentText2?.visibility = View.VISIBLE
                statusText?.visibility = View.GONE
                cardView?.setCardBackgroundColor(resources.getColor(R.color.owl_theme))
            }
            R.drawable.new_wal1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_7, R.drawable.owl -> {
                dateCard2?.visibility = View.GONE
                percentText2?.visibility = View.GONE
                dateCard1?.visibility = View.VISIBLE
                percentText?.visibility = View.VISIBLE
                statusText?.visibility = View.VISIBLE
                cardView?.setCardBackgroundColor(resources.getColor(R.color.owl_theme))
            }
            else -> {
                dateCard2?.visibility = View.GONE
                percentText2?.visibility = View.GONE
                dateCard1?.visibility = View.VISIBLE
                percentText?.visibility = View.VISIBLE
                statusText?.visibility = View.VISIBLE
                cardView?.setCardBackgroundColor(resources.getColor(R.color.black))
            }
        }
        activeWaveView?.setGradientOrientation(false)
        // A one-entry palette item comes back as a parsed color, and a longer one as hex strings
        // parsed here into a gradient.
        when (val colors = getColorsForIndex(colorIndex, 1)) {
            is Int -> activeWaveView?.setGradientColors(colors)
            is List<*> -> activeWaveView?.setGradientColors(*colors.map { Color.parseColor(it as String) }.toIntArray())
        }
        applyFontTypeface()
        // Applies a stored label color index when present, which also sets lastSelectedIndex
        // before setupTextColorPicker reads it.
        themeStore?.getNtwTextColor()?.let { applyTextColor(it) }
    }

    /**
     * Fades the wave between full and 40 percent opacity over 1500 ms, reversing forever; any
     * earlier view animation is cleared first.
     */
    fun startWaveBlink() {
        try {
            activeWaveView?.clearAnimation()
            val blink = AlphaAnimation(1.0f, 0.4f)
            blink.duration = 1500
            blink.repeatMode = Animation.REVERSE
            blink.repeatCount = Animation.INFINITE
            activeWaveView?.startAnimation(blink)
        } catch (_: Exception) { }
    }

    /**
     * Called on the UI thread from onBatteryChanged; updates the level labels and animates the
     * wave, swallowing any exception.
     */
    fun onBatteryLevelChanged(level: Int) {
        try {
            binding?.levelText1?.text = "$level%"
            binding?.levelText2?.text = "$level%"
            animateToLevel(level)
        } catch (_: Exception) { }
    }

    /**
     * Type 1 reads the wave palette and type 2 the text palette; another type or an index outside
     * the list returns null. A one-entry list returns the parsed color as an Int, and a longer
     * list returns the raw hex strings for the caller to parse.
     */
    fun getColorsForIndex(index: Int, type: Int): Any? {
        val list = when (type) {
            1 -> WaveThemePalette.getWaveColors().getOrNull(index)
            2 -> WaveThemePalette.getTextColors().getOrNull(index)
            else -> null
        } ?: return null

        return if (list.size == 1) Color.parseColor(list[0]) else list
    }

    /**
     * Sizes the shimmer to the battery share of the wave view height, falling back to the screen
     * height before layout gives the view a size. Levels are clamped to 0..100; for example, 64
     * percent of an 800 px view gives 512 px.
     */
    fun updateBatteryShimmer(batteryPercentage: Int) {
        try {
            if (batteryShimmer == null) {
                batteryShimmer?.stopShimmer()
                batteryShimmer?.visibility = View.GONE
            } else {
                val totalHeight = activeWaveView?.height?.takeIf { it > 0 }
                    ?: resources.displayMetrics.heightPixels
                val percent = batteryPercentage.coerceIn(0, 100) / 100f
                val targetHeight = (percent * totalHeight).toInt()
                batteryShimmer?.layoutParams?.height = targetHeight
                // Reassigning the params makes the view pick up the changed height.
                batteryShimmer?.layoutParams = batteryShimmer?.layoutParams
                batteryShimmer?.requestLayout()
                batteryShimmer?.visibility = View.VISIBLE
                batteryShimmer?.startShimmer()
            }
        } catch (_: Exception) { }
    }

    /**
     * Animates the wave from its last level to the target over 1500 ms. A running animation is
     * cancelled first and the new one starts from the last frame value, so the wave does not jump.
     */
    fun animateToLevel(targetLevel: Int) {
        this.targetLevel = targetLevel
        if (isAnimating) {
            // Cancelling also runs onAnimationEnd, which sets animatedLevel to the new target;
            // reading the frame value afterwards replaces that with where the wave actually stood.
            levelAnimator?.cancel()
            animatedLevel = currentAnimatedLevel.toInt()
        }
        isAnimating = true
        currentAnimatedLevel = animatedLevel.toFloat()
        val animator = ValueAnimator.ofFloat(animatedLevel.toFloat(), this.targetLevel.toFloat()).apply {
            duration = 1500
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { updateWaveFromAnimation(it) }
            addListener(object : AnimatorListenerAdapter() {
                // Only the first animation to end after isActive was set starts the blink and
                // sizes the shimmer; later ones just record the level.
                override fun onAnimationEnd(animation: Animator) {
                    animatedLevel = this@WaveThemeCreateActivity.targetLevel
                    isAnimating = false
                    if (isActive) {
                        isActive = false
                        startWaveBlink()
                        updateBatteryShimmer(this@WaveThemeCreateActivity.targetLevel)
                    }
                }
            })
        }
        levelAnimator = animator
        animator.start()
    }

    /**
     * Maps a level in 0..100 to the wave's x axis multiplier, 1 minus level / 100: 0 gives 1, 64
     * gives 0.36 and 100 gives 0.
     */
    private fun updateWaveFromAnimation(animation: ValueAnimator) {
        val animValue = animation.animatedValue as Float
        currentAnimatedLevel = animValue
        val position = 1f - ((animValue * 10) / 1000f)
        activeWaveView?.setWaveXAxisPositionMultiplier(position)
    }

    /**
     * Reads the capacity property, the charge as a percentage.
     */
    fun getBatteryPercent(context: Context): Int {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    /**
     * Accordion behaviour: the open section is hidden when another opens, and tapping the open
     * section closes it and leaves none open. The 120 ms transition animates the change across the
     * whole parent.
     */
    fun toggleSection(newLayout: View, parent: ViewGroup) {
        val transition = AutoTransition().apply { duration = 120 }
        TransitionManager.beginDelayedTransition(parent, transition)
        currentSection?.let {
            if (it != newLayout) it.visibility = View.GONE
        }
        if (newLayout.visibility == View.VISIBLE) {
            newLayout.visibility = View.GONE
            currentSection = null
        } else {
            newLayout.visibility = View.VISIBLE
            currentSection = newLayout
        }
    }

    /**
     * Mirrors toggleSection: 180 degrees marks an open section and 0 a closed one, so both must be
     * called together for the same tab to stay in step.
     */
    private fun rotateArrow(imageView: ImageView?) {
        if (imageView == selectedArrowView) {
            imageView?.animate()?.rotation(0f)?.setDuration(200)?.start()
            selectedArrowView = null
        } else {
            selectedArrowView?.animate()?.rotation(0f)?.setDuration(200)?.start()
            imageView?.animate()?.rotation(180f)?.setDuration(200)?.start()
            selectedArrowView = imageView
        }
    }

    /**
     * Explains the missing lock screen access; only this variant shows the extra card. Retry
     * dismisses the dialog and restarts the permission request.
     */
    private fun showLockScreenPermissionDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_no_permission_on, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(true)
        val dialog = dialogBuilder.create()
        // A transparent window background lets the inflated layout's own shape show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val btnClickQuit = dialogView.findViewById<TextView>(R.id.btnClickQuit)
        val txt1 = dialogView.findViewById<TextView>(R.id.txt1)
        val txt2 = dialogView.findViewById<TextView>(R.id.txt)
        val btnClickRetry = dialogView.findViewById<TextView>(R.id.btnClickRetry)
        val cardView = dialogView.findViewById<androidx.cardview.widget.CardView>(R.id.lock_Screen_background_per)
        txt2.text = StringResolver.resolve(this, R.string.lock_screen_permission_desc)
        txt1.text = StringResolver.resolve(this, R.string.show_on_lock_screen)
        cardView.visibility = View.VISIBLE
        btnClickQuit.setOnClickListener { dialog.dismiss() }
        btnClickRetry.setOnClickListener { dialog.dismiss(); requestOverlayAndXiaomiPermissions() }
        // Skipped while the activity is finishing, since a window cannot be shown then.
        if (!isFinishing) dialog.show()
    }

    /**
     * Same dialog layout as the lock screen variant, with overlay text and without the extra card.
     */
    private fun showOverlayPermissionDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_no_permission_on, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(true)
        val dialog = dialogBuilder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val btnClickQuit = dialogView.findViewById<TextView>(R.id.btnClickQuit)
        val txt1 = dialogView.findViewById<TextView>(R.id.txt1)
        val txt2 = dialogView.findViewById<TextView>(R.id.txt)
        val btnClickRetry = dialogView.findViewById<TextView>(R.id.btnClickRetry)
        txt2.text = StringResolver.resolve(this, R.string.overlay_permission_desc)
        txt1.text = StringResolver.resolve(this, R.string.draw_over_app)
        btnClickQuit.setOnClickListener { dialog.dismiss() }
        btnClickRetry.setOnClickListener { dialog.dismiss(); requestOverlayAndXiaomiPermissions() }
        if (!isFinishing) dialog.show()
    }

    /**
     * Opens the system prompt only when the app is not already exempt; its result returns under
     * settingsRequestCode. If the intent cannot be started, the battery check is switched off
     * through SystemSettingsHelper.
     */
    private fun requestIgnoreBatteryOptimization() {
        try {
            val intent = Intent()
            val packageName = this.packageName
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:$packageName")
                startActivityForResult(intent, settingsRequestCode)
            }
        } catch (_: Exception) {
            SystemSettingsHelper.setBatteryCheckEnabled(false)
        }
    }

    /**
     * Opens the overlay permission screen for this package, with fragment argument extras naming
     * the package, then starts DrawOverPopupActivity second so it lands above the settings screen.
     * The result comes back under overlayRequestCode; errors are swallowed.
     */
    private fun openOverlaySettings() {
        try {
            val secondIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${applicationContext.packageName}"))
            val bundle = Bundle()
            val packagename = packageName
            bundle.putString(":settings:fragment_args_key", packagename)
            secondIntent.putExtra(":settings:fragment_args_key", packagename)
            secondIntent.putExtra(":settings:show_fragment_args", bundle)
            startActivityForResult(secondIntent, overlayRequestCode)
            startActivity(Intent(this@WaveThemeCreateActivity, DrawOverPopupActivity::class.java))
        } catch (_: Exception) { }
    }

    /**
     * Removes any pending poll, then builds the handler and runnable on first use or reposts the
     * existing runnable, so at most one poll is queued.
     */
    private fun scheduleAutoLaunchRetry() {
        try {
            launchRunnable?.let { launchHandler?.removeCallbacks(it) }
        } catch (_: Exception) { }
        try {
            if (launchHandler == null) {
                launchHandler = Handler(Looper.getMainLooper())
                val runnable = Runnable { relaunchWhenLockScreenAllowed() }
                launchRunnable = runnable
                launchHandler?.postDelayed(runnable, retryDelayMs)
            } else {
                launchRunnable?.let { launchHandler?.postDelayed(it, retryDelayMs) }
            }
        } catch (_: Exception) { }
    }

    // Reopens the preview and this screen once the lock screen permission is granted, otherwise polls again.
    private fun relaunchWhenLockScreenAllowed() {
        // When granted, stamps the relaunch time for the back press guard, opens the preview
        // clearing anything above it, then brings this screen back to front with the same theme
        // type and stops polling.
        if (StringResolver.isNotchAccessibilityEnabled(this)) {
            lastLaunchTime = SystemClock.elapsedRealtime()
            val intent = Intent(this, ShowWaveThemeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            val intent2 = Intent(this, WaveThemeCreateActivity::class.java)
            intent2.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            intent2.putExtra("themeType", themeType)
            startActivity(intent2)
            cancelDelayedLaunch()
            return
        }
        // Not yet granted: reposts itself, so polling continues until access is granted or the
        // loop is cancelled.
        launchRunnable?.let { launchHandler?.postDelayed(it, retryDelayMs) }
    }

    /**
     * Nulling the handler makes the next scheduleAutoLaunchRetry build a fresh handler and
     * runnable.
     */
    private fun cancelDelayedLaunch() {
        try {
            launchRunnable?.let { launchHandler?.removeCallbacks(it) }
            launchHandler = null
        } catch (_: Exception) { }
    }

    /**
     * Same scheduling pattern as scheduleAutoLaunchRetry, polling for overlay access.
     */
    private fun scheduleOverlayRetry() {
        try {
            overlayRunnable?.let { overlayHandler?.removeCallbacks(it) }
        } catch (_: Exception) { }
        try {
            if (overlayHandler == null) {
                overlayHandler = Handler(Looper.getMainLooper())
                val runnable = Runnable { relaunchWhenOverlayAllowed() }
                overlayRunnable = runnable
                overlayHandler?.postDelayed(runnable, overlayRetryDelayMs)
            } else {
                overlayRunnable?.let { overlayHandler?.postDelayed(it, overlayRetryDelayMs) }
            }
        } catch (_: Exception) { }
    }

    // Reopens the preview and this screen once the overlay permission is granted, otherwise polls again.
    private fun relaunchWhenOverlayAllowed() {
        if (Settings.canDrawOverlays(this)) {
            lastLaunchTime = SystemClock.elapsedRealtime()
            val intent = Intent(this, ShowWaveThemeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            val intent2 = Intent(this, WaveThemeCreateActivity::class.java)
            intent2.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            intent2.putExtra("themeType", themeType)
            startActivity(intent2)
            cancelOverlayRetry()
            return
        }
        overlayRunnable?.let { overlayHandler?.postDelayed(it, overlayRetryDelayMs) }
    }

    /**
     * Nulling the handler makes the next scheduleOverlayRetry build a fresh one.
     */
    private fun cancelOverlayRetry() {
        try {
            overlayRunnable?.let { overlayHandler?.removeCallbacks(it) }
            overlayHandler = null
        } catch (_: Exception) { }
    }

    /**
     * On the one manufacturer matched by name, lock screen access is requested first through the
     * vendor permission editor, with polling started before it opens; if the editor cannot be
     * started a flag is saved in NotchPreferences and the method stops. Only once that access is
     * granted is overlay access checked, and with both granted the theme is applied at once. On
     * any other device overlay settings open with polling.
     */
    private fun requestOverlayAndXiaomiPermissions() {
        val manufacturer = Build.MANUFACTURER
        if (manufacturer == "Xiaomi") {
            if (!StringResolver.isNotchAccessibilityEnabled(this@WaveThemeCreateActivity)) {
                scheduleAutoLaunchRetry()
                try {
                    val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                    intent.putExtra("extra_pkgname", packageName)
                    startActivityForResult(intent, overlayRequestCode)
                    return
                } catch (_: Exception) {
                    NotchPreferences(this).setPermanentLockNotFound(true)
                    return
                }
            }
            if (!Settings.canDrawOverlays(this@WaveThemeCreateActivity)) {
                scheduleOverlayRetry()
                openOverlaySettings()
            } else startChargingServiceAndApply()
        } else {
            scheduleOverlayRetry()
            openOverlaySettings()
        }
    }

    /**
     * Saves 0 under "click", the value onCreate reads to restore single tap mode, and logs the
     * choice.
     */
    private fun singleTapSelected(activity: WaveThemeCreateActivity) {
        MyAppIsland.logEvent3(activity,"WaveAnimationScreen","Wake_SingleTap")
        binding?.singleClickButton?.isChecked = true
        binding?.doubleClickButton?.isChecked = false
        AppPreferences.saveInt(activity.applicationContext, "click", 0)
        clickStatusText?.text = StringResolver.resolve(activity, R.string.single_click)
    }

    /**
     * Saves 1 under "click", which onCreate reads back as double tap mode, and logs the choice.
     */
    private fun doubleTapSelected(activity: WaveThemeCreateActivity) {
        MyAppIsland.logEvent3(activity,"WaveAnimationScreen","Wake_DoubleTap")
        binding?.singleClickButton?.isChecked = false
        binding?.doubleClickButton?.isChecked = true
        AppPreferences.saveInt(activity.applicationContext, "click", 1)
        clickStatusText?.text = StringResolver.resolve(activity, R.string.double_click)
    }

    /**
     * Updates the selection marks, preview and wave gradient in memory only; colorIndex is saved
     * when the theme is applied.
     */
    private fun onBackgroundColorClick(selectedList: List<RelativeLayout>, checkIcon: ImageView, frame: RelativeLayout, backgroundId: Int, index: Int) {
        selectedList.forEach { it.getChildAt(0)?.visibility = View.GONE }
        checkIcon.visibility = View.VISIBLE
        selectedColorLayout = frame
        binding?.backgroundPreview?.setImageResource(backgroundId)
        colorIndex = index
        activeWaveView?.setGradientOrientation(false)
        when (val colors = getColorsForIndex(index, 1)) {
            is Int -> activeWaveView?.setGradientColors(colors)
            is List<*> -> activeWaveView?.setGradientColors(*colors.map { Color.parseColor(it as String) }.toIntArray())
        }
    }

    /**
     * Updates the marks and preview swatch; the label color itself is set by applyTextColor.
     */
    private fun onTextColorClick(colorViews: List<RelativeLayout>, checkIcon: ImageView, frame: RelativeLayout, colorId: Int, index: Int) {
        colorViews.forEach { it.getChildAt(0)?.visibility = View.GONE }
        checkIcon.visibility = View.VISIBLE
        selectedColorLayout = frame
        binding?.textColorPreview?.setImageResource(colorId)
        applyTextColor(index)
    }

    /**
     * A multi-color entry uses its first color, an empty one black and a missing entry white. The
     * index is kept in lastSelectedIndex and saved on apply.
     */
    fun applyTextColor(index: Int) {
        lastSelectedIndex = index
        val labelColor = when (val c = getColorsForIndex(index, 2)) {
            is Int -> c
            is List<*> -> Color.parseColor(c.firstOrNull() as? String ?: "#000000")
            else -> Color.WHITE
        }
        dateText?.setTextColor(labelColor)
        timeText?.setTextColor(labelColor)
        percentText?.setTextColor(labelColor)
        dateText2?.setTextColor(labelColor)
        timeText2?.setTextColor(labelColor)
        percentText2?.setTextColor(labelColor)
        statusText?.setTextColor(labelColor)
    }

    /**
     * The tab handlers dereference binding with !!; they run only from listeners set after binding
     * is assigned.
     */
    private fun onTabBClick(activity: WaveThemeCreateActivity) {
        val tab = activity.binding!!.tabBLayout
        val arrow = activity.binding!!.arrowB
        activity.toggleSection(tab, activity.binding!!.root)
        activity.rotateArrow(arrow)
    }

    private fun onTabAClick(activity: WaveThemeCreateActivity) {
        val tab = activity.binding!!.tabALayout
        val arrow = activity.binding!!.arrowA
        activity.toggleSection(tab, activity.binding!!.root)
        activity.rotateArrow(arrow)
    }

    private fun onTabZClick(activity: WaveThemeCreateActivity) {
        val tab = activity.binding!!.tabZLayout
        val arrow = activity.binding!!.arrowZ
        activity.toggleSection(tab, activity.binding!!.root)
        activity.rotateArrow(arrow)
    }

    private fun onTabFClick(activity: WaveThemeCreateActivity) {
        val tab = activity.binding!!.tabFLayout
        val arrow = activity.binding!!.arrowF
        activity.toggleSection(tab, activity.binding!!.root)
        activity.rotateArrow(arrow)
    }

    /**
     * The font is previewed at once but saved only on apply.
     */
    private fun onFontSelected(font: String, index: Int) {
        MyAppIsland.logEvent3(this,"WaveAnimationScreen","Font_pos_$index")
        fontPath = font
        applyFontTypeface()
    }

    /**
     * Checks run in order and return false at the first missing permission after showing its
     * dialog: lock screen access and overlay on the matched manufacturer, overlay on every device,
     * then the battery optimization exemption. The exemption prompt opens only when
     * isfrombuttonclick is true; otherwise the call just reports false. True means the theme can
     * be applied.
     */
    fun checkPermissionsFlow(isfrombuttonclick: Boolean = true): Boolean {
        val manufacturer = Build.MANUFACTURER
        if (manufacturer == "Xiaomi" && !StringResolver.isNotchAccessibilityEnabled(this@WaveThemeCreateActivity)) {
            showLockScreenPermissionDialog()
            return false
        }
        if (manufacturer == "Xiaomi" && !Settings.canDrawOverlays(this@WaveThemeCreateActivity)) {
            showOverlayPermissionDialog()
            return false
        }
        if (!Settings.canDrawOverlays(this@WaveThemeCreateActivity)) {
            showOverlayPermissionDialog()
            return false
        }
        if (!SystemSettingsHelper.isIgnoringBatteryOptimizations2(this@WaveThemeCreateActivity)) {
            if (isfrombuttonclick) requestIgnoreBatteryOptimization()
            return false
        }
        return true
    }

    /**
     * On success applies immediately; otherwise a dialog or prompt is already up and the rating
     * flag is reset.
     */
    private fun applyButtonTap(activity: WaveThemeCreateActivity) {
        if (activity.checkPermissionsFlow()) {
            activity.startChargingServiceAndApply()
            return
        }
        MainActivity.isRatingShown = false
    }

    /**
     * Stops silently while the exemption is still missing; otherwise runs the full checks and
     * applies when they pass.
     */
    private fun checkSingleTapAndApply(activity: WaveThemeCreateActivity) {
        if (!SystemSettingsHelper.isIgnoringBatteryOptimizations2(activity)) return
        if (!activity.checkPermissionsFlow()) return
        activity.startChargingServiceAndApply()
    }

    /**
     * Persists every choice, marks the stored type as "newTheme", dims the preview and shows a
     * toast, clears the preview screen's saved state, then opens it in preview mode and closes
     * this screen.
     */
    fun applyThemeAndFinish() {
        themeStore?.setNtTheme(backgroundRes)
        themeStore?.setFont(fontPath)
        themeStore?.setNwColor(colorIndex)
        themeStore?.setType("newTheme")
        themeStore?.setNtwTextColor(lastSelectedIndex)
        binding?.dimOverlay?.alpha = 0.4f
        Toast.makeText(this, StringResolver.resolve(this, R.string.theme_applied), Toast.LENGTH_SHORT).show()
        ShowWaveThemeActivity.clearState()
        MyAppIsland.logEvent3(this,"WaveAnimationScreen","ApplyButtonClick")
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", themeType)
        intent.putExtra("isPreview", true)
        startActivity(intent)
        finish()
    }

    /**
     * Starts ChargingService unless ServiceChecker reports it running, ignoring start failures,
     * records the service as enabled and then saves the theme.
     */
    fun startChargingServiceAndApply() {
        if (!ServiceChecker.isRunning(ChargingService::class.java, this@WaveThemeCreateActivity)) {
            try {
                startService(Intent(this@WaveThemeCreateActivity, ChargingService::class.java))
            } catch (_: Exception) { }
        }
        themeStore?.setService(true)
        applyThemeAndFinish()
    }

    /**
     * Returning from either permission screen rechecks. For the battery settings result on the
     * matched manufacturer the check waits 1000 ms and goes through checkSingleTapAndApply;
     * otherwise checkPermissionsFlow runs at once and applies when everything is granted, or shows
     * the next dialog or prompt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == overlayRequestCode || requestCode == settingsRequestCode) {
            if (requestCode == settingsRequestCode && Build.MANUFACTURER == "Xiaomi") {
                Handler(Looper.getMainLooper()).postDelayed({ checkSingleTapAndApply(this@WaveThemeCreateActivity) }, 1000)
            } else if (checkPermissionsFlow()) {
                startChargingServiceAndApply()
            }
        }
    }
}
