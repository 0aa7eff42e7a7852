/*
 * Drives a notch "island" overlay around lock-screen and window events by toggling views owned by
 * MyAccesibilityService and the active flag in NotchStateStore. showIsland plays a one-shot Lottie
 * animation over the notch and posts hideIsland to run 1500 ms later. onUserPresent hides the
 * animation and cancels that pending hide. showIsland and onDismissed record lastShownTime, and
 * onWindowChanged reads it so it does not cut off an animation that started less than 2000 ms
 * earlier. The methods change views synchronously, so callers need to be on Android's main thread.
 */
package app.notch2

import app.recorder.AppPreferences
import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import app.recorder.IslandSettings
import com.zentenix.notchscreenviex.service.ChargingService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.showAct.ShowCustomAnimActivity
import com.zentenix.notchscreenviex.showAct.ShowWaveThemeActivity
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.notch2.NotchWidthMode

object IslandController {

    /**
     * Created lazily on the main looper by showIsland. It is kept between calls so that later
     * calls can remove a hide that is still pending.
     */
    var handler: Handler? = null
    /**
     * The auto-hide that showIsland posts and replaces on each show. onUserPresent removes it from
     * the handler but leaves the field set.
     */
    var hideRunnable: Runnable? = null

    // Cooldown tracking
    var lastShownTime: Long = 0L

    /**
     * Records the time, marks the island inactive and force-hides its image. When notifFlag is 0,
     * it then updates the notification count and icon views inside a coroutine.
     */
    fun onDismissed(context: Context?) {
        lastShownTime = SystemClock.elapsedRealtime()

        // The lock-screen flags are reset only when the hide-in-lockscreen preference is on.
        if (NotchPreferences.isHideInLockscreen(context)) {
            NotchStateStore.resetFlags()
        }

        NotchStateStore.setActive(false)
        IslandAnimator.hideImage(force = true)

        val service = MyAccesibilityService
        if (service.notifFlag == 0) {
            // Both preferences are read on the IO dispatcher, and the view changes run after each
            // withContext call returns to Main.
            CoroutineScope(Dispatchers.Main).launch {
                val controlEnabled = withContext(Dispatchers.IO) {
                    NotchPreferences.isControlPanelInLockScreen(service.context)
                }
                val smallNotifEnabled = withContext(Dispatchers.IO) {
                    NotchPreferences.isAllowSmallNotifInLock(service.context)
                }

                // When small notifications and the control panel are both allowed on the lock
                // screen, the views are left exactly as they are.
                if (smallNotifEnabled && controlEnabled) return@launch

                val firstNotif = service.notifications?.firstOrNull()
                val icon = firstNotif?.largeIcon

                // There are three cases. With no notifications, the count and the icon are hidden.
                // If the first notification has a large icon, that icon is shown. Otherwise the
                // count is shown. Each view changes only when its flag allows it.
                if (service.notifications.isNullOrEmpty()) {
                    if (service.countFlag == 0) {
                        service.countView?.visibility = View.GONE
                        service.setCountVisibility(View.GONE)
                    }
                    if (service.iconFlag == 0) {
                        service.iconContainer?.visibility = View.GONE
                        service.setIconVisibility(View.GONE)
                    }
                } else if (icon != null) {
                    service.notifIcon?.setImageBitmap(icon)

                    if (service.countFlag == 0) {
                        service.countView?.visibility = View.GONE
                        service.setCountVisibility(View.GONE)
                    }
                    // The icon container is made visible only when iconFlag is non-zero.
                    if (service.iconFlag != 0) {
                        service.iconContainer?.visibility = View.VISIBLE
                        service.setIconVisibility(View.VISIBLE)
                    }
                } else {
                    if (service.iconFlag == 0) {
                        service.iconContainer?.visibility = View.GONE
                        service.setIconVisibility(View.GONE)
                    }
                    if (service.countFlag != 0) {
                        service.countView?.visibility = View.VISIBLE
                        service.setCountVisibility(View.VISIBLE)
                    }
                    // Null or empty lists were handled by the first branch, so the size here is at
                    // least 1. For example, three notifications whose first has no large icon give
                    // the text "3".
                    service.countView?.text = service.notifications?.size.toString()
                }
            }
        }
    }

    /**
     * Posted by showIsland as the delayed auto-hide. It removes the Lottie view and brings back
     * the static notch image.
     */
    fun hideIsland() {
        NotchStateStore.setActive(false)
        IslandAnimator.hideImage(force = true)

        val service = MyAccesibilityService
        service.lottieView?.visibility = View.GONE
        service.setLottieVisibility(View.GONE)
        service.notchImage?.visibility = View.VISIBLE

        // The notch returns to ORIGINAL_WIDTH only when animState is non-negative and
        // IslandAnimator reports the island cannot be shown. Otherwise the current width is kept.
        if (NotchController.animState >= 0) {
            if (!IslandAnimator.canShowIsland()) {
                NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
            }
        }
    }

    fun showIsland(context: Context?) {
        lastShownTime =  SystemClock.elapsedRealtime()


        NotchStateStore.setActive(false)
        IslandAnimator.hideImage(force = true)

        val service = MyAccesibilityService

        // The static notch image is hidden before the checks run. The early-return branch below
        // restores it.
        service.notchImage?.visibility = View.GONE
        OverlayController2.keyguardShown = true

        // The animation plays only when all ten service flags are non-zero, the battery and
        // weather views are not VISIBLE, and the notch layout is visible. If any check fails, the
        // method falls back to the static image.
        val shouldShow = service.flagA != 0 && service.flagB != 0 && service.flagC != 0 &&
                service.flagD != 0 && service.flagE != 0 && service.flagF != 0 &&
                service.flagG != 0 && service.flagH != 0 && service.flagI != 0 &&
                BatteryNotchController.hiddenVisibility != View.VISIBLE &&
                WeatherIslandManager.defaultVisibility != View.VISIBLE && service.flagJ != 0 &&
                NotchLayout.isNotchVisible()

        if (!shouldShow) {
            service.lottieView?.visibility = View.GONE
            service.setLottieVisibility(View.GONE)
            service.notchImage?.visibility = View.VISIBLE
            return
        }

        service.lottieView?.visibility = View.VISIBLE
        service.setLottieVisibility(View.VISIBLE)

        // Extra width is applied before the animation starts. hideIsland may later reset it to
        // ORIGINAL_WIDTH.
        if (NotchPreferences.isAutoSmallNotchExpand(context)) {
            NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
        }

        // Old listeners are removed before cancelAnimation, so cancelling a previous run does not
        // trigger its cleanup. This also stops listeners from piling up over repeated shows. End
        // and cancel both run the same restore, so NotchStateStore.onAnimationDone is called
        // either way. Any exception is swallowed, and the hide timer is still posted after it.
        try {
            service.lottieView?.apply {
                removeAllAnimatorListeners()
                cancelAnimation()
                clearAnimation()
                repeatCount = 0
                speed = 1.3f
                addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        visibility = View.GONE
                        service.setLottieVisibility(View.GONE)
                        NotchStateStore.onAnimationDone()
                        service.notchImage?.visibility = View.VISIBLE
                    }
                    override fun onAnimationCancel(animation: Animator) {
                        visibility = View.GONE
                        service.setLottieVisibility(View.GONE)
                        NotchStateStore.onAnimationDone()
                        service.notchImage?.visibility = View.VISIBLE
                    }
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                playAnimation()
            }
        } catch (_: Exception) {}

        // Removing the earlier hide restarts the 1500 ms window. For example, shows at t=0 and
        // t=1000 lead to a single hideIsland at t=2500.
        hideRunnable?.let { handler?.removeCallbacks(it) }
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        hideRunnable = Runnable {
            hideIsland()
        }
        handler?.postDelayed(hideRunnable!!, 1500L)
    }

    /**
     * Reacts to a window change. It updates the left and top layout, then either activates the
     * island or hides it depending on the island-enabled preference. It may also wake the screen
     * while charging.
     */
    fun onWindowChanged(context: Context?) {
        val uc = NotchLayoutHolder
        val service = MyAccesibilityService

        if (uc.leftVisibility == View.VISIBLE) {
            service.topView?.visibility = View.GONE
            if (uc.homeLayout?.visibility == View.VISIBLE) {
                // The notch timer starts only when the left area and the home layout are both
                // visible.
                CallSessionManager.startNotchTimer()
            }
        }

        if (AppPreferences.loadIslandEnabled(context)) {
            NotchStateStore.setActive(true)

            if (service.resetFlag != 0) {
                CoroutineScope(Dispatchers.Main).launch {
                    IslandAnimator.showImageView()
                }
            }

            OverlayController2.overlayVisible = true

            refreshNotificationViews()
        } else {
            NotchStateStore.setActive(false)
            IslandAnimator.hideImage(force = true)

            // Only hide lottie if enough time has passed since the island was last shown or dismissed
            val timeSinceLastShow = SystemClock.elapsedRealtime() - lastShownTime
            // For example, a show at 10000 ms followed by this call at 11200 ms gives 1200, so the
            // Lottie view keeps playing. The same call at 12500 ms would hide it.
            if (timeSinceLastShow >= 2000L) {
                service.lottieView?.visibility = View.GONE
                service.setLottieVisibility(View.GONE)
                service.notchImage?.visibility = View.VISIBLE
            }
        }

        if (NotchPreferences.isHideInLockscreen(context)) {
            service.secondaryView?.visibility = View.INVISIBLE
            service.setSecondaryVisibility(View.INVISIBLE)
        }

        // Auto-wake is skipped while either animation activity is open. It also needs a non-null
        // context, because IslandSettings is built from it.
        if (BatteryNotchController.plugged &&
            ShowCustomAnimActivity.currentActivity == null &&
            ShowWaveThemeActivity.currentActivity == null &&
            context != null
        ) {
            val settings = IslandSettings(context)
            if (settings.isService() && NotchPreferences.isChargingAutoWake(context)) {
                ChargingService.openScreen(settings, context)
            }
        }
    }

    /**
     * Handles the user unlocking the device. It marks the island active, refreshes the
     * notification views and hides panels the lock-screen preferences forbid. It ends by removing
     * the Lottie view and the pending auto-hide.
     */
    fun onUserPresent(context: Context?) {
        NotchStateStore.setActive(true)
        val uc = NotchLayoutHolder
        val service = MyAccesibilityService

        if (uc.leftVisibility == View.VISIBLE) {
            service.topView?.visibility = View.GONE
            if (uc.homeLayout?.visibility == View.VISIBLE) {
                CallSessionManager.startNotchTimer()
            }
        }

        if (service.resetFlag != 0) {
            CoroutineScope(Dispatchers.Main).launch {
                IslandAnimator.showImageView()
            }
        }

        refreshNotificationViews()

        // When notchFlag is 0 and small notifications are not allowed on the lock screen, the
        // island is hidden.
        if (service.notchFlag == 0 && !NotchPreferences.isAllowSmallNotifInLock(context)) {
            IslandAnimator.hideIsland(true)
        }

        // When the quick or digital panel is showing and notifications are not allowed on the lock
        // screen, the side and main panels are closed and the flags are reset.
        if (uc.quickVisibility == View.VISIBLE || uc.digitalVisibility == View.VISIBLE) {
            if (!AppSettings.isNotifAllowedInLock(context)) {
                PanelVisibilityController.hideSidePanels()
                PanelVisibilityController.hideMainPanels()
                NotchStateStore.resetFlags()
            }
        }

        if (NotchPreferences.isHideInLockscreen(context)) {
            service.secondaryView?.visibility = View.INVISIBLE
            service.setSecondaryVisibility(View.INVISIBLE)
        }

        if (uc.faceUnlockVisibility == View.VISIBLE) {
            CoroutineScope(Dispatchers.Main).launch {
                // The charging view is hidden only when the service is not suppressed and flagG is
                // 0. The flashlight is shown in every case.
                if (!MyAccesibilityService.isSuppressed && service.flagG == 0) {
                    IslandAnimator.hideChargingView()
                }
                CallSessionManager.showFlashLight()
            }
        }

        service.lottieView?.visibility = View.GONE
        service.setLottieVisibility(View.GONE)

        // Because the pending hide is removed, hideIsland will not run from the earlier show. As a
        // result, its width reset does not happen through this path.
        hideRunnable?.let { handler?.removeCallbacks(it) }
    }

    /**
     * Acts only when notifFlag is 0 and at least one of countFlag or iconFlag is 0. It only ever
     * hides views and never shows them. Unlike onDismissed, it goes ahead when either preference
     * is off.
     */
    fun refreshNotificationViews() {
        val service = MyAccesibilityService

        if (service.notifFlag == 0) {
            if (service.countFlag == 0 || service.iconFlag == 0) {
                CoroutineScope(Dispatchers.Main).launch {
                    val controlEnabled = withContext(Dispatchers.IO) {
                        NotchPreferences.isControlPanelInLockScreen(service.context)
                    }
                    val smallNotifEnabled = withContext(Dispatchers.IO) {
                        NotchPreferences.isAllowSmallNotifInLock(service.context)
                    }

                    if (!smallNotifEnabled || !controlEnabled) {
                        if (service.countFlag == 0) {
                            service.countView?.visibility = View.GONE
                            service.setCountVisibility(View.GONE)
                        }
                        if (service.iconFlag == 0) {
                            service.iconContainer?.visibility = View.GONE
                            service.setIconVisibility(View.GONE)
                        }
                    }
                }
            }
        }
    }
}
