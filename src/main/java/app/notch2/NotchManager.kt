package app.notch2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.View
import android.view.WindowManager
import app.notch2.NotchLayoutHelper
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.customviews.CustomRadiusCardView
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.FlexibleRelativeLayout
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.intuit.sdp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * NotchManager handles notch sizing, foldable device detection, and notch layout updates.
 * 
 * This object manages:
 * - Computing notch dimensions from device screen sizes
 * - Detecting foldable devices and their fold states
 * - Refreshing notch position and size when configuration changes
 */
object NotchManager {
    
    // ============================================================================
    // Properties
    // ============================================================================
    
    /**
     * Reference screen width used for x-coordinate scaling.
     */
    var referenceWidth: Int = 1080
    
    /**
     * Current notch width in pixels.
     */
    var notchWidth: Int = 50
    
    /**
     * Current notch height in pixels.
     */
    var notchHeight: Int = 50
    
    /**
     * Maximum notch width in pixels.
     */
    var notchWidthMax: Int = 100
    
    /**
     * Maximum notch height in pixels.
     */
    var notchHeightMax: Int = 100
    
    /**
     * Minimum notch size in pixels.
     */
    var minNotchWidth: Int = 0
    
    /**
     * Current device configuration.
     */
    val defaultConfig: DeviceConfig = DeviceConfig()
    
    /**
     * Listener for notch size changes.
     */
    var sizeListener: SizeListener? = null
    
    /**
     * Pre-built height calculation function.
     */
    val heightCalculator: (Double) -> Int = { sw -> computeNotchHeight(sw) }
    
    /**
     * Whether the notch view is made visible again after a refresh.
     */
    var enabled: Boolean = true
    
    // ============================================================================
    // Size Listener Interface
    // ============================================================================
    
    /**
     * Interface for notifying listeners when notch size changes.
     */
    interface SizeListener {
        fun onSizeChanged(newWidth: Int, newHeight: Int)
    }
    
    // ============================================================================
    // Device Configuration
    // ============================================================================
    
    /**
     * Device configuration data class containing screen info.
     * 
     * @property width Screen width in pixels
     * @property height Screen height in pixels
     * @property foldStatus True if the screen's aspect ratio is below about 1.7
     * @property foldable True if device supports foldable display
     * @property orientation Current screen rotation/orientation
     * @property initialize True if configuration has been initialized
     */
    data class DeviceConfig(
        var width: Int = 0,
        var height: Int = 0,
        var foldStatus: Boolean = false,
        var foldable: Boolean = false,
        var orientation: Int = 0,
        var initialize: Boolean = false
    ) {
        
        /**
         * Check if foldable device is currently folded.
         */
        fun isFoldableFolded(): Boolean = foldable && foldStatus

        /** Stored screen width and height, in the natural orientation. */
        fun screenWidth(): Int = width
        fun screenHeight(): Int = height

        /** A nearly square screen (tablet or unfolded foldable) counts as a large screen. */
        fun isLargeScreen(): Boolean = foldStatus
        
        /**
         * Update configuration from display.
         * 
         * @param context Application context
         * @param windowManager WindowManager to get display info
         * @return True if configuration changed
         */
        fun updateFromDisplay(context: Context, windowManager: WindowManager): Boolean {
            val orientation = windowManager.defaultDisplay.rotation
            val dispW = context.resources.displayMetrics.widthPixels
            val dispH = context.resources.displayMetrics.heightPixels
            
            // In ROTATION_0 and ROTATION_180 the display metrics match the stored width and height
            // directly; in 90 and 270 they are swapped, so they are compared the other way round.
            val rotated = orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180
            val sameConfig = if (rotated) {
                (width == dispW && height == dispH)
            } else {
                (width == dispH && height == dispW)
            }
            
            val isFolded = isAspectRatioSwapped(dispW, dispH)
            // changed is true only when the dimensions differ from the stored ones and the
            // aspect-ratio fold state flipped as well; a plain rotation with the same fold state
            // leaves it false.
            val changed = !(sameConfig || (foldStatus == isFolded))
            // Once a fold change has been seen, foldable stays true, because the old value is ORed
            // into the new one and never cleared here.
            val isFoldable = foldable || changed
            
            val newConfig = DeviceConfig(
                width = dispW,
                height = dispH,
                orientation = orientation,
                foldStatus = isFolded,
                foldable = isFoldable
            )
            // applyConfig writes the swapped dimensions back for 90/270 rotations, so the stored
            // width and height always describe the natural orientation.
            applyConfig(newConfig, context)
            
            return changed
        }
        
        /**
         * Create configuration from WindowManager.
         * 
         * @param context Application context
         * @param overrideFoldable Whether to mark device as foldable
         * @param windowManager Optional WindowManager instance
         * @return New DeviceConfig instance
         */
        fun createConfig(
            context: Context,
            overrideFoldable: Boolean = false,
            windowManager: WindowManager? = null
        ): DeviceConfig {
            val prefs = AppPreferences.instance
            val configExists = prefs.getBoolean(context, "Configuration", false)
            val rotation = windowManager?.defaultDisplay?.rotation
                ?: (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
            
            val dispW = context.resources.displayMetrics.widthPixels
            val dispH = context.resources.displayMetrics.heightPixels
            
            val rotated = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0
            val newConfig = DeviceConfig(
                width = if (rotated) dispW else dispH,
                height = if (rotated) dispH else dispW,
                orientation = rotation,
                foldStatus = isAspectRatioSwapped(dispW, dispH),
                foldable = overrideFoldable
            )
            
            // The stored dimensions are loaded or seeded only on the first call; later calls leave
            // this config alone and just return a fresh snapshot.
            if (!initialize) {
                if (configExists) {
                    width = prefs.getInt(context, "ConfigurationWidth", width)
                    height = prefs.getInt(context, "ConfigurationHeight", height)
                    // foldStatus is not persisted, so it is recomputed from the saved dimensions.
                    foldStatus = isAspectRatioSwapped(width, height)
                    foldable = prefs.getBoolean(context, "ConfigurationFoldable", overrideFoldable)
                    orientation = prefs.getInt(context, "ConfigurationOrientation", orientation)
                } else {
                    width = newConfig.width
                    height = newConfig.height
                    foldStatus = newConfig.foldStatus
                    foldable = newConfig.foldable
                    orientation = newConfig.orientation
                    
                    // The "Configuration" flag is saved before the values themselves, so a failure
                    // inside saveConfig leaves the flag set while some dimension keys are still
                    // missing; the next run then falls back to the current field values.
                    prefs.saveBoolean(context, "Configuration", true)
                    saveConfig(context)
                }
            }
            
            initialize = true
            // The returned config holds the live display values, not the stored ones, so callers
            // can compare it against this instance with isSameAs.
            return newConfig
        }
        
        /**
         * Check whether this configuration matches another (ignoring initialize).
         * 
         * @param other Other configuration to compare
         * @return True if configurations are the same
         */
        fun isSameAs(other: DeviceConfig): Boolean {
            // initialize is left out of the comparison, so a fresh snapshot and an initialized
            // config can still match.
            return width == other.width && 
                   height == other.height && 
                   foldStatus == other.foldStatus && 
                   orientation == other.orientation && 
                   foldable == other.foldable
        }
        
        /**
         * Save configuration to SharedPreferences.
         * 
         * @param context Application context
         */
        fun saveConfig(context: Context) {
            val prefs = AppPreferences.instance
            prefs.saveInt(context, "ConfigurationWidth", width)
            prefs.saveInt(context, "ConfigurationHeight", height)
            prefs.saveBoolean(context, "ConfigurationFoldable", foldable)
            prefs.saveInt(context, "ConfigurationOrientation", orientation)
        }
        
        /**
         * Apply new configuration and save if changed.
         * 
         * @param newConfig Configuration to apply
         * @param context Application context for saving
         */
        fun applyConfig(newConfig: DeviceConfig, context: Context) {
            // Nothing is written to preferences when nothing changed, so repeated display updates
            // do not touch storage.
            if (!isSameAs(newConfig)) {
                if (newConfig.orientation == Surface.ROTATION_0 || newConfig.orientation == Surface.ROTATION_180) {
                    width = newConfig.width
                    height = newConfig.height
                } else {
                    width = newConfig.height
                    height = newConfig.width
                }
                // Recompute foldStatus from the stored dimensions
                foldStatus = isAspectRatioSwapped(width, height)
                foldable = newConfig.foldable
                orientation = newConfig.orientation
                saveConfig(context)
            }
        }
        
        override fun toString(): String {
            return "DeviceConfig(width=$width, height=$height, foldStatus=$foldStatus, foldable=$foldable, orientation=$orientation, initialize=$initialize)"
        }
    }
    
    // ============================================================================
    // Calculation Functions
    // ============================================================================
    
    /**
     * Default notch height for a screen side length, using a piecewise scale factor.
     */
    fun computeNotchHeight(sw: Double): Int {
        val bias = when {
            // Below 1448 px the factor stays at 46; from 1448 to 2200 it falls linearly to about
            // 45. Example: sw = 2000 gives 46 - 552 * 0.00133 ≈ 45.27, and 45.27 * 2.0 rounds to
            // 91 px.
            sw < 1448.0 -> 46.0
            sw <= 2200.0 -> 46.0 - (sw - 1448.0f) * 133.0f / 100000.0
            else -> 45.0 - (sw - 2200.0f) * 10.0f / 1000.0
        }
        // The result scales with the side length in thousands of pixels, so sw = 1000 gives 46 px.
        return (bias * (sw / 1000.0f)).roundToInt()
    }
    
    /**
     * Check if aspect ratio indicates a foldable/folded state.
     * 
     * @param w Screen width in pixels
     * @param h Screen height in pixels
     * @return True if the long side divided by the short side is below about 1.7
     */
    fun isAspectRatioSwapped(w: Int, h: Int): Boolean {
        // With w = 1080 and h = 1920 the limit is round(1920 / 1.7) = 1129, and 1080 is not above
        // it, so the result is false. A nearly square 1768 x 2208 screen returns true.
        return if (w > h) h > (w / 1.7).roundToInt() else w > (h / 1.7).roundToInt()
    }
    
    /**
     * Schedule notch recalculation on background thread.
     * 
     * This method calculates all notch sizes, interpolates values,
     * and updates all related layouts, overlays, and animations.
     */
    fun scheduleNotchUpdate(context: Context?) {
        if (context != null) {
            try {
                // All preference reads and size maths run off the main thread; view work is handed
                // to Dispatchers.Main further down.
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                        val prefs = AppPreferences.instance
                        val width = prefs.getInt(context, "notchWidth", notchWidth)
                        val height = prefs.getInt(context, "notchHeight", notchHeight)
                        val x1 = prefs.getInt(context, "x_coordinate", 0)
                        // This snapshot is taken before recalculateSizes, so it keeps the old min,
                        // default, max and reference width. The interpolation below maps values
                        // from the old ranges onto the new ones.
                        val values = listOf(
                            minNotchWidth.toFloat(),
                            notchHeightMax.toFloat(),
                            notchWidthMax.toFloat(),
                            notchWidth.toFloat(),
                            notchHeight.toFloat(),
                            referenceWidth.toFloat()
                        )
                        recalculateSizes()
                        // minNotchWidth serves as the lower anchor for both width and height, both
                        // before and after the recalculation.
                        val x2 = interpolateNotch(width.toFloat(), values[0], values[3], values[2], minNotchWidth.toFloat(), notchWidth.toFloat(), notchWidthMax.toFloat())
                        val y = interpolateNotch(height.toFloat(), values[0], values[4], values[1], minNotchWidth.toFloat(), notchHeight.toFloat(), notchHeightMax.toFloat())
                        // The x offset is scaled from the old reference width to the current
                        // config width.
                        val x = computeXCoordinate(x1.toFloat(), defaultConfig.width, values[5].roundToInt())
                        prefs.saveInt(context, "notchWidth", x2)
                        prefs.saveInt(context, "notchHeight", y)
                        prefs.saveInt(context, "x_coordinate", x)
                        // Heights are stretched by 1.45 while a foldable device is folded. The
                        // stored value stays unscaled.
                        val notchH = (y * if (defaultConfig.isFoldableFolded()) 1.45f else 1.0f).roundToInt()
                        NotchSizes.loadDimensions(context, true)
                        val screenW = defaultConfig.screenWidth()
                        val newW = prefs.getInt(context, "notchWidth", notchWidth)
                        // finalW is never larger than the screen width, whatever width is stored.
                        val finalW = minOf(screenW, newW)
                        withContext(Dispatchers.Main) {
                            try {
                                NotchLayoutHelper.refreshLayout(context, notchH)
                                val mainLayout = MyAccesibilityService.getMainLayout()
                                mainLayout?.updateForScreenWidth()
                            } catch (e: Exception) {}
                            try {
                                val clipLayout = MyAccesibilityService.getClipLayout()
                                clipLayout?.recalculateCorners()
                                sizeListener?.onSizeChanged(x2, y)
                                val networkUtils = NotchLayout
                                networkUtils.showOverlay(context, force = true)
                                val holder = NotchLayoutHolder.instance
                                // Only the first visible state in this order gets animated:
                                // feature highlights, alarm, timer, top, then notification state
                                // 0.
                                when {
                                    holder.featureHighlightsMotion() == View.VISIBLE -> {
                                        val animationController = AnimationController.instance
                                        animationController.animateFeatureHighlights()
                                        if (enabled) {
                                            val notchView = MyAccesibilityService.getNotchView()
                                            notchView?.visibility = View.VISIBLE
                                        }
                                    }
                                    holder.getAlarmVisibility() == View.VISIBLE -> {
                                        val animationController = AnimationController.instance
                                        animationController.animateAlarm()
                                    }
                                    holder.getTimerVisibility() == View.VISIBLE -> {
                                        val animationController = AnimationController.instance
                                        animationController.animateTimer()
                                    }
                                    holder.getTopVisibility() == View.VISIBLE -> {
                                        val notchFooter = holder.getNotchFooter2()
                                        val animationController = AnimationController.instance
                                        when {
                                            notchFooter?.visibility == View.VISIBLE -> animationController.animateNotchFooter()
                                            holder.getNotchWidth() == 0 -> animationController.resetNotchFooter()
                                        }
                                    }
                                    holder.getNotifStateCode() == 0 -> {
                                        val promptLayout = holder.getPromptLayout()
                                        val animationController = AnimationController.instance
                                        when {
                                            promptLayout?.visibility == View.VISIBLE -> animationController.animatePrompt()
                                            holder.getNotchVisibility() == View.VISIBLE -> animationController.animateExpand()
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // If anything in this block throws, the border and radius refresh
                                // below is skipped for this update, but the view loops after this
                                // main-thread block still run.
                                return@withContext
                            }
                            try {
                                val animView = MyAccesibilityService.getBorderAnimation()
                                val cornerPercent = AppPreferences.getInt(context, "notchRadius", 100)
                                val size = context.resources.getDimensionPixelSize(R.dimen._9sdp)
                                val dp1 = context.resources.getDimensionPixelSize(R.dimen._1sdp)
                                // Border width is the corner percentage of _9sdp plus _1sdp. At 50
                                // % with _9sdp = 27 px and _1sdp = 3 px this gives 16.5 px, and
                                // 0.65 of that when folded.
                                val borderW = cornerPercent / 100.0f * size + dp1
                                animView?.borderWidth = borderW * if (isFolded()) 0.65f else 1.0f
                                OverlayController2.refreshState()
                                if (BatteryNotchController.animating) {
                                    BatteryNotchController.updateProgress(finalW.toFloat(), textHeight = notchH)
                                }
                                NotchLayoutHelper.updateCardRadius(context)
                                CustomRadiusCardView.Companion.refresh(context)
                            } catch (e: Exception) {}
                        }
                        // Each visible FlexibleRelativeLayout in the view map gets its click
                        // handler fired again on the main thread, and its layout is then resized.
                        for (entry in IslandPrefs.getViewMap().keys) {
                            if (entry != null && entry.visibility == View.VISIBLE && entry is FlexibleRelativeLayout) {
                                Handler(Looper.getMainLooper()).post {
                                    clickView(entry)
                                }
                            }
                        }
                        for (entry in IslandPrefs.getViewList()) {
                            if (entry != null && entry.visibility == View.VISIBLE && entry is FlexibleRelativeLayout) {
                                CoroutineScope(Dispatchers.Main).launch {
                                    entry.updateForScreenWidth()
                                }
                            }
                        }
                        // The pager list is resubmitted last, after the views above have been
                        // queued for resizing.
                        withContext(Dispatchers.Main) {
                            if (MyAccesibilityService.isPagerEnabled() && MyAccesibilityService.getPagerHost() != null) {
                                val pagerController = MyAccesibilityService.getPagerController()
                                pagerController?.waitAndSubmitList()
                            }
                        }
                    } catch (e: Exception) {}
                }
            } catch (e: Exception) {}
        }
    }
    
    private fun clickView(view: View) {
        CoroutineScope(Dispatchers.Main).launch {
            val clickHandler = IslandPrefs.getViewMap()[view]
            clickHandler?.performClick()
            (view as FlexibleRelativeLayout).updateForScreenWidth()
        }
    }
    
    // ============================================================================
    // Public Getter Functions
    // ============================================================================
    
    /**
     * Check if device is currently in folded state.
     * 
     * @return True if foldable device is folded
     */
    fun isFolded(): Boolean {
        return defaultConfig.foldStatus && defaultConfig.foldable
    }
    
    /**
     * Update notch height based on new configuration.
     * 
     * @param context Application context
     * @param newConfig New device configuration
     * @return Updated notch height in pixels
     */
    fun updateNotchHeight(context: Context, newConfig: DeviceConfig): Int {
        val config = defaultConfig
        val sameConfig = config.isSameAs(newConfig)
        // The min, default and max heights are refreshed for the new config before any branch
        // reads them.
        val triple = computeHeightSizes(newConfig.height)
        notchHeight = triple[1]
        minNotchWidth = triple[0]
        notchHeightMax = triple[2]
        return if (sameConfig) {
            var height = AppPreferences.instance.getInt(context, "notchHeight", notchHeight)
            // A stored height of zero or less is replaced by the default and saved.
            if (height <= 0) {
                AppPreferences.instance.saveInt(context, "notchHeight", notchHeight)
                height = notchHeight
            }
            (height * if (newConfig.isFoldableFolded()) 1.45f else 1.0f).roundToInt()
        } else if (newConfig.foldable) {
            if (newConfig.foldStatus == config.foldStatus) {
                val h = AppPreferences.instance.getInt(context, "notchHeight", notchHeight)
                // When the fold state is unchanged, the stored height is used as is, with only the
                // 1.45 fold factor applied.
                if (newConfig.foldStatus) (h * 1.45).roundToInt() else h
            } else {
                val prefs = AppPreferences.instance
                val current = prefs.getInt(context, "notchHeight", notchHeight)
                val oldTriple = computeHeightSizes(config.height)
                // When the fold state changes, the stored height is mapped from the old screen's
                // min/default/max range onto the new one and saved, so it keeps its relative place
                // in the range.
                val scaled = interpolateNotch(current.toFloat(), oldTriple[0].toFloat(), oldTriple[1].toFloat(), oldTriple[2].toFloat(), minNotchWidth.toFloat(), notchHeight.toFloat(), notchHeightMax.toFloat())
                prefs.saveInt(context, "notchHeight", scaled)
                (scaled * if (newConfig.foldStatus) 1.45f else 1.0f).roundToInt()
            }
        } else {
            // On a non-foldable config change the stored height is returned without the fold
            // factor.
            AppPreferences.instance.getInt(context, "notchHeight", notchHeight)
        }
    }
    
    /**
     * Read notch height from preferences.
     * 
     * @param context Application context
     * @return Notch height in pixels
     */
    fun readNotchHeight(context: Context?): Int {
        // This truncates with toInt, while the other height paths use roundToInt.
        return (AppPreferences.instance.getInt(context, "notchHeight", notchHeight) * if (defaultConfig.isFoldableFolded()) 1.45f else 1.0f).toInt()
    }

    /** The stored island switch as 1 (on) or 0 (off). */
    fun readIslandSetting(context: Context?): Int =
        if (AppPreferences.loadIslandEnabled(context)) 1 else 0
    
    /**
     * Update notch width based on new configuration.
     * 
     * @param context Application context
     * @param newConfig New device configuration
     * @return Updated notch width in pixels
     */
    fun updateNotchWidth(context: Context, newConfig: DeviceConfig): Int {
        val config = defaultConfig
        val sameConfig = config.isSameAs(newConfig)
        val widths = computeWidthSizes(newConfig.width, newConfig.height)
        // referenceWidth follows the new width, which scheduleNotchUpdate later uses as the old
        // width when scaling x.
        referenceWidth = newConfig.width
        notchWidth = widths[1]
        notchWidthMax = widths[2]
        // minNotchWidth is shared with the height ranges, so this overwrites the value set by
        // updateNotchHeight with a height-based 2.5 %.
        minNotchWidth = widths[0]
        return if (sameConfig) {
            val w = AppPreferences.instance.getInt(context, "notchWidth", 0)
            if (w > 0) {
                w
            } else {
                AppPreferences.instance.saveInt(context, "notchWidth", notchWidth)
                notchWidth
            }
        } else if (newConfig.foldable) {
            if (newConfig.foldStatus == config.foldStatus) {
                AppPreferences.instance.getInt(context, "notchWidth", notchWidth)
            } else {
                val prefs = AppPreferences.instance
                val current = prefs.getInt(context, "notchWidth", notchWidth)
                val oldWidths = computeWidthSizes(config.width, config.height)
                val newW = interpolateNotch(current.toFloat(), oldWidths[0].toFloat(), oldWidths[1].toFloat(), oldWidths[2].toFloat(), minNotchWidth.toFloat(), notchWidth.toFloat(), notchWidthMax.toFloat())
                prefs.saveInt(context, "notchWidth", newW)
                newW
            }
        } else {
            AppPreferences.instance.getInt(context, "notchWidth", notchWidth)
        }
    }
    
    /**
     * Update notch X coordinate based on new configuration.
     * 
     * @param context Application context
     * @param newConfig New device configuration
     * @return Updated X coordinate in pixels
     */
    fun updateNotchX(context: Context, newConfig: DeviceConfig): Int {
        val config = defaultConfig
        val sameConfig = config.isSameAs(newConfig)
        return if (sameConfig) {
            val x = AppPreferences.instance.getInt(context, "x_coordinate", 0)
            // On an unchanged config the x value is written back, so a missing key becomes 0 in
            // storage.
            AppPreferences.instance.saveInt(context, "x_coordinate", x)
            x
        } else if (newConfig.foldable) {
            if (newConfig.foldStatus == config.foldStatus) {
                AppPreferences.instance.getInt(context, "x_coordinate", 0)
            } else {
                val prefs = AppPreferences.instance
                val current = prefs.getInt(context, "x_coordinate", 0)
                // x is a signed offset from the screen centre, so it is scaled by the ratio of the
                // half-widths.
                val newX = computeXCoordinate(current.toFloat(), newConfig.width, config.width)
                prefs.saveInt(context, "x_coordinate", newX)
                newX
            }
        } else {
            AppPreferences.instance.getInt(context, "x_coordinate", 0)
        }
    }
    
    /**
     * Compute minimum, current, and maximum height values.
     * 
     * @param screenHeight Screen height in pixels
     * @return List of [min, current, max] heights
     */
    fun computeHeightSizes(screenHeight: Int): List<Int> {
        // Example for a height of 2400: min 60, default computeNotchHeight(2400) = round(43 * 2.4)
        // = 103, max 168.
        return listOf(
            (screenHeight * 0.025).roundToInt(),
            heightCalculator(screenHeight.toDouble()),
            (screenHeight.toDouble() * 0.07).roundToInt()
        )
    }
    
    /**
     * Compute minimum, current, and maximum width values.
     * 
     * @param screenWidth Screen width in pixels
     * @param screenHeight Screen height in pixels
     * @return List of [min, current, max] widths
     */
    fun computeWidthSizes(screenWidth: Int, screenHeight: Int): List<Int> {
        // The minimum comes from the screen height, not the width. For 1080 x 2400 the list is 60,
        // 378 and 486.
        return listOf(
            (screenHeight * 0.025).roundToInt(),
            (screenWidth * 0.35).roundToInt(),
            (screenWidth * 0.45).roundToInt()
        )
    }
    
    /**
     * Scale float for fold state (65% if foldable and folded).
     * 
     * @param value Original value
     * @return Scaled value
     */
    fun scaleForFold(value: Float): Float {
        // The 0.65 factor applies only when the config is both foldable and in the folded aspect
        // ratio.
        return value * (if (defaultConfig.foldable && defaultConfig.foldStatus) 0.65f else 1.0f)
    }
    
    /**
     * Scale integer for fold state (65% if foldable and folded).
     * 
     * @param value Original integer value
     * @return Scaled integer value
     */
    fun scaleIntForFold(value: Int): Int {
        return (value * (if (defaultConfig.foldable && defaultConfig.foldStatus) 0.65f else 1.0f)).roundToInt()
    }
    
    /**
     * Compute X coordinate scaled between old and new screen widths.
     * 
     * @param xCoord Current X coordinate
     * @param newWidth New screen width
     * @param oldWidth Old screen width
     * @return Scaled X coordinate
     */
    fun computeXCoordinate(xCoord: Float, newWidth: Int, oldWidth: Int): Int {
        // The sign is split off so that rounding acts on the magnitude; this keeps negative
        // offsets symmetric with positive ones.
        val sign = if (xCoord < 0.0f) -1 else 1
        // newWidth / 2 and oldWidth / 2 are integer divisions, so odd widths lose half a pixel. An
        // oldWidth of 0 or 1 gives a zero divisor, and roundToInt then throws on the resulting NaN
        // or infinity.
        val n1 = (newWidth / 2 * (xCoord * sign) / (oldWidth / 2)).roundToInt()
        return n1 * sign
    }
    
    /**
     * Piecewise linear interpolation through three anchor points.
     * 
     * @param value Input value
     * @param x0 Left anchor X
     * @param x1 Middle anchor X
     * @param x2 Right anchor X
     * @param y0 Left anchor Y
     * @param y1 Middle anchor Y
     * @param y2 Right anchor Y
     * @return Interpolated value
     */
    fun interpolateNotch(value: Float, x0: Float, x1: Float, x2: Float, y0: Float, y1: Float, y2: Float): Int {
        // Values outside x0..x2 are extrapolated, not clamped. If x1 equals x0, or x2 equals x1,
        // the division yields NaN or infinity and roundToInt throws.
        return if (value <= x1) {
            (y0 + (value - x0) / (x1 - x0) * (y1 - y0)).roundToInt()
        } else {
            (y1 + (value - x1) / (x2 - x1) * (y2 - y1)).roundToInt()
        }
    }
    
    /**
     * Recalculate all notch sizes based on current device config.
     */
    fun recalculateSizes() {
        // All sizes come from defaultConfig, so it has to be initialized before this runs,
        // otherwise every size becomes 0.
        val config = defaultConfig
        val widths = computeWidthSizes(config.width, config.height)
        val heights = computeHeightSizes(config.height)
        referenceWidth = config.width
        notchWidth = widths[1]
        notchHeight = heights[1]
        minNotchWidth = widths[0]
        notchWidthMax = widths[2]
        notchHeightMax = heights[2]
    }
}
