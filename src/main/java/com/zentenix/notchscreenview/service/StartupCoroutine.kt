/*
 * Brings the notch island up when the accessibility service starts. It hides and clears the shared
 * layout holders, inflates the big and small floating layouts, sizes and attaches the notch
 * windows, and binds the small island views into static slots on the service and controllers. It
 * then starts weather, live score, watchers and broadcast receivers. run switches to
 * Dispatchers.IO for blocking checks and returns to its caller's dispatcher for view work.
 * runSmallViews must follow both the inflation and the window attach, since it reads the inflated
 * small layout and sizes it with the computed notch size. The companion's handlers serve touches,
 * clicks and the remote config callback.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.airbnb.lottie.RenderMode
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.customviews.CustomRadiusCardView
import com.zentenix.notchscreenviex.customviews.GradientBorderAnimation
import com.zentenix.notchscreenviex.customviews.RoundedClipLayout
import app.adapters.AppAdapter
import app.adapters.QuickSettingsAdapter
import app.notch2.AppItemClickCallback
import app.notch2.QuickSettingsManager
import app.notch2.ToolStateCallback
import com.zentenix.notchscreenviex.db.CallDatabase
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.serviceutils.WelcomeViewManager
import app.notch2.NotchSizes
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.google.android.gms.security.ProviderInstaller
import com.intuit.sdp.R as SdpR
import app.notch2.AlarmSync
import app.notch2.BatteryNotchController
import app.notch2.BackgroundIslandManager
import app.notch2.CallOverlayController
import app.notch2.CallSessionManager
import app.notch2.OverlayController2
import app.notch2.ConfigStore
import app.notch2.FlagStore
import app.notch2.IslandMonitor
import app.notch2.NotchController
import app.notch2.LiveScoreController
import app.notch2.MediaArtUpdater
import app.notch2.NotchLayout
import app.notch2.NotchLayoutHelper
import app.notch2.NotchLayoutHolder
import app.notch2.NotchManager
import app.notch2.NotchStateStore
import island.SettingsRepo
import app.notch2.VibrationHelper
import app.notch2.askAiTask
import app.notch2.PanelVisibilityController
import com.zentenix.notchscreenviex.utils.FlexibleRelativeLayout
import app.notch2.WeatherIslandManager
import app.recorder.AppPreferences
import app.island.weather.WeatherIslandBinder
import app.livescore.ui.ScoreCardBinder
import com.zentenix.notchscreenviex.BootWorker
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import app.notch2.IslandAnimator
import app.notch2.IslandPrefs
import watcher.ServiceWatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.serviceStartupTask
import com.zentenix.notchscreenviex.service.serviceStatusCoroutine

/**
 * Holds only the service reference. The companion's handlers keep no state and take the service as
 * a parameter where they need it.
 */
internal class StartupCoroutine(private val service: MyAccesibilityService) {

    /**
     * After each withContext(Dispatchers.IO) hop, execution resumes on the caller's dispatcher, so
     * the view calls between hops run there. Everything up to the main view's touch listener
     * shares one try, so a throw anywhere in it, including inside runSmallViews, skips the rest of
     * that block. Each later feature step has its own try and fails on its own without stopping
     * the others.
     */
    internal suspend fun run() {
        try {
            // serviceInfo is read here, before the hop to the IO thread, and handed to
            // serviceStartupTask as a value.
            val info = service.serviceInfo
            // The quick panel's saved quick settings, favourite apps and contacts live in the app's preferences.
            QuickSettingsManager.preferences = IslandPrefs.sp()
            // run suspends until serviceStartupTask returns, so the window manager, audio and
            // layout setup below never begin before it finishes.
            withContext(Dispatchers.IO) { service.serviceStartupTask(info) }

            // The cast is to a nullable WindowManager, so a null from getSystemService is stored
            // as null instead of failing the cast.
            MyAccesibilityService.holder.setWindowManager(service.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)
            // as? cannot throw; a missing or differently typed service reaches setAudioManager as
            // null.
            CallOverlayController.setAudioManager(
                service.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            )
            // With no audio manager the default state is -2. That lies outside the AudioManager
            // ringer modes 0 (silent), 1 (vibrate) and 2 (normal), so it stays distinct from any
            // real mode.
            CallOverlayController.setDefaultState(
                CallOverlayController.getAudioManager()?.ringerMode ?: -2
            )
            // Read under the key ConfigFoldingStatus from AppPreferences, with false when the key
            // is absent.
            val configuredFoldable = AppPreferences.getBoolean(
                service.applicationContext,
                "ConfigFoldingStatus",
                false
            )
            // Without a stored value, a hinge angle sensor marks the device as foldable
            val foldedDefault = if (!configuredFoldable) {
                val sensorManager = service.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                // TYPE_HINGE_ANGLE exists from API 30, so the version check comes first and
                // short-circuits on older releases. API 29 gives false without querying the
                // sensor; API 31 with a hinge sensor gives true; API 31 without one gives false.
                Build.VERSION.SDK_INT >= 30 &&
                    sensorManager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE) != null
            } else {
                // A stored true wins without any sensor query. A stored false falls through to the
                // sensor check, so the preference can force foldable on but never off.
                configuredFoldable
            }
            val baseConfig = NotchManager.defaultConfig
            // The folded flag is baked into this config. The same config object is used both to
            // size the notch below and by attachNotchWindows, so both work from one set of values.
            val config = baseConfig.createConfig(service, foldedDefault)
            // calculateNotchSize runs on the IO dispatcher and returns a pair destructured into
            // width and height. runSmallViews assigns both to the main view's layout params and
            // uses height alone for the square side views.
            val (width, height) = withContext(Dispatchers.IO) { service.calculateNotchSize(config) }

            // The holder's layout references are cleared before anything is rebuilt, so no view
            // from an earlier start is reused once the layouts are inflated again.
            val notchLayoutHolder = NotchLayoutHolder
            notchLayoutHolder.setNotchSideLayout(null)
            notchLayoutHolder.setNotchRelativeLayout(null)
            notchLayoutHolder.setNotchHolder(null)
            notchLayoutHolder.setNotchLayoutZ(null)
            notchLayoutHolder.setNotchRoot(null)
            notchLayoutHolder.setBottomMargin(null)
            notchLayoutHolder.setTouchArea(null)
            notchLayoutHolder.setNotchBarLayout(null)
            notchLayoutHolder.setFaceUnlockLayout(null)
            notchLayoutHolder.setNotchWrapper(null)
            notchLayoutHolder.setNotchRow(null)
            notchLayoutHolder.setExpandedRoot(null)
            notchLayoutHolder.setNotchHeightLayout(null)
            notchLayoutHolder.setNotchBackground(null)
            notchLayoutHolder.setStateLayout(null)
            notchLayoutHolder.setExtraLayout(null)
            notchLayoutHolder.setSecondaryLayout(null)
            notchLayoutHolder.setExpandedLayout(null)
            notchLayoutHolder.setScreenRecordingHolder(null)
            notchLayoutHolder.setNotifFlexLayout(null)
            notchLayoutHolder.setNotchExpandedLayout(null)
            notchLayoutHolder.setFlexibleLayout(null)
            notchLayoutHolder.setSmallCallBackground(null)
            notchLayoutHolder.setNotchHeaderLayout(null)
            notchLayoutHolder.setNotchFooterLayout(null)
            notchLayoutHolder.setNotchContentLayout(null)
            notchLayoutHolder.setNotchOverlayLayout(null)
            notchLayoutHolder.setNotchShadowLayout(null)
            // The weather island's default visibility is set to VISIBLE before its views are
            // hidden further down.
            WeatherIslandManager.defaultVisibility = View.VISIBLE

            // The numbers are View visibility constants: 8 is View.GONE and 0 is View.VISIBLE.
            // Each small island state listed here starts hidden, while the two notification
            // counters start visible.
            val holderH = MyAccesibilityService.holder
            holderH.setSmallMusicVisibility(8)
            holderH.setSmallAlarmVisibility(8)
            holderH.setSmallStopWatchVisibility(8)
            holderH.setSmallTimerVisibility(8)
            holderH.setSmallScreenRecordVisibility(8)
            holderH.setSmallVoiceVisibility(8)
            holderH.setSmallTorchVisibility(8)
            holderH.setSmallMapVisibility(8)
            holderH.setSmallCricVisibility(8)
            holderH.setSmallNotifVisibility(8)
            holderH.setScreenLockVisibility(8)
            holderH.setSmallLockVisibility(8)
            holderH.setBack2SmallRoundNotifVisibility(8)
            holderH.setBack3SmallRoundMusicVisibility(8)
            holderH.setNotifNumberCollapsedVisibility(0)
            holderH.setLargeImageVisibility(8)
            holderH.setDpLayoutVisibility(8)
            holderH.setArrowBadgeVisibility(8)
            holderH.setSmallCameraVisibility(8)
            holderH.setSmallMicVisibility(8)
            holderH.setNotifNumber2RoundVisibility(0)
            holderH.setSmallDownloadVisibility(8)
            // Stored on BatteryNotchController as the same GONE value used by the numeric calls
            // around it.
            BatteryNotchController.hiddenVisibility = View.GONE

            // The notch containers are set to 8 (GONE) as well. The calls interleaved among them
            // also reset or cancel the welcome view, the island Lottie animation, alarm sync, the
            // overlay watcher, the weather island and the configured feature, so this sequence
            // leaves the notch fully hidden before it is rebuilt.
            notchLayoutHolder.setNotchSideLayoutVisibility(8)
            notchLayoutHolder.setUnlockIconVisibility(8)
            notchLayoutHolder.setNotchRelativeLayoutVisibility(8)
            notchLayoutHolder.setSecondaryIconVisibility(8)
            notchLayoutHolder.setNotchHolderVisibility(8)
            notchLayoutHolder.setNotchLayoutZVisibility(8)
            WelcomeViewManager.resetWelcome()
            IslandAnimator.stopLottieAnimation()
            notchLayoutHolder.setNotchRootVisibility(8)
            notchLayoutHolder.setBottomMarginVisibility(8)
            notchLayoutHolder.setTouchAreaVisibility(8)
            notchLayoutHolder.setNotchStripVisibility(8)
            notchLayoutHolder.setNotchBarLayoutVisibility(8)
            notchLayoutHolder.setNotchFrameVisibility(8)
            notchLayoutHolder.setFaceUnlockLayoutVisibility(8)
            notchLayoutHolder.setNotchWrapperVisibility(8)
            notchLayoutHolder.setNotchEdgeVisibility(8)
            notchLayoutHolder.setExpandedHeaderVisibility(8)
            notchLayoutHolder.setNotchRowVisibility(8)
            notchLayoutHolder.setExpandedRootVisibility(8)
            notchLayoutHolder.setNotchHeightLayoutVisibility(8)
            notchLayoutHolder.setNotchHeaderLayoutVisibility(8)
            notchLayoutHolder.setNotchFooterLayoutVisibility(8)
            notchLayoutHolder.setNotchContentLayoutVisibility(8)
            notchLayoutHolder.setNotchOverlayLayoutVisibility(8)
            notchLayoutHolder.setNotchShadowLayoutVisibility(8)
            AlarmSync.reset()
            OverlayController2.cancelWatcher()
            notchLayoutHolder.setNotchBackgroundVisibility(8)
            notchLayoutHolder.setStateLayoutVisibility(8)
            notchLayoutHolder.setExtraLayoutVisibility(8)
            notchLayoutHolder.setSecondaryLayoutVisibility(8)
            notchLayoutHolder.setExpandedLayoutVisibility(8)
            notchLayoutHolder.setScreenRecordingHolderVisibility(8)
            notchLayoutHolder.setNotifFlexLayoutVisibility(8)
            notchLayoutHolder.setNotchExpandedLayoutVisibility(8)
            notchLayoutHolder.setFlexibleLayoutVisibility(8)
            WeatherIslandManager.hideIslandViews()
            notchLayoutHolder.setNotchDividerVisibility(8)
            notchLayoutHolder.setTouchAreaIconVisibility(8)
            // rootLayout may still hold the weather view from an earlier start, because
            // runSmallViews rebinds it only later; ?. skips this call when it is null.
            WeatherIslandManager.rootLayout?.visibility = View.GONE
            notchLayoutHolder.setSmallCallBackgroundVisibility(8)
            ConfigStore.hideFeature()
            try {
                // Inflating through a ContextThemeWrapper gives the views Theme_ZenteNix, which
                // the service context does not supply itself. Inflating with a null parent creates
                // no layout params for each layout's root until it is attached. If inflation
                // throws, the catch leaves whatever the holder already held, and the findViewById
                // calls on a missing view yield null.
                val ctx = ContextThemeWrapper(service, R.style.Theme_ZenteNix)
                MyAccesibilityService.holder.setBigView(LayoutInflater.from(ctx).inflate(R.layout.layout_floating_big, null))
                MyAccesibilityService.holder.setSmallView(LayoutInflater.from(ctx).inflate(R.layout.layout_floating_small, null))
            } catch (ignored: Exception) { }

            // Views left from a previous start are removed from the container first. A failure is
            // only printed and does not stop startup.
            try { MyAccesibilityService.holder.getContainer()?.removeAllViews() } catch (e7: Exception) { e7.printStackTrace() }
            MyAccesibilityService.holder.setBigContainer(null)
            val bigView = MyAccesibilityService.holder.getBigView()
            // ?. makes the big container null when the big view is missing, rather than a stale
            // container from before.
            MyAccesibilityService.holder.setBigContainer(bigView?.findViewById(R.id.containerBig))
            // The island's rounded background, which the island's resize animations size.
            MyAccesibilityService.clipLayout = bigView?.findViewById(R.id.clipLayout)
            // The big view's touches go to touchDown, which consumes only ACTION_DOWN and
            // ACTION_OUTSIDE events.
            MyAccesibilityService.holder.getBigView()?.setOnTouchListener { v, ev -> touchDown(v, ev) }
            // Called before loadSettings and before runSmallViews reads border, color and rotation
            // values from NotchPreferences.
            NotchPreferences.ensurePrefsLoaded(service.applicationContext)
            NotchController.loadSettings()
            // Counter starts at 15 and is handed to the attach step on the IO thread
            var retriesLeft = 15
            withContext(Dispatchers.IO) {
                // The lambda is the retry check handed to attachNotchWindows. Post-decrement
                // compares the old value, so it answers true for the first 15 calls (15 down to 1)
                // and false from the 16th call on, with the counter then going negative.
                service.attachNotchWindows(config, width, height) { retriesLeft-- > 0 }
            }
            // Must come after the inflation above and after the attach, because it looks up every
            // small view inside getSmallView() and sizes the main view with this width and height.
            runSmallViews(width, height)

            try {
                // Android delivers CONFIGURATION_CHANGED only to receivers registered at runtime,
                // like this one.
                val filter = IntentFilter()
                filter.addAction("android.intent.action.CONFIGURATION_CHANGED")
                // The overload with an export flag exists from API 33; older releases take the
                // two-argument form. The same split is repeated for every registration below.
                if (Build.VERSION.SDK_INT >= 33) {
                    service.registerReceiver(service.configChangeReceiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    service.registerReceiver(service.configChangeReceiver, filter)
                }
            } catch (ignored: Exception) { }
            // Alpha is reset to fully opaque in every case. The collapsed layout is shown, with
            // both its view visibility and the holder's flag set to 0 (VISIBLE), and the monitor
            // is restarted only when isNotchVisible(true) reports the notch as visible.
            MyAccesibilityService.holder.getCollapsedLayout()?.alpha = 1.0f
            if (NotchLayout.isNotchVisible(true)) {
                MyAccesibilityService.holder.getCollapsedLayout()?.visibility = View.VISIBLE
                MyAccesibilityService.holder.setCollapsedLayoutVisibility(0)
                IslandMonitor.restart()
            }
            try {
                // The monitor's enabled flag comes from serviceStatusCoroutine on the IO
                // dispatcher. animState is then reset to 0 and the monitor restarted, so it runs
                // with the fresh flag. A failure here is caught locally, so theming and the
                // adapters below still run.
                IslandMonitor.enabled = withContext(Dispatchers.IO) { service.serviceStatusCoroutine() }
                NotchController.animState = 0
                IslandMonitor.restart()
            } catch (ignored: Exception) { }

            // A second themed context, built like the one used for inflation. The theme, border,
            // view loading and binding, AI task and both adapters share it.
            val themedContext = ContextThemeWrapper(service, R.style.Theme_ZenteNix)
            SettingsRepo.applyTheme(themedContext)
            IslandPrefs.applyNotchBorder(themedContext)
            // loadViews runs before bindViews on the same context, so the binding step sees the
            // views just loaded.
            SettingsRepo.loadViews(themedContext)
            SettingsRepo.bindViews(themedContext)
            askAiTask(themedContext)
            // The quick panel's quick settings (each toggle reported by ToolStateCallback) and favourite apps.
            MyAccesibilityService.holder.quickSettingsAdapter = QuickSettingsAdapter(themedContext, QuickSettingsManager.quickSettings, ToolStateCallback(service.applicationContext))
            MyAccesibilityService.holder.appAdapter = AppAdapter(themedContext, AppItemClickCallback(service.applicationContext))
            // Only the quick settings adapter is attached to the recycler, which ?. skips when it
            // is null; the app adapter is just stored on the holder.
            NotchLayoutHolder.notchRecycler?.adapter = MyAccesibilityService.holder.quickSettingsAdapter

            // Each click forwards the service to a companion handler. The handler logs the press
            // and then calls back into the service on the main dispatcher.
            MyAccesibilityService.holder.getSecondView()?.setOnClickListener { onNotifPress(service, it) }
            MyAccesibilityService.holder.getThirdView()?.setOnClickListener { onMusicPress(service, it) }
            MyAccesibilityService.holder.getSmallAlarmLayout()?.setOnClickListener { onAlarmPress(service, it) }
            // A tap on the score strip opens the big score panel, which closes after the pop-up duration.
            MyAccesibilityService.holder.getSmallCricLayout()?.setOnClickListener { PanelVisibilityController.restoreLayout(NotchLayoutHolder.StandByLayout); CallSessionManager.startNotchTimer() }
            val mainView = MyAccesibilityService.holder.getMainView()
            if (mainView != null) {
                // The context is read once, when the listener is set, so every later touch passes
                // this captured context to onNotchTouch even if the holder's context changes
                // afterwards.
                val context = MyAccesibilityService.holder.getContext()
                mainView.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean =
                        service.onNotchTouch(context, v, event)
                })
            }
        } catch (ignored: Exception) { }

        try {
            // The call monitor flag comes from serviceInfoCoroutine on the IO dispatcher. If that
            // throws, setMonitorEnabled is never called and its previous value is untouched.
            CallOverlayController.setMonitorEnabled(withContext(Dispatchers.IO) { serviceInfoCoroutine(service) })
        } catch (ignored: Exception) { }

        try {
            // The feature flag mirrors whether the notification listener is enabled, checked on
            // the IO dispatcher.
            AppPreferences.setFeatureEnabled(withContext(Dispatchers.IO) { NetworkUtils.isNotificationListenerEnabled(service.applicationContext) })
        } catch (ignored: Exception) { }

        try {
            // Work scheduling is isolated in its own try so that a failure to enqueue does not
            // block the steps that follow.
            BootWorker.enqueueWork(service.applicationContext)
        } catch (ignored: Exception) { }

        try {
            // The charging refresh runs only when the small charging popup preference, read
            // through the holder's context, is on.
            if (NotchPreferences.isSmallChargingConnectPopup(MyAccesibilityService.holder.getContext())) {
                BatteryNotchController.refreshNotch(service.applicationContext, true)
            }
        } catch (ignored: Exception) { }

        try {
            if (NotchPreferences.isWeatherInNotch(service)) {
                // ProviderInstaller installs or updates the security provider from Google Play
                // services before any weather request is made. It throws when Play services cannot
                // provide it; the catch then skips the whole weather setup.
                ProviderInstaller.installIfNeeded(service)
                WeatherIslandManager.ensureWeatherManager()
                // ensureWeatherManager runs first. Each later call uses ?. or let, so a null
                // manager skips the UI reset and both observers without failing, and fetchWeather
                // still runs.
                WeatherIslandManager.weatherManager?.resetUi()
                WeatherIslandManager.weatherManager?.let { WeatherIslandBinder.observeStyle(service, it) }
                WeatherIslandManager.weatherManager?.let { WeatherIslandBinder.startObserving(service, it) }
                WeatherIslandManager.fetchWeather(service.applicationContext)
            }
        } catch (ignored: Exception) { }

        // runInit is passed as the callback of the remote config preload. The block just below
        // binds the live score straight away, so with the score enabled it is bound here and again
        // in runInit.
        RemoteUtils.preloadRemoteConfig(service.applicationContext, { runInit(service) })

        try {
            if (NotchPreferences.isCricScoreInNotch(service.applicationContext)) {
                // getOrCreateModel may return null; then the refresh and bind are skipped, but
                // fetchScores still runs.
                val liveScoreBinder = LiveScoreController.getOrCreateModel()
                if (liveScoreBinder != null) {
                    liveScoreBinder.refresh(service.applicationContext)
                    // The updated flag is cleared just before bind is called with the freshly
                    // refreshed model.
                    ScoreCardBinder.setUpdated(false)
                    ScoreCardBinder.bind(liveScoreBinder, service.applicationContext)
                }
                LiveScoreController.fetchScores(service.applicationContext)
            }
        } catch (ignored: Exception) { }

        try {
            // A new ServiceWatcher replaces the service's field on every run and is started at
            // once. The media art loop starts only when that succeeded, because they share one
            // try.
            service.serviceWatcher = ServiceWatcher(service.applicationContext)
            service.serviceWatcher?.start()
            MediaArtUpdater.startUpdateLoop()
        } catch (ignored: Exception) { }

        try {
            val filter = IntentFilter()
            // Screen on and off broadcasts reach only receivers registered at runtime, so
            // screenStateReceiver is registered here together with USER_PRESENT.
            filter.addAction("android.intent.action.SCREEN_ON")
            filter.addAction("android.intent.action.SCREEN_OFF")
            filter.addAction("android.intent.action.USER_PRESENT")
            if (Build.VERSION.SDK_INT >= 33) {
                service.registerReceiver(service.screenStateReceiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                service.registerReceiver(service.screenStateReceiver, filter)
            }
        } catch (ignored: Exception) { }

        try {
            val filter = IntentFilter()
            // One receiver covers Bluetooth connection, bonding and adapter state, power and
            // battery, ringer and volume changes. BATTERY_CHANGED is sticky, so registering for it
            // delivers the current battery state right away.
            filter.addAction("android.bluetooth.device.action.ACL_CONNECTED")
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED")
            filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED")
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED")
            filter.addAction("android.intent.action.ACTION_POWER_CONNECTED")
            filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED")
            filter.addAction("android.intent.action.BATTERY_LOW")
            filter.addAction("android.intent.action.BATTERY_CHANGED")
            filter.addAction("android.media.RINGER_MODE_CHANGED")
            filter.addAction("android.media.VOLUME_CHANGED_ACTION")
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= 33) {
                service.registerReceiver(service.systemEventsReceiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                service.registerReceiver(service.systemEventsReceiver, filter)
            }
            // PACKAGE_ADDED and PACKAGE_REPLACED carry a package: data URI, so their filter needs
            // the package scheme. A filter with a scheme would stop matching the scheme-less
            // actions above, so the same receiver is registered a second time with this filter.
            val packageFilter = IntentFilter()
            packageFilter.addAction("android.intent.action.PACKAGE_REPLACED")
            packageFilter.addAction("android.intent.action.PACKAGE_ADDED")
            packageFilter.addDataScheme("package")
            if (sdkInt >= 33) {
                service.registerReceiver(service.systemEventsReceiver, packageFilter, Context.RECEIVER_EXPORTED)
            } else {
                service.registerReceiver(service.systemEventsReceiver, packageFilter)
            }
        } catch (ignored: Exception) { }

        try {
            // Camera and audio callbacks are registered only when both managers exist. If either
            // is null, nothing is registered and no error is raised.
            val cameraManager = IslandPrefs.getCameraManager()
            val audioManager = CallOverlayController.getAudioManager()
            if (cameraManager != null && audioManager != null) {
                OverlayController2.registerCallbacks(cameraManager, audioManager)
            }
        } catch (ignored: Exception) { }

        try {
            // The main-looper handler runs refreshAfterStartup on the main thread about 3000 ms
            // after this point, even when an earlier try block swallowed an exception.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ service.refreshAfterStartup() }, 3000L)
        } catch (ignored: Exception) { }
    }

    // Binds the views of the small floating layout and sizes the notch views
    private suspend fun runSmallViews(width: Int, height: Int) {
        // Every lookup goes through getSmallView(), so if the small layout failed to inflate, each
        // setter receives null rather than throwing.
        MyAccesibilityService.holder.setSmallTimerLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallTimerLayout))
        MyAccesibilityService.holder.setSmallTimerText(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.small_timer_text))
        // The timer and stopwatch layouts are the island views their clock watchers (NotificationHelper) show.
        MyAccesibilityService.badgeView = MyAccesibilityService.holder.getSmallTimerLayout()
        MyAccesibilityService.holder.setSmallScreenRecordLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallScreenRecordLayout))
        // These alias assignments read the holder getter right after the matching setter; moved
        // above that setter, they would capture the previous view or null.
        MyAccesibilityService.infoView = MyAccesibilityService.holder.getSmallScreenRecordLayout()
        MyAccesibilityService.holder.setScreenRecordingDot(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.screenRecordingDot))
        MyAccesibilityService.holder.setRecordProgress(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.recordCircularProgress))
        MyAccesibilityService.holder.setSmallTextCount(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.small_textCount))
        MyAccesibilityService.holder.setCollapsedLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.layoutCollapsed))
        MyAccesibilityService.holder.setBackParentSmall(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.backParentSmall))
        MyAccesibilityService.holder.setBack2SmallRoundNotif(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.back2SmallRoundNotif))
        MyAccesibilityService.holder.setBack3SmallRoundMusic(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.back3SmallRoundMusic))
        MyAccesibilityService.holder.setCollapsedIv(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.collapsed_iv))
        MyAccesibilityService.holder.setGradientBorder(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.viewGradientBorder))
        MyAccesibilityService.holder.setLeftSmallIconMusic(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgLeftSmallIconMusic))
        MyAccesibilityService.holder.setLeftSmallIconMusic(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgLeftSmallIconMusic))
        MyAccesibilityService.holder.setCardLeftSmallIconMusic(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.cardLeftSmallIconParentMusic))
        MyAccesibilityService.holder.setRelLeftSmallIconMusic(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relLeftSmallIconParentMusic))
        MyAccesibilityService.holder.setMusic3RoundSmall(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgMusic3RoundSmall))
        MyAccesibilityService.holder.setSmallMusicLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallMusicLayout))
        MyAccesibilityService.holder.setSmallTorchLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallTorchLayout))
        MyAccesibilityService.holder.setLottieSmallMusic(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.lottieSmallMusic))
        // The music views the island shows: the collapsed music view and the round music notch.
        MyAccesibilityService.panelView = MyAccesibilityService.holder.getSmallLayout()
        MyAccesibilityService.mainView = MyAccesibilityService.holder.getThirdView()
        MyAccesibilityService.holder.setMicIndicator(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.img_MicIndicator))
        MyAccesibilityService.holder.setCameraIndicator(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.img_CameraIndicator))
        MyAccesibilityService.holder.setSmallCameraDotLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallCameraDotLayout))
        MyAccesibilityService.holder.setSmallMicDotLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallMicDotLayout))
        // The camera and mic dots are the island views the privacy indicator (OverlayController2) shows.
        MyAccesibilityService.callView = MyAccesibilityService.holder.getSmallCameraDotLayout()
        MyAccesibilityService.sideView = MyAccesibilityService.holder.getSmallMicDotLayout()
        MyAccesibilityService.holder.setSmallNotifLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallNotifLayout))
        MyAccesibilityService.holder.setLeftSmallIconNotif(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgLeftSmallIconNotif))
        MyAccesibilityService.holder.setRelLeftSmallIconNotif(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relLeftSmallIconParentNotif))
        MyAccesibilityService.holder.setCardLeftSmallIconNotif(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.cardLeftSmallIconParentNotif))
        MyAccesibilityService.holder.setNotifNumberCollapsed(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.txtNumberNotifCollaps))
        MyAccesibilityService.holder.setLargeImage(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgLargeImage))
        MyAccesibilityService.holder.setCardRightSmallIconNotif(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.cardRightSmallIconParentNotif))
        MyAccesibilityService.holder.setRelRightSmallIconNotif(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relRightSmallIconParentNotif))
        MyAccesibilityService.holder.setDpNotif2Round(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgDpNotif2Round))
        MyAccesibilityService.holder.setDpLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgDpLayout))
        MyAccesibilityService.holder.setNotifNumber2Round(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.txtNumberNotif2Round))
        MyAccesibilityService.holder.setDirectionImage(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgDirection))
        MyAccesibilityService.holder.setMapTitle(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.txtMapTittle))
        MyAccesibilityService.holder.setSmallMapLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.reSmallMapLayout))
        MyAccesibilityService.holder.setScreenLockImage(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgScreenLock))
        MyAccesibilityService.holder.setLottieLockUnlock(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.lottieLockUnlock))
        MyAccesibilityService.holder.setStopwatchIcon(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.ivStopwatchIcon))
        MyAccesibilityService.holder.setAlarmIcon(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.ivAlarmIcon))
        MyAccesibilityService.holder.setTimerIcon(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.ivTimerIcon))
        MyAccesibilityService.holder.setTorchIcon(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgTorchCollapsIcon))
        MyAccesibilityService.holder.setFlashStatus(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.txtFlashStatus))
        MyAccesibilityService.holder.setArrowBadge(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgArrowBadge))
        MyAccesibilityService.holder.setSmallAlarmLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallAlarmLayout))
        MyAccesibilityService.holder.setAlarmTime(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.alarm_time))
        // footView is the alarm layout, the same view whose click run routes to onAlarmPress.
        MyAccesibilityService.footView = MyAccesibilityService.holder.getSmallAlarmLayout()
        MyAccesibilityService.holder.setSmallStopWatchLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallStopWatchLayout))
        MyAccesibilityService.holder.setSmallSwText(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.small_sw_text))
        // stopWatchLabel is assigned from stopWatchText only after the stopwatch text view has
        // been bound just above.
        MyAccesibilityService.stopWatchLabel = MyAccesibilityService.stopWatchText
        MyAccesibilityService.dataView = MyAccesibilityService.holder.getSmallStopWatchLayout()
        // wi is a local alias for the WeatherIslandManager object. run hides its rootLayout and
        // fetches weather into the views written below.
        val wi = WeatherIslandManager
        // The charging views are stored directly on BatteryNotchController rather than on the
        // holder.
        BatteryNotchController.batteryLayout = MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallChargingAnimLayout)
        // The small charging animation is the island view the charging start shows and its reset hides.
        BackgroundIslandManager.rootLayout = BatteryNotchController.batteryLayout
        BatteryNotchController.notchLayout = MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.laySmallChargingParent)
        BatteryNotchController.chargingAnimation = MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.batteryNotchBackground)
        BatteryNotchController.boltIcon = MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.amongUsImage)
        BatteryNotchController.fillAnimation = MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.batteryNotchCharacter)
        BatteryNotchController.percentText = MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.txtSmallChargingNotchPercent)
        BatteryNotchController.partnerView = MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.batteryNotchEndPadding)
        wi.rootLayout = MyAccesibilityService.holder.getSmallView()?.findViewById<RelativeLayout>(R.id.relSmallWeathersLayout)
        wi.lottieView = MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.smallWeatherLottie)
        wi.squareImage = MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgSmallCurrentWeather)
        wi.secondaryLayout = MyAccesibilityService.holder.getSmallView()?.findViewById<RelativeLayout>(R.id.relWeatherSmallInnerContent)
        wi.titleView = MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.txtSmallWeatherTemperature)
        MyAccesibilityService.holder.setSmallVoiceLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallVoiceRecordLayout))
        MyAccesibilityService.holder.setVoiceSmallTime(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.vr_text_smallTime))
        MyAccesibilityService.holder.setVoiceWave(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.vrSmallWaveView))
        MyAccesibilityService.holder.setVoiceWaveLottie(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.vrSmallWaveLottie))
        // The voice recorder's island view and its time, as VoiceRecordingDetector shows them.
        MyAccesibilityService.chipView = MyAccesibilityService.holder.getSmallVoiceLayout()
        MyAccesibilityService.tvRecordTitle = MyAccesibilityService.voiceSmallTime
        MyAccesibilityService.holder.setSmallCricLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallCricscoreLayout))
        MyAccesibilityService.holder.setCricRuns(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.txtSmallCriscoreRuns))
        MyAccesibilityService.holder.setCricOvers(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.txtSmallCriscoreOvers))
        // The score strip is the island view LiveScoreController shows, with the two texts ScoreCardBinder writes.
        MyAccesibilityService.noticeView = MyAccesibilityService.holder.getSmallCricLayout() as FlexibleRelativeLayout?
        MyAccesibilityService.scoreHeadlineText = MyAccesibilityService.cricRuns
        MyAccesibilityService.scoreSublineText = MyAccesibilityService.cricOvers
        MyAccesibilityService.holder.setSmallDownloadLayout(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relSmallDownloadLayout))
        MyAccesibilityService.holder.setSmallProgress(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.small_progressView))
        MyAccesibilityService.holder.setAppIconSmall(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.imgAppIconSmall))
        MyAccesibilityService.holder.setLeftSmallDownloadIcon(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.cardLeftSmallDownloadIcon))
        MyAccesibilityService.holder.setRelLeftSmallDownload(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relLeftSmallDownloadIcon))
        MyAccesibilityService.holder.setRelRightSmallProgress(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.relRightSmallProgress))
        MyAccesibilityService.holder.setCardRightSmallDownload(MyAccesibilityService.holder.getSmallView()?.findViewById(R.id.cardRightSmallDownload))
        // The notch pill is the view the width animations size, the container they show and hide,
        // and the root that landscape with the island off there hides.
        MyAccesibilityService.notchView = MyAccesibilityService.holder.getMainView()
        // as? leaves notchContainer null when the main view is not a RoundedClipLayout, while
        // notchView and notchRootView hold the same view uncast.
        MyAccesibilityService.notchContainer = MyAccesibilityService.holder.getMainView() as? RoundedClipLayout
        MyAccesibilityService.notchRootView = MyAccesibilityService.holder.getMainView()
        // The side icons NotchLayoutHelper sizes to the notch height: the notification's avatar,
        // the music, second notification and download icons, and the images in them.
        MyAccesibilityService.avatarContainer = MyAccesibilityService.iconContainer
        MyAccesibilityService.avatarCard = MyAccesibilityService.cardLeftSmallIconNotif
        MyAccesibilityService.firstIconContainer = MyAccesibilityService.relLeftSmallIconMusic
        MyAccesibilityService.firstIconView = MyAccesibilityService.cardLeftSmallIconMusic
        MyAccesibilityService.secondIconContainer = MyAccesibilityService.relRightSmallIconNotif
        MyAccesibilityService.secondIconView = MyAccesibilityService.cardRightSmallIconNotif
        MyAccesibilityService.thirdIconContainer = MyAccesibilityService.relLeftSmallDownload
        MyAccesibilityService.thirdIconView = MyAccesibilityService.leftSmallDownloadIcon
        MyAccesibilityService.fourthIconContainer = MyAccesibilityService.relRightSmallProgress
        MyAccesibilityService.fourthIconView = MyAccesibilityService.cardRightSmallDownload
        MyAccesibilityService.mainImage = MyAccesibilityService.notifIcon
        MyAccesibilityService.secondImage = MyAccesibilityService.musicIcon
        MyAccesibilityService.thirdImage = MyAccesibilityService.largeImage
        // The download / upload island view, its progress ring and app icon, as SettingsStore fills them.
        MyAccesibilityService.alertView = MyAccesibilityService.holder.getSmallDownloadLayout()
        MyAccesibilityService.spinnerView = MyAccesibilityService.smallProgress
        MyAccesibilityService.shareIcon = MyAccesibilityService.appIconSmall
        // Hardware rendering is requested for the small weather, weather and music Lottie views;
        // ?. skips any that are missing.
        wi.lottieView?.setRenderMode(RenderMode.HARDWARE)
        MyAccesibilityService.holder.getWeatherLottie()?.setRenderMode(RenderMode.HARDWARE)
        MyAccesibilityService.holder.getMusicLottie()?.setRenderMode(RenderMode.HARDWARE)

        // The list can hold nulls for views that were not found, and is handed to SettingsRepo as
        // it is.
        val hiddenViewList = listOf(
            MyAccesibilityService.holder.getAppIcon(), MyAccesibilityService.holder.getSmallLayout(),
            MyAccesibilityService.holder.getSmallNotifLayout(), MyAccesibilityService.holder.getSmallAlarmLayout(),
            MyAccesibilityService.holder.getSmallStopWatchLayout(), MyAccesibilityService.holder.getSmallTimerLayout(),
            MyAccesibilityService.holder.getSmallScreenRecordLayout(), MyAccesibilityService.holder.getSmallVoiceLayout(),
            MyAccesibilityService.holder.getSmallTorchLayout(), BatteryNotchController.batteryLayout,
            wi.rootLayout, MyAccesibilityService.holder.getSecondView(),
            MyAccesibilityService.holder.getThirdView(), MyAccesibilityService.holder.getSmallCameraDotLayout(),
            MyAccesibilityService.holder.getSmallMicDotLayout(), MyAccesibilityService.holder.getSmallCricLayout(),
            MyAccesibilityService.holder.getSmallDownloadLayout()
        )
        SettingsRepo.setHiddenViews(hiddenViewList)
        // The notch frame starts GONE. Its touches call touchRelease, which clears the persisted
        // touch state and passes the event on.
        MyAccesibilityService.holder.getNotchFrame()?.setVisibility(View.GONE)
        MyAccesibilityService.holder.getNotchFrame()?.setOnTouchListener { v, ev -> touchRelease(v, ev) }
        MyAccesibilityService.holder.getGradientBorder()?.let {
            // Border style 1 selects the multi-color setting, and any other value selects the
            // single-color one. parse turns the setting into color strings, each given to
            // Color.parseColor, which throws IllegalArgumentException on an unknown string and so
            // ends the rest of run's first block.
            val colorStrings = if (NotchPreferences.getBorderAnimationStyle(service.getApplicationContext()) == 1) {
                GradientBorderAnimation.parse(
                    AppSettings.getBorderAnimationMultiColor(service.getApplicationContext())
                )
            } else {
                GradientBorderAnimation.parse(
                    AppSettings.getBorderAnimationSingleColor(service.getApplicationContext())
                )
            }
            val colorArr = ArrayList<Int>()
            for (color in colorStrings) {
                colorArr.add(Color.parseColor(color))
            }
            // gradientColors receives an IntArray in the same order as the parsed strings.
            it.gradientColors = colorArr.toIntArray()
        }

        // The width preference is read as a percent of 9sdp, plus a 1sdp floor, scaled by 0.65
        // when folded. With a preference of 50, 9sdp at 27 px and 1sdp at 3 px, that is
        // 50/100×27+3 = 16.5 px, or 10.725 px folded; a preference of 0 still leaves 3 px.
        MyAccesibilityService.holder.getGradientBorder()?.borderWidth = (
            (NotchPreferences.getBorderAnimationWidth(service.getApplicationContext()).toFloat() / 100.0f * service.getResources().getDimensionPixelSize(SdpR.dimen._9sdp).toFloat() + service.getResources().getDimensionPixelSize(SdpR.dimen._1sdp).toFloat()) * (if (NotchManager.isFolded()) 0.65f else 1.0f)
        )
        // The animation speed is the stored integer converted to a float, unscaled.
        MyAccesibilityService.holder.getGradientBorder()?.speed = NotchPreferences.getBorderAnimationSpeed(service.getApplicationContext()).toFloat()
        // The database is created only once; later runs reuse the existing instance.
        if (CallOverlayController.callDatabase == null) {
            CallOverlayController.callDatabase = CallDatabase.getDatabase(service.getApplicationContext())
        }
        if (CallOverlayController.callRouter == null) {
            // The router is taken from the database's callDao only while still null. If the
            // database is null, ?. keeps the router null, and the next start tries again.
            CallOverlayController.callRouter = CallOverlayController.callDatabase?.callDao
        }
        FlagStore.setActive(false)
        // The main view takes the full notch size, for example 300×90 px for a width of 300 and a
        // height of 90.
        val smallViewParam = MyAccesibilityService.holder.getMainView()?.layoutParams
        smallViewParam?.width = width
        smallViewParam?.height = height
        MyAccesibilityService.holder.getMainView()?.layoutParams = smallViewParam
        // The side views become squares of the notch height, 90×90 px in that example. One
        // LayoutParams instance is assigned to both the second and third view, so the two share
        // it.
        val smallView = MyAccesibilityService.holder.getSecondView()?.layoutParams
        smallView?.width = height
        smallView?.height = height
        MyAccesibilityService.holder.getSecondView()?.layoutParams = smallView
        MyAccesibilityService.holder.getThirdView()?.layoutParams = smallView
        // refreshLayout receives the notch height. The holder's context is preferred, with the
        // application context as fallback, the same fallback the scheduling calls below use.
        NotchLayoutHelper.refreshLayout(MyAccesibilityService.holder.getContext() ?: service.applicationContext, height)
        NotchLayoutHelper.updateCardRadius(service.getApplicationContext())
        CustomRadiusCardView.refresh(service.getApplicationContext())
        // With card radius enabled, aligning the left views is scheduled (it needs both side
        // containers). Otherwise a layout swap is scheduled instead.
        if (NotchPreferences.isRotationEnabled(MyAccesibilityService.holder.getContext())) {
            NotchLayoutHelper.scheduleLeftAlign(MyAccesibilityService.holder.getContext() ?: service.applicationContext)
        } else {
            NotchLayoutHelper.scheduleSwapLayouts(MyAccesibilityService.holder.getContext() ?: service.applicationContext)
        }
        // The rotation flag here comes from NotchStateStore, a different source from the
        // NotchPreferences check just above.
        NotchLayout.setRotation(NotchStateStore.isRotationEnabled(service.getApplicationContext()))
        // Called last, after the sizes, radius and alignment have all been applied.
        NotchLayout.showOverlay(service.getApplicationContext(), true)
    }

    /**
     * Stateless handlers. The click handlers launch their service callbacks in a fresh
     * Dispatchers.Main scope.
     */
    companion object {

        // Runs once the remote config has been preloaded
        private fun runInit(service: MyAccesibilityService) {
            // Repeats the live-score binding from run. Instead of fetching scores, it then
            // notifies the service, and any failure is swallowed.
            try {
                if (NotchPreferences.isCricScoreInNotch(service.getApplicationContext())) {
                    val liveScoreBinder = LiveScoreController.getOrCreateModel()
                    if (liveScoreBinder != null) {
                        liveScoreBinder.refresh(service.getApplicationContext())
                        ScoreCardBinder.setUpdated(false)
                        ScoreCardBinder.bind(liveScoreBinder, service.getApplicationContext())
                    }
                    // A new scope on Dispatchers.Main has no parent job, so onLiveScoreReady runs
                    // on the main thread whichever thread invoked runInit, and no caller's
                    // cancellation reaches it.
                    CoroutineScope(Dispatchers.Main).launch(
                        block = { service.onLiveScoreReady() }
                    )
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Persists true and consumes the event on ACTION_DOWN, or on ACTION_OUTSIDE, which arrives
         * for touches outside the window when the window asks for it. Any other action returns
         * false and is left to other handlers.
         */
        private fun touchDown(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_OUTSIDE) {
                NotchStateStore.persistState(true)
                return true
            }
            return false
        }

        /**
         * Persists false for every event, including moves, and returns false so the event
         * continues to other handlers.
         */
        private fun touchRelease(v: View, event: MotionEvent): Boolean {
            NotchStateStore.persistState(false)
            return false
        }

        /**
         * The notification state is marked active before the service callback is launched, so
         * onNotifPressed already sees it set.
         */
        private fun onNotifPress(service: MyAccesibilityService, v: View?) {
            MyAppIsland.log(MyAccesibilityService.holder.getContext(), "Notch", "SecondNotch_Notif_Press")
            NotchStateStore.setNotifActive(true)
            CoroutineScope(Dispatchers.Main).launch(block = { service.onNotifPressed() })
        }

        /**
         * Logs the music press, then runs the service's music handler on the main dispatcher.
         */
        private fun onMusicPress(service: MyAccesibilityService, v: View?) {
            MyAppIsland.log(MyAccesibilityService.holder.getContext(), "Notch", "SecondNotch_Music_Press")
            CoroutineScope(Dispatchers.Main).launch(block = { service.onMusicPressed() })
        }

        /**
         * Vibrates and logs synchronously on the calling thread before the service's alarm handler
         * is launched on the main dispatcher.
         */
        private fun onAlarmPress(service: MyAccesibilityService, v: View?) {
            VibrationHelper.vibrate(MyAccesibilityService.holder.getContext())
            MyAppIsland.log(MyAccesibilityService.holder.getContext(), "Notch", "AlarmPress")
            CoroutineScope(Dispatchers.Main).launch(block = { service.onAlarmPressed() })
        }

    }


}
