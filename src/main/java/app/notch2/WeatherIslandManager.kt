/*
 * Keeps the weather island's state in one singleton and drives its views. refreshWeatherInfo and
 * fetchWeather decide when to fetch, and launchWeatherFetch loads data on the IO dispatcher. The
 * load callback passes a loaded flag to launchVisibilityUpdate, which switches to the main
 * dispatcher and shows either the placeholder forecast view or the bound island. The views live in
 * NotchLayoutHolder and are shared with other island code. Two flags track play state:
 * lottieVisible for lottieView and lottieActive for NotchLayoutHolder.notifAnimation, and the sync
 * methods keep each flag and view in step by posting play or pause to the view.
 */
package app.notch2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.island.weather.ApiProvider
import app.island.weather.WeatherIslandBinder
import app.livescore.cric.WeatherViewModel
import app.recorder.StringResolver
import app.geo.weather.LocationRepository
import app.geo.weather.WeatherRepository
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customviews.SquareImageView
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object WeatherIslandManager {
    var rootLayout: RelativeLayout? = null
    /**
     * Elapsed-realtime stamp, counted since boot, used by refreshWeatherInfo; while it stays 0 the
     * five-minute check passes once the device has been up five minutes.
     */
    var lastRefreshElapsed: Long = 0
    /**
     * Only ensureWeatherManager assigns this, because the setter is private; every other use goes
     * through a safe call, so those steps do nothing until it exists.
     */
    var weatherManager: WeatherViewModel? = null
        private set
    /**
     * True after a load reports no data and the placeholder forecast view is shown; false once the
     * island is bound.
     */
    var loading: Boolean = false
    var dataStale: Boolean = false
    var lottieView: LottieAnimationView? = null
    /**
     * Wall-clock milliseconds of the last update, where 0 means none yet: the hours difference is
     * then 0, but the fetch check in refreshWeatherInfo passes.
     */
    var lastUpdateTime: Long = 0L
    /**
     * Mirrors whether lottieView is playing; cleared whenever that view is missing or detached.
     */
    var lottieVisible = false
    var displayHeight: Int = 0
    var squareImage: SquareImageView? = null
    var defaultVisibility: Int = View.GONE
    /**
     * Mirrors whether NotchLayoutHolder.notifAnimation is playing, and is kept apart from
     * lottieVisible.
     */
    var lottieActive = false
    var secondaryLayout: RelativeLayout? = null
    var titleView: TextView? = null


    fun prepareIslandViews() {
        // The hide is posted 300 ms later on the main looper, so it runs on the main thread
        // whatever thread calls this, and the row stays up briefly first.
        if (NotchLayoutHolder.contentRow != null && NotchLayoutHolder.layoutMode == 0) {
            Handler(Looper.getMainLooper()).postDelayed({
                hideIslandViews()
            }, 300)
        }
        // A zero width collapses the map container at once, with no delay.
        if (NotchLayoutHolder.mapContainer != null && NotchLayoutHolder.widthValue == 0) {
            NotchLayoutHolder.mapContainer?.visibility = View.GONE
            NotchLayoutHolder.notchHeight = View.GONE
        }
    }

    fun hideIslandViews() {
        NotchLayoutHolder.contentRow?.visibility = View.GONE
        NotchLayoutHolder.progressBar?.visibility = View.GONE
    }

    fun playVisibleAnimation() {
        try {
            // Any exception from playAnimation is dropped before the flag is set, so lottieVisible
            // keeps its old value.
            lottieView?.playAnimation()
            lottieVisible = true
        } catch (_: Exception) {
        }
    }


    /**
     * Builds the manager lazily from a weather repository and a location repository over the two
     * API clients; later calls return the same instance.
     */
    fun ensureWeatherManager(): WeatherViewModel {
        if (weatherManager == null) {
            weatherManager = WeatherViewModel(
                WeatherRepository(ApiProvider.weatherApi()),
                LocationRepository(ApiProvider.geoApi())
            )
        }
        return weatherManager!!
    }


    fun refreshWeatherInfo(context: Context) {
        // Any exception is swallowed, so a failure skips the remaining steps without notice.
        try {
            // Elapsed realtime is not moved by wall-clock changes, so a changed system clock does
            // not shift this throttle.
            val currentTime = SystemClock.elapsedRealtime()

            // Triggers showWidgetNow only when at least five minutes (300,000 ms) have passed and
            // the weather-in-notch preference is on.
            if (currentTime - lastRefreshElapsed >= 5 * 60 * 1000 && NotchPreferences.isWeatherInNotch(context)) {
                CoroutineScope(Dispatchers.Main).launch {
                    weatherManager?.showWidgetNow()
                }
            }

            // Reads the current UI state once and turns its weatherType resource into text; a null
            // manager or state leaves the text unchanged.
            weatherManager?.uiState?.value?.let { state ->
                val textRes = state.weatherType
                NotchLayoutHolder.weatherTypeText?.text = StringResolver.getString(context, textRes)
            }

            // Whole hours since the last successful update
            val hoursDifference = if (lastUpdateTime > 0) {
                (System.currentTimeMillis() - lastUpdateTime) / (1000 * 60 * 60)
            } else 0L

            // Integer division truncates, so an update 3 h 20 min ago gives 12,000,000 / 3,600,000
            // = 3, and anything under an hour shows the hourly forecast label.
            NotchLayoutHolder.notchStatus?.text = if (hoursDifference.toInt() > 0) {
                val resId = if (hoursDifference > 1)
                    R.string.updated_hours_ago_single
                else
                    R.string.updated_hours_ago_multi
                StringResolver.formatString(context, resId, 1L)
            } else {
                StringResolver.getString(context, R.string.hourly_forecast)
            }

            // Eight or more whole hours marks the data stale and switches to the detail layout;
            // this method never switches it back.
            dataStale = hoursDifference >= 8
            if (dataStale) {
                showDetailLayout()
            }

            // A separate five-minute gate on wall-clock time. With lastUpdateTime at 0 the
            // difference is the full epoch time, so every call launches a fetch until an update is
            // recorded.
            if (System.currentTimeMillis() - lastUpdateTime >= 5 * 60 * 1000) {
                launchWeatherFetch(context)
            }

            NotchLayoutHolder.dateText?.text = StringResolver.getString(context, R.string.feels_like)
        } catch (_: Exception) {
        }
    }

    /**
     * stopActiveAnimation and pauseActiveAnimation both pause the view and clear lottieActive; the
     * animation keeps its current progress.
     */
    fun stopActiveAnimation(lottieView: LottieAnimationView) {
        lottieView.pauseAnimation()
        lottieActive = false
    }

    fun pauseActiveAnimation(lottieView: LottieAnimationView) {
        lottieView.pauseAnimation()
        lottieActive = false
    }

    /**
     * Pauses the notification animation if the flag says it is playing; a missing or detached view
     * only clears the flag and nothing is posted.
     */
    fun resetActiveAnimation() {
        val lottieView = NotchLayoutHolder.notifAnimation
        if (lottieView == null || !lottieView.isAttachedToWindow || lottieView.context == null) {
            lottieActive = false
            return
        }
        if (lottieActive) {
            // post queues the pause on the view's message queue, so it runs on the UI thread after
            // the current work.
            lottieView.post { stopActiveAnimation(lottieView) }
        }
    }


    /**
     * The flag comes from the loadWeather callback. The body runs on the main dispatcher because
     * it touches views, so the callback may arrive on any thread.
     */
    fun launchVisibilityUpdate(weatherState: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            if (!weatherState) {
                // Only an explicit false from isDataLoaded shows the placeholder; a null manager
                // yields null and skips it.
                if (weatherManager?.isDataLoaded() == false) {
                    showForecastView()
                    loading = true
                }
                // Returning here skips the call icon restore below, so the restore runs only after
                // a successful load.
                return@launch
            } else {
                // The island's weather views follow the manager once it has weather to show.
                MyAccesibilityService.appContext()?.let { ctx -> weatherManager?.let { WeatherIslandBinder.startObserving(ctx, it) } }
                prepareIslandViews()
                // applyVisibility is a suspend function, which is why this update runs inside a
                // coroutine.
                applyVisibility()
                loading = false
            }
            // Undoes showForecastView hiding the call icon by setting both the stored state and
            // the view back to visible.
            if (NotchLayoutHolder.callIconVisibility == View.GONE && NotchLayoutHolder.callIcon != null) {
                NotchLayoutHolder.callState = View.VISIBLE
                NotchLayoutHolder.callIcon?.visibility = View.VISIBLE
            }
        }
    }

    fun launchWeatherFetch(context: Context) {
        // Each call starts its own coroutine on a fresh scope; nothing here cancels or joins
        // earlier ones.
        CoroutineScope(Dispatchers.IO).launch {
            // With a null manager loadWeather is not called, so the callback never fires.
            weatherManager?.loadWeather(context) { dataLoaded ->
                launchVisibilityUpdate(dataLoaded)
            }
        }
    }

    fun pauseVisibleAnimation() {
        lottieView?.pauseAnimation()
        lottieVisible = false
    }

    /**
     * The gates run in order. A missing context or a disabled preference hides the island and
     * starts the notch timer. Another visible island view hides it without the timer. A hidden
     * notch returns with nothing changed.
     */
    suspend fun fetchWeather(context: Context?) {
        try {
            if (context == null) {
                onVisibilityChanged()
                return
            }

            // Another island view is currently showing
            val service = MyAccesibilityService
            if (service.musicViewVisibility() == View.VISIBLE || service.callViewVisibility() == View.VISIBLE ||
                service.chargingViewVisibility() == View.VISIBLE || service.timerViewVisibility() == View.VISIBLE ||
                service.alarmViewVisibility() == View.VISIBLE || service.notificationViewVisibility() == View.VISIBLE ||
                service.batteryViewVisibility() == View.VISIBLE || service.recorderViewVisibility() == View.VISIBLE ||
                service.navigationViewVisibility() == View.VISIBLE || service.hotspotViewVisibility() == View.VISIBLE ||
                service.getStopwatchViewVisibility() == View.VISIBLE
            ) {
                // Passing false hides the default view without starting the notch timer.
                onVisibilityChanged(false)
                return
            }

            val enabled =
                withContext(Dispatchers.IO) { NotchPreferences.isWeatherInNotch(context) }
            if (!enabled) {
                onVisibilityChanged()
                return
            }

            if (!NotchLayout.isNotchVisible()) return

            // Both a manager without data and a null manager take this branch, because the test is
            // != true.
            if (weatherManager?.isDataLoaded() != true) {
                // Weather switched on after the service started has no manager yet: it is made here.
                ensureWeatherManager()
                launchWeatherFetch(context)
            } else {
                applyVisibility()
            }
        } catch (_: Exception) {
        }
    }

    fun resumeAnimationIfNeeded(lottieView: LottieAnimationView) {
        try {
            lottieView.playAnimation()
            lottieActive = true
        } catch (_: Exception) {
        }
    }

    fun pauseAnimationIfNeeded(lottieView: LottieAnimationView) {
        lottieView.pauseAnimation()
        lottieActive = false
    }

    /**
     * With addDelay true, the notch timer starts before the default view is hidden; fetchWeather
     * passes false when another island view is showing.
     */
    fun onVisibilityChanged(addDelay: Boolean = true) {
        if (addDelay) {
            CallSessionManager.startNotchTimer()
        }
        IslandAnimator.hideDefaultView()
    }

    fun stopVisibleAnimation(lottieView: LottieAnimationView) {
        lottieView.pauseAnimation()
        lottieVisible = false
    }

    fun stopVisibleIfDetached() {
        val lottieView = lottieView
        if (lottieView == null || !lottieView.isAttachedToWindow || lottieView.context == null) {
            lottieVisible = false
            return
        }
        if (lottieVisible) {
            lottieView.post { stopVisibleAnimation(lottieView) }
        }
    }

    /**
     * Shows notifications only when the manager reports its prompt shown and the island is either
     * not pinned or the expanded view is gone; with no service context nothing is shown. Otherwise
     * the lottieView animation is stopped.
     */
    suspend fun applyVisibility() {
        if (weatherManager?.isPromptShown() == true) {
            val service = MyAccesibilityService
            val context = service.serviceContext()
            if (context != null && (!NotchPreferences.isIslandPinned(
                    context
                ) || service.expandedViewVisibility() == View.GONE)
            ) {
                IslandAnimator.showNotifications()
            }
        } else {
            stopVisibleIfDetached()
        }
    }

    /**
     * Acts only when the content row exists and layoutMode equals View.GONE. It shows the row,
     * records VISIBLE in notchWidthSpec, hides the progress bar, and hides a visible call icon,
     * which launchVisibilityUpdate restores later.
     */
    fun showForecastView() {
        if (NotchLayoutHolder.contentRow != null && NotchLayoutHolder.layoutMode == View.GONE) {
            NotchLayoutHolder.contentRow?.visibility = View.VISIBLE
            NotchLayoutHolder.notchWidthSpec = View.VISIBLE
            NotchLayoutHolder.progressBar?.visibility = View.GONE
            if (NotchLayoutHolder.callIconVisibility == View.VISIBLE && NotchLayoutHolder.callIcon != null) {
                NotchLayoutHolder.callState = View.GONE
                NotchLayoutHolder.callIcon?.visibility = View.GONE
            }
        }
    }

    /**
     * Corrects drift. When the service is enabled and the flag says playing but the view has
     * stopped, playback restarts; when the service is disabled, a playing flag leads to a pause.
     */
    fun syncActiveAnimation() {
        val lottieView = NotchLayoutHolder.notifAnimation
        if (lottieView == null || !lottieView.isAttachedToWindow || lottieView.context == null) {
            lottieActive = false
            return
        }
        if (weatherManager?.isServiceEnabled() == true) {
            if (lottieActive && !lottieView.isAnimating) {
                lottieView.post { resumeActiveAnimation(lottieView) }
            }
        } else if (lottieActive) {
            lottieView.post { pauseActiveAnimation(lottieView) }
        }
    }

    fun resumeActiveAnimation(lottieView: LottieAnimationView) {
        try {
            lottieView.playAnimation()
            lottieActive = true
        } catch (_: Exception) {
        }
    }

    /**
     * Unlike syncActiveAnimation, this starts playback when the flag is false, instead of
     * restarting a stopped view whose flag is still true.
     */
    fun syncActiveAnimationIfNeeded() {
        val lottieView = NotchLayoutHolder.notifAnimation
        if (lottieView == null || !lottieView.isAttachedToWindow || lottieView.context == null) {
            lottieActive = false
            return
        }
        if (weatherManager?.isServiceEnabled() == true) {
            if (!lottieActive) {
                lottieView.post { resumeAnimationIfNeeded(lottieView) }
            }
        } else if (lottieActive) {
            lottieView.post { pauseAnimationIfNeeded(lottieView) }
        }
    }

    /**
     * Same scheme as syncActiveAnimation, but for lottieView and lottieVisible, gated on
     * isServiceReady(true). The field is re-read through !! after the null check because a mutable
     * property cannot be smart-cast.
     */
    fun syncVisibleAnimation() {
        if (lottieView == null || !lottieView!!.isAttachedToWindow || lottieView!!.context == null) {
            lottieVisible = false
            return
        }
        if (weatherManager?.isServiceReady(true) == true) {
            if (lottieVisible && !lottieView!!.isAnimating) {
                lottieView?.post { playVisibleAnimation() }
            }
        } else if (lottieVisible) {
            lottieView?.post { pauseVisibleAnimation() }
        }
    }


    /**
     * Starts lottieView when lottieVisible is false and the service is ready, or pauses it when
     * the service is not ready; a detached view only clears the flag.
     */
    fun syncVisibleAnimationIfNeeded() {
        if (lottieView == null || !lottieView!!.isAttachedToWindow || lottieView!!.context == null) {
            lottieVisible = false
            return
        }
        if (weatherManager?.isServiceReady(true) == true) {
            if (!lottieVisible) {
                lottieView?.post { playVisibleAnimationIfNeeded() }
            }
        } else if (lottieVisible) {
            lottieView?.post { pauseVisibleAnimationIfNeeded() }
        }
    }

    fun playVisibleAnimationIfNeeded() {
        try {
            lottieView?.playAnimation()
            lottieVisible = true
        } catch (_: Exception) {
        }
    }

    fun pauseVisibleAnimationIfNeeded() {
        lottieView?.pauseAnimation()
        lottieVisible = false
    }


    /**
     * showHourlyLayout, hideHourlyLayout and showDetailLayout each set the progress bar and
     * notification container together; refreshWeatherInfo uses showDetailLayout for stale data.
     */
    fun showHourlyLayout() {
        NotchLayoutHolder.progressBar?.visibility = View.VISIBLE
        NotchLayoutHolder.notifContainer?.visibility = View.GONE
    }

    fun hideHourlyLayout() {
        NotchLayoutHolder.progressBar?.visibility = View.GONE
        NotchLayoutHolder.notifContainer?.visibility = View.GONE
    }


    fun showDetailLayout() {
        NotchLayoutHolder.progressBar?.visibility = View.GONE
        NotchLayoutHolder.notifContainer?.visibility = View.VISIBLE
    }
}
