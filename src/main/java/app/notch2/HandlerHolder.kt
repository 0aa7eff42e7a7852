/*
 * Styles notification text and runs the notch overlay's show, restore and dismiss cycle.
 * formatNotificationText colors and resizes the text. When the accessibility service is connected,
 * it either shows the text in the notch or only marks the overlay as shown. The flags shown,
 * handler and runnable live in this singleton, so each call sees what earlier calls set. A display
 * schedules launchRestore after 500 ms and dismissNotification after 10 s, which updates stored
 * notch state and may cancel the system notification.
 */
package app.notch2

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.service.notification.StatusBarNotification
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.intuit.ssp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object HandlerHolder {
    /**
     * Any Spanned input sets this to false. Every path through the service branch sets it to true,
     * and while it is true the notch display branch is skipped.
     */
    var shown: Boolean = false
    /**
     * Created on the main looper at the first display and reused after that.
     */
    var handler: Handler? = null
    /**
     * Holds the pending dismissal so that the next display can remove it before posting a new one.
     */
    var runnable: Runnable? = null



    /**
     * Color.parseColor throws IllegalArgumentException for an unparseable colorizeColor, so that
     * string must be a valid color.
     */
    suspend fun formatNotificationText(
        context: Context,
        originalText: CharSequence,
        displayName: String,
        notify: StatusBarNotification,
        colorizeColor: String
    ): CharSequence {
        val spannable = SpannableStringBuilder(originalText)
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor(colorizeColor)),
            0, originalText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Styled input returns early, so it never reaches the notch branch. Resetting shown here
        // lets the next plain-text call display again.
        if (originalText is Spanned) {
            shown = false
            val spanned: Spanned = originalText
            val styleSpans = spanned.getSpans(0, originalText.length, StyleSpan::class.java)
            for (span in styleSpans) {
                val start = spanned.getSpanStart(span)
                val end = spanned.getSpanEnd(span)
                val textStyle = span.style

                // Each StyleSpan range gets its own size: bold ranges get _6ssp and any other
                // style gets _10ssp.
                val textSize = if (textStyle== Typeface.BOLD){
                    context.resources.getDimensionPixelSize(R.dimen._6ssp)
                }else{
                    context.resources.getDimensionPixelSize(R.dimen._10ssp)
                }
                spannable.setSpan(
                    AbsoluteSizeSpan(textSize, true),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

            }
            return spannable
        } else {
            // Plain text has no ranges, so one size covers its whole length.
            spannable.setSpan(
                AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen._5ssp), true),
                0, originalText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // If either check fails, the colored text is returned and shown stays unchanged.
        if (MyAccesibilityService.state.isConnected() && MyAccesibilityService.state.getServiceInstance() != null) {
            // An empty displayName never starts with "0", so this branch needs a name of at
            // least one character.
            if (displayName.startsWith("0")&& NotchStateStore.isEnabled && !shown) {
                // Covers the same range as the colorizeColor span set above.
                spannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFFFFFFF")),
                    0, originalText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val delayMillis: Long = 500

                // Restore the notch layout after a short delay
                Handler(Looper.getMainLooper()).postDelayed({
                    launchRestore(context)

                }, delayMillis)
                NotchLayoutHolder.notifText?.text =  spannable
                NotchLayoutHolder.notchLottie2?.playAnimation()
                NotchLayoutHolder.notchSuccessLottie?.playAnimation()
                try {
                    // The display name holds day, date and month separated by " · "
                    val parts = displayName.split(" \u00b7 ")
                    // For example, "Mon · 12 · Jan" gives day "Mon", date "12" and month "Jan". A
                    // name with fewer than three parts throws at parts[2] before any field is
                    // written.
                    NotchLayoutHolder.monthText?.text = parts[2].trim()
                    NotchLayoutHolder.dateText2?.text = parts[1].trim()
                    NotchLayoutHolder.dayText?.text = parts[0].trim()
                }catch (e:Exception){
                }

                // Keeps a single 10 s dismissal pending, even across repeated displays.
                runnable?.let { handler?.removeCallbacks(it) }

                if (handler == null) {
                    handler = Handler(Looper.getMainLooper())
                }
                runnable =  Runnable {
                    dismissNotification(context, notify)
                }
                handler?.postDelayed(runnable!!, 10000)

                shown = true
                return spannable
            } else if (shown){
                shown = true
            }else {
                // The first call that does not display makes the settings motion visible.
                NotchLayoutHolder.ensureMapViews(context)

                val action = NotchLayoutHolder.settingsMotion


                action?.visibility =View.VISIBLE
                shown = true

            }
        }
        return spannable
    }
    /**
     * Runs on the main dispatcher. The panel swap and alarm sync happen only while the notch is
     * visible, but the island views are always hidden and the saved state is always restored.
     */
    fun launchRestore(context: Context) {

        CoroutineScope(Dispatchers.Main).launch {
            NotchLayoutHolder.ensureMapViews(context)

           if (NotchLayout.isNotchVisible()){
               val action =  NotchLayoutHolder.settingsMotion

               action?.visibility =View.GONE

               val action2 = NotchLayoutHolder.notchRateMotion

               action2?.visibility = View.VISIBLE


               PanelVisibilityController.hidePanels()
               IslandPrefs.resetNotchState()
               AlarmSync.syncAlarms()
            }

            IslandAnimator.hideIsland(true)
            IslandAnimator.hideAllViews()
            IslandAnimator.hideTimeView()
            IslandAnimator.hideStatusView()
            IslandAnimator.hideChargingView()
            NotchStateStore.restoreState()


        }

    }
    /**
     * Does nothing unless the accessibility service is connected. The launch only queues the state
     * updates, so the cancellation below can run before them when this is called on the main
     * thread.
     */
    fun dismissNotification(context: Context, notify: StatusBarNotification) {
        if (MyAccesibilityService.state.isConnected() && MyAccesibilityService.state.getServiceInstance() != null) {
            CoroutineScope(Dispatchers.Main).launch {
                IslandAnimator.hideFrameView()

                NotchStateStore.persistState(true)
                NotchStateStore.setNotifActive(false)
                NotchStateStore.setNotifVisible(true)
                // Flags are reloaded only when the top view is not visible and the notification
                // state code is nonzero.
                if (NotchLayoutHolder.topVisibility != View.VISIBLE && NotchLayoutHolder.notifStateCode != 0) {
                    FlagStore.loadFlags()
                }
                NotchStateStore.resetState()
                // resetState runs before this visibility check.
                if (NotchLayoutHolder.mapVisibility == View.VISIBLE) {
                    FlagStore.resetFlags()
                }

            }
            try {
                // The notification is cancelled only while the notification listener is enabled. A
                // SecurityException is logged, and any other failure is ignored.
                if (NetworkUtils.isNotificationListenerEnabled(context)) {
                    val service = FloatingNotifService.getInstance()
                    // A null service instance skips the cancellation without error.
                    service?.cancelNotification(notify.key)
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (_: Exception) {
            }
        }
    }


}
