/*
 * Shows the notch overlay for call notifications from a fixed list of dialer packages, placing it
 * below the dialer layout and timing it per package. A posted notification goes through
 * onNotificationPosted to showOverlay, which gets the offset from computeTopOffset and the delays
 * from getAnimationTiming, then hands both to the accessibility service. Two shared fields gate
 * this: retryCount allows two attempts until reset runs, and isShowing blocks a second show while
 * one is pending.
 */
package app.notch2

import android.content.Context
import android.service.notification.StatusBarNotification
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

object CallNotchController {

    private val callerPackages = listOf(
        "mobi.drupe.app",        // Drupe
        "com.samsung.android.incallui",  // Samsung
        "com.hb.dialer.free",            // HeBe Dialer
        "com.callapp.contacts"          // CallApp
    )

    private var retryCount = 0
    private const val maxRetries = 2

    private var isShowing = false

    /**
     * Example: a 2400 px tall screen gives a cap of 141.6; default y 15 plus a 100 px dialer
     * layout plus 20 gives 135. Only y is tested against the cap, so y 140 yields 260.
     */
    fun computeTopOffset(context: Context): Float {

        val notchStyle = AppPreferences.getInt(context, "keyNotchStyle", 1)
        val userYCoordinate = AppPreferences.getInt(context, "y_coordinate", if (notchStyle == 2) -8 else 15)
        val yCoordinate = userYCoordinate.toFloat()
        val callDialerHeight = NotchLayoutHolder.getCallMotionLayout2()?.height?.toFloat() ?: 0f
        val maxAllowedYCoordinate = context.resources.displayMetrics.heightPixels * 0.059f
        val targetY = if (yCoordinate <= maxAllowedYCoordinate) {
            yCoordinate + callDialerHeight + 20
        } else {
            maxAllowedYCoordinate
        }
        return targetY
    }

    fun getAnimationTiming(packageName: String?): Pair<Long, Long> {
        return when (packageName) {
            "mobi.drupe.app"         -> Pair(150L, 150L)
            "com.samsung.android.incallui"       -> Pair(800L, 150L)
            "com.hb.dialer.free"      -> Pair(200L, 150L)
            "com.callapp.contacts"        -> Pair(150L, 150L)
            else                  -> Pair(600L, 150L)
        }
    }

    fun StatusBarNotification.onNotificationPosted(context: Context) {
        val pkg = packageName
        if (pkg in callerPackages) {
            showOverlay(context, this)
        }
    }

    fun showOverlay(context: Context, sbn: StatusBarNotification) {
        // retryCount counts attempts, not shows: it rises even when the service is missing or a
        // show is pending, so after two calls nothing shows until reset runs.
        if (retryCount < 0 || retryCount >= maxRetries) return
        retryCount++

        val targetY = computeTopOffset(context)

        if (!isShowing) {
            val service = MyAccesibilityService.holder.service ?: return
            isShowing = true
            val (delayMore, delayTop) = getAnimationTiming(sbn.packageName)
            service.showDelayed(targetY, delayMore, delayTop) {
                isShowing = false
            }
        }
    }

    fun clearShowing() { isShowing = false }

    fun reset() {
        retryCount = 0
        isShowing = false
    }
}
