/*
 * Runs the island's stand-by clocks: it wires the analog and digital clock views found in each
 * island layout, brings back the face and page the user last chose, and feeds weather into them.
 * bindStandByViews must run first, because the update and refresh functions reach the views only
 * through this object's fields and NotchLayoutHolder. On a first load, a spinner turns until the
 * load's callback sets stopRequested. Later loads are held back by a five-minute check against
 * WeatherIslandManager.lastUpdateTime. applyBackground keeps the last look of each clock, so a
 * repeat call with the same values builds nothing.
 */
package app.notch2

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import app.island.weather.WeatherIslandBinder
import app.livescore.cric.WeatherViewModel
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customviews.CustomRadiusCardView
import com.zentenix.notchscreenview.customClockViews.StandByScroller
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.customClockViews.AnalogClock
import com.zentenix.notchscreenviex.customClockViews.DigitalClock
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object StandByClockController {

    fun onAnalogDone(success: Boolean) {
    }

    fun onDigitalDone(success: Boolean) {
    }

// ── Spinner callbacks ─────────────────────────────────────────────────────

    fun setAnalogBackgroundReady(success: Boolean) {
        // The spinner stops at the end of its current 500 ms turn rather than at once, whatever
        // the value of success. While no spinner has been assigned, this call does nothing.
        analogBackground?.stopRequested = true
    }


    fun setDigitalBackgroundReady(success: Boolean) {
        digitalBackground?.stopRequested = true
    }
// ── Weather refresh in clock views ───────────────────────────────────────

    suspend fun refreshAnalogClock(wm: WeatherViewModel, context: Context) {
        // With no weather loaded yet, the spinner runs while the first load is made, which the
        // weather page then shows as a later load does.
        if (!wm.isDataLoaded()) {
            delay(1000)
            // Starting the spinner, starting the load and rebinding the weather page all touch
            // views, so they run on the main thread.
            withContext(Dispatchers.Main) {
                analogBackground?.spin()
                wm.loadWeather(context) { setAnalogBackgroundReady(it) }
                WeatherIslandBinder.onStandByChanged(context, "analog", wm)
            }
            // Returns unless weather data is available by this check. The spinner is stopped
            // separately, when the load reports back through setAnalogBackgroundReady.
            if (!wm.isDataLoaded()) return
        }
        withContext(Dispatchers.Main) {
            WeatherIslandBinder.onStandByChanged(context, "analog", wm)
        }
        // While the island is not active, it is marked expanded, topLayout is shown and notchLeft
        // is hidden, so the stand-by weather stays in view.
        if (!NotchLayoutHolder.isActive) {
            NotchLayoutHolder.notchExpanded = true
            withContext(Dispatchers.Main) {
                NotchLayoutHolder.topLayout?.visibility = View.VISIBLE
                NotchLayoutHolder.notchLeft?.visibility = View.GONE
            }
        }
        val now = System.currentTimeMillis()
        // Refreshes are throttled to one per five minutes: 5 * 60 * 1000 = 300000 ms since
        // WeatherIslandManager.lastUpdateTime.
        if (now - WeatherIslandManager.lastUpdateTime < 5 * 60 * 1000) return
        // Example: if lastUpdateTime was 400000 ms ago, the check above passes and a load starts
        // after one second. At 200000 ms ago, the function has already returned.
        delay(1000)
        wm.loadWeather(context) { onAnalogDone(it) }
    }

    /**
     * Follows the same steps as refreshAnalogClock, but uses the digital spinner and gates on
     * NotchLayoutHolder.isVisible. It also sets the ongoing flag and swaps multiLayout and
     * bottomLayout2.
     */
    suspend fun refreshDigitalClock(wm: WeatherViewModel, context: Context) {
        if (!wm.isDataLoaded()) {
            delay(1000)
            withContext(Dispatchers.Main) {
                digitalBackground?.spin()
                wm.loadWeather(context) { setDigitalBackgroundReady(it) }
                // The weather page draws the first load when it arrives.
                WeatherIslandBinder.onStandByChanged(context, "digital", wm)
            }
            // Loaded, the weather takes the place of "Fetch weather" as below.
            if (!wm.isDataLoaded()) return
        }
        withContext(Dispatchers.Main) {
            WeatherIslandBinder.onStandByChanged(context, "digital", wm)
        }
        if (!NotchLayoutHolder.isVisible) {
            NotchLayoutHolder.setOngoingFlag(true)
            withContext(Dispatchers.Main) {
                NotchLayoutHolder.multiLayout?.visibility = View.VISIBLE
                NotchLayoutHolder.bottomLayout2?.visibility = View.GONE
            }
        }
        val now = System.currentTimeMillis()
        if (now - WeatherIslandManager.lastUpdateTime < 5 * 60 * 1000) return
        delay(1000)
        wm.loadWeather(context) { onDigitalDone(it) }
    }


    /**
     * Rotates view in 500 ms linear turns until stopRequested is set. onFinished runs when a turn
     * ends with a stop pending, and also on cancel.
     */
    class SpinnerController(
        private val view: ImageView,
        private val onFinished: (() -> Unit)? = null
    ) {

        // While false, each finished rotation starts the next one
        var stopRequested = true
        /**
         * Guards against a second animator. If spin is called while a stop is pending, it returns
         * without clearing stopRequested, so the spinner still stops after the current turn.
         */
        private var isRunning = false
        private var animator: ObjectAnimator? = null

        fun spin() {
            if (isRunning) return

            stopRequested = false
            isRunning = true

            // Each turn goes from 0 to 360 degrees, which looks the same as 0, so a restart shows
            // no jump. spin builds a new animator each time it starts from rest.
            animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f).apply {
                duration = 500
                interpolator = LinearInterpolator()
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        if (!stopRequested) {
                            // Restarting from onAnimationEnd, rather than setting a repeat count,
                            // checks stopRequested at every turn boundary. A stop therefore takes
                            // effect within at most 500 ms.
                            animation.start()  // repeat
                        } else {
                            this@SpinnerController.isRunning = false
                            onFinished?.invoke()
                        }
                    }

                    // Clearing isRunning here lets a later spin start a fresh animator.
                    override fun onAnimationCancel(animation: Animator) {
                        this@SpinnerController.isRunning = false
                        onFinished?.invoke()
                    }
                })
                start()
            }
        }
    }

    /**
     * Holds the look of one stand-by clock background. isSameAs compares all three fields and
     * returns false for null.
     */
    data class StandByClocksBackgroundConfiguration(
        var bgColor: Int,
        var borderColor: String?,
        var cornerRadius: Float
    ) {
        fun isSameAs(other: StandByClocksBackgroundConfiguration?): Boolean {
            if (other == null) return false
            return bgColor == other.bgColor &&
                    borderColor == other.borderColor &&
                    cornerRadius == other.cornerRadius
        }
    }

    /**
     * Left null until assigned, so the spin and ready calls above are no-ops before then.
     */
    var analogBackground: SpinnerController? = null
    var digitalBackground: SpinnerController? = null

    /**
     * The last configuration applied to each clock, read and replaced by applyBackground.
     */
    var analogConfig: StandByClocksBackgroundConfiguration? = null
    var digitalConfig: StandByClocksBackgroundConfiguration? = null

    // ── Apply background ─────────────────────────────────────────────────────
    suspend fun applyBackground(
        context: Context,
        position: Int,
        bgColor: Int,
        bgName: String?,
        autoMode: Boolean,
        animOn: Boolean,
    ): Any? = withContext(Dispatchers.IO) {
        // true selects the analog slot and false selects the digital slot.
        val isClock = animOn

        // স্ট্যাটিক background configs তৈরি (বা আগেকার config নাও)
        val staticConfig = StandByClocksBackgroundConfiguration(
            bgColor = bgColor,
            borderColor = if (autoMode) bgName else null,
            cornerRadius = CustomRadiusCardView.cornerRadius()
        )
        // borderColor holds bgName only in autoMode. Switching autoMode therefore counts as a
        // change even when the colour stays the same. The corner radius is read again on each
        // call.
        val currentConfig = if (isClock) analogConfig else digitalConfig

        // যদি static রুপ একই থাকে, কিছু না করো
        if (staticConfig.isSameAs(currentConfig)) return@withContext null
        // The new configuration is recorded before the build. A second call with the same values
        // returns null even while this build is still running.
        if (isClock) {
            analogConfig = staticConfig

        } else {
            digitalConfig = staticConfig
        }

        // Runs on the IO dispatcher. Its result becomes the return value, and a null bgName is
        // passed as an empty string.
        buildNotchBackground(context, R.drawable.bg_black_notch_notification,
            position, bgColor, autoMode, bgName.orEmpty())
    }

    /**
     * -1 maps to rgb(51, 51, 51); any other value, for example 0, maps to rgb(204, 204, 204).
     */
    fun getDimColor(baseColor: Int): Int = if (baseColor == -1) Color.rgb(51, 51, 51) else Color.rgb(204, 204, 204)


    // ── Analog clock fragment-এ WeatherViewModel delegate ────────────────────

    suspend fun updateAnalogWeather(scope: CoroutineScope, context: Context) {

        // Any Exception ends the update silently, leaving the views in whatever state the steps
        // before it reached.
        try {
            // Setup runs before the visibility check, so the views are prepared even while the
            // notch is hidden.
            NotchLayoutHolder.setupAnalogStandBy(context)

            if (!NotchLayout.isNotchVisible()) return
            showAnalogFace(context)

            WeatherIslandManager.launchWeatherFetch(context)
            showAnalogPage(context)
            NotchLayoutHolder.analogCalender?.stopUpdates()
            // The scroller is open only when showAnalogPage found a saved sub-view number of 1. In
            // that case this update suspends until the refresh returns.
            if ((NotchLayoutHolder.standByScroller as? StandByScroller)?.isOpen() == true)
                refreshAnalogClock(WeatherIslandManager.ensureWeatherManager(), context)
            // While the island is not active, the prompt goes in notchLeftLabel. Any loaded
            // description goes separately in notchLeftNotf.
            if (!NotchLayoutHolder.isActive) {
                NotchLayoutHolder.notchLeftLabel?.text = StringResolver.resolve(context,
                    R.string.fetch_weather
                )
            }
            WeatherIslandManager.weatherManager?.standByState
                ?.value?.let { data ->
                    NotchLayoutHolder.notchLeftNotf?.text = StringResolver.resolve(context, data.descriptionId)
                }
        } catch (_: Exception) {
        }

    }

    // ── Digital clock fragment-এ WeatherViewModel delegate ────────────────────

    suspend fun updateDigitalWeather(scope: CoroutineScope, context: Context) {
        // Mirrors updateAnalogWeather, but the calendar refreshes its labels instead of stopping,
        // and the weather refresh comes last.
        try {
            NotchLayoutHolder.setupDigitalStandBy(context)
            if (!NotchLayout.isNotchVisible()) return
            showDigitalFace(context)

            WeatherIslandManager.launchWeatherFetch(context)
            showDigitalPage(context)
            NotchLayoutHolder.standByCalendar2?.updateLabels()
            if (!NotchLayoutHolder.isVisible) {
                NotchLayoutHolder.notchLabel3?.text = StringResolver.resolve(context,
                    R.string.fetch_weather
                )
            }
            WeatherIslandManager.weatherManager?.standByState
                ?.value?.let { data ->
                    NotchLayoutHolder.notchLeftLabel3?.text =
                        StringResolver.resolve(context, data.descriptionId)
                }

            if ((NotchLayoutHolder.standByScroller2 as? StandByScroller)?.isOpen() == true)
                refreshDigitalClock(WeatherIslandManager.ensureWeatherManager(), context)
        } catch (_: Exception) {
        }
    }
    /**
     * Reports a clock's scroll result. Callers below ignore success and skip negative positions.
     */
    interface ResultCallback {
        fun onResult(success: Boolean, position: Int)
    }

    // ── Clock faces ──────────────────────────────────────────────────────────────────────────

    /** The analog and digital stand-by clocks: a pager of clock faces each. */
    var analogClock: AnalogClock? = null
    var digitalClock: DigitalClock? = null

    /** The analog clock shows the face the user last settled on, in the island's colours. */
    private fun showAnalogFace(context: Context) {
        // loadColors returns the notch colour first and the text colour second, while setColors
        // takes the text colour first.
        val (notchColor, textColor) = IslandPrefs.loadColors(false)
        analogClock?.setColors(textColor, notchColor)
        analogClock?.setCurrentPage(NotchPreferences.getStandByAnalogClockNumber(context))
    }

    private fun showDigitalFace(context: Context) {
        digitalClock?.setClockColor(IslandPrefs.loadColors(false).second)
        digitalClock?.setCurrentPage(NotchPreferences.getStandByDigitalClockNumber(context))
    }

    /** The analog scroller shows the page (clock or weather) the user last left it on. */
    private fun showAnalogPage(context: Context) {
        val scroller = NotchLayoutHolder.standByScroller as? StandByScroller ?: return
        // A saved value of 1 opens the scroller, and any other value closes it. Without a
        // StandByScroller, nothing happens.
        if (NotchPreferences.getStandByAnalogClockSubViewNumber(context) == 1) scroller.open(false) else scroller.close(false)
    }

    private fun showDigitalPage(context: Context) {
        val scroller = NotchLayoutHolder.standByScroller2 as? StandByScroller ?: return
        if (NotchPreferences.getStandByDigitalClockSubViewNumber(context) == 1) scroller.open(false) else scroller.close(false)
    }

    /** The quick panel's stand-by button shows only while stand-by mode is switched on in the quick settings. */
    fun showStandByButton(root: View?, context: Context) {
        // If the layout has no such button, the call does nothing.
        root?.findViewById<View>(R.id.buttonStandByQuick)?.visibility =
            if (NotchPreferences.isStandByModeEnabled(context)) View.VISIBLE else View.GONE
    }

    /**
     * Hooks the stand-by views of the island layout [root] up: the stand-by button of the quick
     * panel opens the stand-by clock (digital or analog, as set), the weather buttons refresh the
     * clock's weather, each face's close button closes it, and the face and page the user
     * settles on are kept for next time. Called for each island window; views a window does not
     * hold are left as they are.
     */
    fun bindStandByViews(root: View?, context: Context) {
        // Views are looked up below only when there is a layout to search.
        if (root == null) return
        // A window's own views replace those of an earlier start; a window without them keeps the others.
        analogClock = root.findViewById(R.id.analogClockStandBy) ?: analogClock
        digitalClock = root.findViewById(R.id.digitalClockStandBy) ?: digitalClock
        NotchLayoutHolder.standByScroller = root.findViewById(R.id.analogViewScrollerStandby) ?: NotchLayoutHolder.standByScroller
        NotchLayoutHolder.standByScroller2 = root.findViewById(R.id.digitalViewScrollerStandby) ?: NotchLayoutHolder.standByScroller2
        NotchLayoutHolder.analogCalender = root.findViewById(R.id.analogCalenderStandby) ?: NotchLayoutHolder.analogCalender
        NotchLayoutHolder.standByCalendar2 = root.findViewById(R.id.digitalCalenderStandby) ?: NotchLayoutHolder.standByCalendar2

        // Each bind makes its own main-thread scope, which the click handlers below launch into.
        val scope = CoroutineScope(Dispatchers.Main)
        showStandByButton(root, context)
        root.findViewById<View>(R.id.buttonStandByQuick)?.setOnClickListener {
            // The quick panel gives way to the clock, which takes its place in the island.
            NotchStateStore.collapse()
            scope.launch { standByPressTask(context, scope) }
        }
        root.findViewById<View>(R.id.analogStandByWeatherRefresh)?.setOnClickListener {
            // The analog refresh button runs checkServiceTask, while the digital one runs
            // runActionTask.
            scope.launch { checkServiceTask(WeatherIslandManager.ensureWeatherManager(), context) }
        }
        root.findViewById<View>(R.id.digitalStandByWeatherRefresh)?.setOnClickListener {
            scope.launch { runActionTask(WeatherIslandManager.ensureWeatherManager(), context) }
        }
        root.findViewById<View>(R.id.layoutCloseAnalogStandby)?.setOnClickListener {
            // The analog close button runs StandbyAnimation in the scope. The digital one hides
            // the panel directly.
            scope.launch { StandbyAnimation() }
        }
        root.findViewById<View>(R.id.layoutCloseDigitalStandby)?.setOnClickListener {
            PanelVisibilityController.hideRlHPanel()
        }

        analogClock?.setScrollStateListener(object : ResultCallback {
            override fun onResult(success: Boolean, position: Int) {
                // Only non-negative positions are stored, so a negative report leaves the saved
                // face unchanged.
                if (position >= 0) NotchPreferences.setStandByAnalogClockNumber(context, position)
            }
        })
        digitalClock?.setScrollStateListener(object : ResultCallback {
            override fun onResult(success: Boolean, position: Int) {
                if (position >= 0) NotchPreferences.setStandByDigitalClockNumber(context, position)
            }
        })
        (NotchLayoutHolder.standByScroller as? StandByScroller)?.setOnPageChangedListener(object : StandByScroller.OnPageChangedListener {
            override fun onPageChanged(pageIndex: Int) {
                AppSettings.setStandByAnalogClockSubViewNumber(context, pageIndex)
            }
        })
        (NotchLayoutHolder.standByScroller2 as? StandByScroller)?.setOnPageChangedListener(object : StandByScroller.OnPageChangedListener {
            override fun onPageChanged(pageIndex: Int) {
                NotchPreferences.setStandByDigitalClockSubViewNumber(context, pageIndex)
            }
        })
    }
}
