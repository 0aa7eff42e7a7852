package island

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView

/**
 * Measured sizes of the island layouts, in pixels, and the welcome layout with its loading
 * animation. A size stays 0 until its layout has been measured; the auto-show offers the welcome
 * view only once every size is known.
 */
object NotchStateFlagHolder {
    @JvmField var collapsedHeight = 0
    @JvmField var collapsedWidth = 0
    @JvmField var expandedHeight = 0
    @JvmField var expandedWidth = 0
    @JvmField var musicLayoutHeight = 0
    @JvmField var musicLayoutWidth = 0
    @JvmField var callLayoutHeight = 0
    @JvmField var callLayoutWidth = 0
    @JvmField var chargingLayoutHeight = 0
    @JvmField var chargingLayoutWidth = 0
    @JvmField var timerLayoutHeight = 0
    @JvmField var timerLayoutWidth = 0
    @JvmField var alarmLayoutHeight = 0
    @JvmField var alarmLayoutWidth = 0
    @JvmField var notificationLayoutHeight = 0
    @JvmField var notificationLayoutWidth = 0
    @JvmField var silentLayoutHeight = 0
    @JvmField var silentLayoutWidth = 0
    @JvmField var batteryLayoutHeight = 0
    @JvmField var batteryLayoutWidth = 0
    @JvmField var navigationLayoutHeight = 0
    @JvmField var navigationLayoutWidth = 0
    @JvmField var recordingLayoutHeight = 0
    @JvmField var recordingLayoutWidth = 0
    @JvmField var faceLayoutHeight = 0
    @JvmField var faceLayoutWidth = 0
    @JvmField var welcomeLayoutHeight = 0

    @JvmField var welcomeLayout: View? = null
    @JvmField var loadingLottie: LottieAnimationView? = null

    /** Shows the welcome layout; nothing happens before it has been bound. */
    fun showWelcomeLayout(context: Context) {
        welcomeLayout?.visibility = View.VISIBLE
    }
}
