/*
 * Drives the charging display in the notch, from deciding whether to show it down to sizing the
 * fill bar and placing the percent text. refreshNotch checks the island geometry from
 * MyAccesibilityService, the popup preference and the plug state, then hands
 * ChargingAnimManager.startAnimation a callback that leads to resetViews. resetState then cancels
 * running animations and calls startCharging, which reads the capacity, sets busy and animating,
 * and posts startLevelAnimation. A 2-second animator widens chargingAnimation through
 * onLevelUpdate, and when it ends updateProgress sets the final widths and text. The text is
 * always placed through scheduleTranslation, and the busy and sliding flags decide which of these
 * steps may run.
 */
package app.notch2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.text.Spanned
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.Models.BatteryNotchModel
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

import app.recorder.AppPreferences

import kotlin.math.max

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BatteryNotchController {

    /**
     * Moved sideways so it follows the end of the growing bar.
     */
    var fillAnimation: LottieAnimationView? = null
    /**
     * Its width is the full track width that updateProgress scales the level against.
     */
    var batteryLayout: RelativeLayout? = null
    /**
     * The growing bar, whose layout width is set directly to the fill length.
     */
    var chargingAnimation: LottieAnimationView? = null
    var notchLayout: ConstraintLayout? = null

    var percentText: TextView? = null
    /**
     * Its width is added to the text width, and its message queue runs every posted translation.
     */
    var partnerView: View? = null
    /**
     * Shown only when selectedIndex is 1 and there is no special event.
     */
    var boltIcon: ImageView? = null
    // The small charging animation's state, which IslandAnimator keeps as the background island's.
    var hiddenVisibility: Int
        get() = BackgroundIslandManager.hiddenVisibility
        set(value) { BackgroundIslandManager.hiddenVisibility = value }
    /**
     * Set by startCharging and cleared only by resetCharging; while set, refreshNotch without
     * force just re-shows the island.
     */
    var animating = false
    /**
     * Cached by checkPlugged and read by refreshNotch.
     */
    var plugged = false
    /**
     * Default level for updateProgress calls made without arguments.
     */
    var lastLevel = 0
    /**
     * True while the level animator runs; updateProgress does nothing meanwhile.
     */
    var busy = false
    /**
     * True from the start of slideIn until finishSlide; it blocks a second slide and the
     * end-of-animation updateProgress.
     */
    var sliding = false
    /**
     * Kept so resetState can cancel the running level animation.
     */
    var animator: ValueAnimator? = null

    fun resetViews(context: Context, notchInitialWidth: Int) {
        chargingAnimation?.setAnimation(ChargingAnimManager.currentModel.character)
        // Width 1 is used for an empty bar, as onLevelUpdate also does for a value of 0.
        chargingAnimation?.layoutParams?.width = 1
        // Range 2 to 3 is the percent sign of "0 %", drawn at 60% size; the later texts shrink
        // their last character the same way.
        percentText?.text = SpannableString("0 %").apply {
            setSpan(
                RelativeSizeSpan(0.6f),
                2,
                3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        percentText?.setTextColor(Color.WHITE)
        boltIcon?.visibility =
            if (ChargingAnimManager.selectedIndex == 1 && !ChargingAnimManager.specialEvent) View.VISIBLE else View.GONE

        // The restart runs as a later main-thread message, not inside this call.
        Handler(Looper.getMainLooper()).post {
            resetState(context, notchInitialWidth)
        }
    }

    private fun resetState(context: Context, notchInitialWidth: Int) {
        // Cancelling a ValueAnimator also fires onAnimationEnd, so the listener clears busy and
        // may call updateProgress before startCharging sets busy again.
        animator?.cancel()
        // A cancelled text animation skips its withEndAction, so the slide chain stops here.
        percentText?.animate()?.cancel()
        sliding = false
        percentText?.translationX = 0f

        startCharging(context, notchInitialWidth)
    }

    /**
     * Example: battery 300, fill 250, text 50 and partner 30 give totalWidth 80 and needed 50.
     * Without a slide, offset is 300 - 80 - 30 = 190, so the text sits at -190.
     */
    private fun updateTranslation(battery: Float, fill: Float, slide: Boolean) {
        val textView = percentText ?: return
        val textWidth = textView.width
        val partner = partnerView ?: return
        val partnerWidth = partner.width
        val totalWidth = textWidth + partnerWidth
        val needed = battery - fill

        // Places the text at once when no slide is asked for or one is already running.
        if (!slide || sliding) {
            if (totalWidth <= needed) {
                percentText?.translationX = 0f
            } else {
                val offset = battery - totalWidth.toFloat() - partnerWidth.toFloat()
                percentText?.translationX = -offset
            }
        } else if (totalWidth > needed) {
            sliding = true

            val slideOffset = battery - totalWidth.toFloat() - partnerWidth.toFloat()
            slideIn(totalWidth.toFloat(), slideOffset)
        }
    }

    private fun finishSlide() {
        updateProgress()
        sliding = false
    }

    private fun slideOutDone(battery: Float) {
        slideOut(battery)
    }

    /**
     * Runs as slideIn's end action; the text ends at -battery, and finishSlide then lays
     * everything out again.
     */
    fun slideOut(battery: Float) {
        percentText?.run {
            translationX = -x
            animate()
                .translationX(-battery)
                .setDuration(650)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction { finishSlide() }
                .start()
        }
    }

    /**
     * updateTranslation passes totalWidth as fill and the computed offset as battery. The text
     * moves right by totalWidth over 650 ms, then slideOut runs.
     */
    fun slideIn(fill: Float, battery: Float) {
        percentText?.run {
            translationX = 0f
            animate()
                .translationX(fill)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(650)
                .withEndAction { slideOutDone(battery) }
                .start()
        }
    }

    private fun startLevelAnimation(
        fill: LottieAnimationView,
        notchInitialWidth: Int,
        context: Context,
        level: Int
    ) {
        // Falls back to the initial notch width while the fill view has no measured width.
        val fillWidth = (if (fill.width != 0) fill.width else notchInitialWidth).toFloat()
        fill.playAnimation()
        // The track is the larger of computeExtraWidth and the stored notchWidth preference.
        val notchWidth =
            max(NotchController.computeExtraWidth(), AppPreferences.getInt(context, "notchWidth", NotchManager.notchWidth))
        val safeRatio: Float = level / 100.0f
        // Example: level 40 on a 300 px track gives a bar of 120 px.
        val expectedWidth = (safeRatio * notchWidth.toFloat()).toInt()
        // Distance the fill view can move before its right edge passes the track end.
        val totalRemaining = notchWidth.toFloat() - fillWidth
        percentText?.text =
            "$level %".let { text ->
                SpannableString(text).apply {
                    setSpan(
                        RelativeSizeSpan(0.6f),
                        text.length - 1,
                        text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        lastLevel = level
        ValueAnimator.ofInt(0, expectedWidth).apply {
            duration = 2000
            interpolator = AccelerateDecelerateInterpolator()
            // This also runs on cancel, which resetState relies on to clear busy.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    busy = false
                    // finis is true once power is unplugged, which makes updateProgress call
                    // resetCharging.
                    if (!sliding) updateProgress(
                        batteryLayout?.width?.toFloat() ?: 0f,
                        level,
                        !checkPlugged(context)
                    )
                }
            })
            // fillWidth arrives as battery and totalRemaining as fill.
            addUpdateListener { onLevelUpdate(fillWidth, totalRemaining, fill, notchWidth, it) }
            animator = this
            start()
        }
    }

    private fun onLevelUpdate(
        battery: Float,
        fill: Float,
        lottie: LottieAnimationView,
        notchWidth: Int,
        valueAnimator: ValueAnimator
    ) {
        // Example: fillWidth 60, totalRemaining 240 and value 100 move the fill view 40 px; from
        // value 300 on it stays at 240.
        val value = valueAnimator.animatedValue as Int
        chargingAnimation?.layoutParams?.width = if (value == 0) 1 else value
        chargingAnimation?.requestLayout()
        val safeExtra: Float = value.toFloat() - battery
        val targetX = when {
            value < battery -> 0f
            safeExtra > fill -> fill
            else -> safeExtra
        }
        lottie.translationX = targetX
        // slide = true lets the text start its slide-in the first time it no longer fits.
        scheduleTranslation(notchWidth = notchWidth.toFloat(), fillToPosition = value.toFloat(), slide = true)
    }

    /**
     * Sets the final bar width, fill offset and text for a level; defaults take the current track
     * width, lastLevel and text height.
     */
    fun updateProgress(
        battery: Float = batteryLayout?.width?.toFloat() ?: 0f,
        level: Int = lastLevel,
        finis: Boolean = false,
        textHeight: Int = percentText?.height ?: 0,
    ) {

        val relativeLayout = batteryLayout
        val textView = percentText
        val chargingView = chargingAnimation
        val fillView = fillAnimation
        if (relativeLayout != null && fillView != null && textView != null) {
            if (!busy) {
                val text = "$level %"
                val spannableString = SpannableString(text)
                spannableString.setSpan(
                    RelativeSizeSpan(0.6f),
                    text.length - 1,
                    text.length,
                    33
                )
                textView.text = spannableString
                // Example: level 50 on a 240 px track gives 120 px.
                val newLevel = (level / 100.0f * battery).toInt()

                if (chargingView != null) {
                    chargingView.layoutParams.width = newLevel
                    chargingView.requestLayout()
                }
                // The bolt width is taken as the text height times the current model's scale().
                val boltSize: Float =
                    textHeight * ChargingAnimManager.currentModel.scale()
                val spaceRemaining = battery - boltSize
                // Example: text height 20 and scale 1.5 give boltSize 30 and spaceRemaining 210,
                // so level 50 places the fill view at 120 - 30 = 90.
                val x = when {
                    newLevel.toFloat() < boltSize -> 0f
                    level == 100 || newLevel.toFloat() - boltSize > spaceRemaining -> spaceRemaining
                    else -> newLevel.toFloat() - boltSize
                }
                fillView.translationX = x

                // No slide is asked for here, so the text is placed at once.
                scheduleTranslation(battery, newLevel.toFloat())

                if (finis) {
                    CoroutineScope(Dispatchers.Main).launch {
                        resetCharging()
                    }
                }
            }
        }

    }

    /**
     * Posting onto partnerView runs the placement after layout so widths are measured; without
     * partnerView nothing happens.
     */
    fun scheduleTranslation(notchWidth: Float, fillToPosition: Float, slide: Boolean = false) {
        partnerView?.post {
            updateTranslation(
                notchWidth,
                fillToPosition,
                slide
            )
        }
    }

    /**
     * Returns 0 when the service call throws, including when context is null and the cast fails.
     */
    fun getBatteryLevel(context: Context?): Int {
        return try {
            val manager = context?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Does nothing unless batteryLayout, fillAnimation and percentText are all set.
     */
    fun startCharging(context: Context, notchInitialWidth: Int) {
        val fill = fillAnimation
        val level = getBatteryLevel(context)

        if (batteryLayout != null && fill != null && percentText != null) {
            busy = true
            animating = true
            CoroutineScope(Dispatchers.Main).launch {
                IslandAnimator.showIslandIfReady()
            }
            chargingAnimation?.playAnimation()
            // Posting waits for the fill view's layout so its width can be read.
            fill.post {
                startLevelAnimation(
                    fill,
                    notchInitialWidth,
                    context,
                    level
                )
            }
        }

    }

    /**
     * Shows, keeps or hides the charging notch; force skips the cached-plug and already-animating
     * checks.
     */
    suspend fun refreshNotch(context: Context, force: Boolean = false) {
        try {
            val service = MyAccesibilityService
            // Every value of the service has to be set before the battery notch is shown
            if (
                service.islandWidth() == 0 ||
                service.islandHeight() == 0 ||
                service.islandX() == 0 ||
                service.islandY() == 0 ||
                service.expandedWidth() == 0 ||
                service.expandedHeight() == 0 ||
                service.screenWidth() == 0 ||
                service.screenHeight() == 0 ||
                service.cornerRadius() == 0 ||
                service.statusBarHeight() == 0
            ) {
                // Any zero geometry value hides the background view instead.
                IslandAnimator.hideBackgroundView()
                return
            }

            val isCharging = withContext(Dispatchers.IO) { NotchPreferences.isSmallChargingConnectPopup(context) }
            // Needs the cached plug state (or force), the popup preference and a live plug check.
            if ((!plugged && !force) || !isCharging
                || !checkPlugged(context)
            ) {
                resetCharging()
                return
            }

            if (!NotchLayout.isNotchVisible()) return
            // An animation is already running, so the island is only re-shown.
            if (animating && !force) {
                IslandAnimator.showIslandIfReady()
                return
            }

            val index = withContext(Dispatchers.IO) { NotchPreferences.getChargingConnectPopupNotchNumber(context) }
            ChargingAnimManager.selectedIndex = index
            ChargingAnimManager.currentModel =
                ChargingAnimManager.modelFactory(context)

            val notchInitialWidth = withContext(Dispatchers.IO) {
                NotchManager.readNotchHeight(
                    context
                )
            }

            // The callback's value reaches resetViews as notchInitialWidth.
            ChargingAnimManager.startAnimation(
                fillAnimation,
                notchLayout,
                notchInitialWidth,
                ChargingAnimManager.currentModel
            ) { finis -> resetViews(context, finis) }

        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation goes on instead of being logged and reset.
            throw e
        } catch (e: Exception) {
            // Any other failure is logged and the charging view is hidden.
            Log.e("BatteryNotchController", "refreshNotch failed", e)
            resetCharging()
        }
    }

    fun checkPlugged(context: Context?): Boolean {
        if (context == null) return false
        return try {
            // A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
            // registering anything.
            val intent = context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
            intent?.let {
                val p = it.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
                // Also updates the cached plugged flag; a null intent or an exception returns
                // false and leaves the flag as it was.
                plugged = p != 0
                plugged
            } ?: false
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Hides the view and clears animating only while hiddenVisibility is VISIBLE; otherwise
     * animating stays as it was.
     */
    suspend fun resetCharging() {
        if (hiddenVisibility == View.VISIBLE) {
            IslandAnimator.hideBackgroundView()
            animating = false

        }
    }
}
