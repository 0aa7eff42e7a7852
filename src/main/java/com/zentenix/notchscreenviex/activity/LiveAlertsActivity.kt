/*
 * Settings screen where the user turns notch "live alert" features on and off. Switch images are
 * lazily bound and painted on or off from stored flags. Most click handlers then follow one
 * pattern: read the flag, write its negation, log an analytics event and repaint the icon. The
 * voice-recorder switch also depends on the record-audio permission, so onResume re-syncs it and
 * PermissionCallback finishes turning it on after a grant. onCreate also pads for system bars,
 * picks an ad path, and scrolls to and pulses a row when the launching intent names one of the
 * companion highlight keys.
 */
package com.zentenix.notchscreenviex.activity

import androidx.core.content.ContextCompat
import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.facebook.ads.NativeAdLayout
import androidx.core.graphics.Insets
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.nativead.NativeBannerHelper
import app.notch2.IslandAnimator
import app.notch2.QuickToggleHelper
import app.recorder.AnimationTracker
import app.recorder.ContactCallback
import app.recorder.PermissionHelper

/**
 * Every view property uses a lazy findViewById, so the lookup runs once on first access and is
 * then cached; no property may be touched before setContentView in onCreate.
 */
class LiveAlertsActivity : BaseActivity() {
    val backButton : LinearLayout by lazy { findViewById(R.id.backButton) }
     val alarmSwitch : ImageView by lazy { findViewById(R.id.imgAlarmSwitch) }
     val stopwatchSwitch : ImageView by lazy { findViewById(R.id.imgStopwatchSwitch) }
     val timerSwitch : ImageView by lazy { findViewById(R.id.imgTimerSwitch) }
     val downloadSwitch : ImageView  by lazy { findViewById(R.id.imgSwitchDownload) }
     val chargingPopupSwitch : ImageView by lazy { findViewById(R.id.imgSwitchChargingPopup) }
     val batteryLowSwitch : ImageView  by lazy { findViewById(R.id.imgBatteryLowSwitch) }
     val torchSwitch : ImageView by lazy { findViewById(R.id.imgTorchLightSwitch) }
     val silentSwitch : ImageView by lazy { findViewById(R.id.imgSilentSwitch) }
     val vibrateSwitch : ImageView by lazy { findViewById(R.id.imgVibrateSwitch) }
     val ringSwitch : ImageView  by lazy { findViewById(R.id.imgRingSwitch) }
     val mapsNavSwitch : ImageView  by lazy { findViewById(R.id.imgMapsNavSwitch) }
     val screenRecorderSwitch : ImageView by lazy {findViewById(R.id.imgScreenRecorderSwitch)}
     val screenRecorderCountDownSwitch : ImageView by lazy {findViewById(R.id.imgScreenRecorderCountDownSwitch )}
     /**
      * Panel under the screen-recorder switch, expanded or collapsed by onScreenRecordClick
      * together with the countdown switch.
      */
     val screenRecordingSettingsLayout  : LinearLayout by lazy {findViewById(R.id.layoutScreenRecordingSettings)}

     val voiceRecorderSwitch : ImageView by lazy {findViewById(R.id.imgVoiceRecorder)}
     val dotIndicatorSwitch : ImageView by lazy {findViewById(R.id.imgSwitchDotIndicate)}
     val faceIdSwitch  : ImageView by lazy { findViewById(R.id.imgSwitchFaceId) }
     /**
      * The two tick images act like a radio pair: every code path that paints them sets one to
      * tick_blue and the other to untick_blue.
      */
     val faceStyle1Check  : ImageView by lazy {findViewById(R.id.check_faceStyle1) }
     val faceStyle2Check  : ImageView by lazy {findViewById(R.id.check_faceStyle2) }

     /**
      * Panel expanded when face unlock is turned on and collapsed when it is turned off, in
      * onFaceUnlockClick.
      */
     val faceUnlockSettingsLayout : LinearLayout by lazy {findViewById(R.id.layoutFaceUnlockSettings)}
     val faceStyle2Layout : LinearLayout by lazy {findViewById(R.id.face_layoutStyle2)}
     val faceStyle1Layout :LinearLayout by lazy {findViewById(R.id.face_layoutStyle1) }
     /**
      * Row containers that highlightView can scroll to and pulse, chosen by the intent extra in
      * onCreate.
      */
     val voiceRecorderLayout :LinearLayout by lazy { findViewById(R.id.layVoiceRecorderParent) }
     val mapNavigationLayout :LinearLayout by lazy {findViewById(R.id.layMapNavigationParent)}
     val downloadingLayout :LinearLayout by lazy { findViewById(R.id.layDownloadingParent)}


     val faceUnlockLayout :LinearLayout by lazy { findViewById(R.id.layFaceUnlockParent)}
     val dotIndicatorLayout :LinearLayout by lazy {findViewById(R.id.layDotIndicatorParent)}
     /**
      * Scroll container that playHighlightAnimation scrolls inside and whose post() delays the
      * highlight until after layout.
      */
     val scrollView :NestedScrollView by lazy {findViewById(R.id.nestScrollView)}
    /**
     * Handed to PermissionHelper.request when the voice-recorder switch is tapped without the
     * permission.
     */
    val recordAudioPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)
    /**
     * These strings are compared with the "highlight_layout_name" intent extra in onCreate; the
     * getters let other screens put a matching value into that extra.
     */
    companion object {
        val voiceRecorderHighlight : String ="voice_recorder_highlight"
        val faceUnlockHighlight : String = "face_unlock_highlight"
        val dotIndicatorHighlight : String = "dot_indicator_highlight"
        val mapNavigationHighlight : String = "map_navigation_highlight"
        val downloadingHighlight : String = "downloading_highlight"

        fun getVoiceRecorderLayoutName(): String = voiceRecorderHighlight
        fun getFaceAnimationLayoutName(): String = faceUnlockHighlight
        fun getDotIndicatorLayoutName(): String = dotIndicatorHighlight
        fun getDownloadingNotchLayoutName(): String = downloadingHighlight
    }
    /**
     * Order matters: setContentView runs first so the lazy view lookups below can find their
     * views, then switches are painted, then listeners are attached, so no click can see an
     * unpainted state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_alerts)

        // Content now draws behind the status and navigation bars, which is why the insets
        // listener below is needed.
        enableEdgeToEdge()

        QuickToggleHelper.applyStatusBarTheme(this)

        // Pads the root view by the system-bar insets so controls are not hidden under the bars,
        // and returns the insets unchanged so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v:View, i: WindowInsetsCompat ->
            val t: Insets = i.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(t.left, t.top, t.right, t.bottom)
            i
        }
        backButton.setOnClickListener { onBackPressed() }
        backButton?.let { AnimationTracker.attachPressFeedback(it) }
        MainActivity.isRatingShown = true
        // Initialized with the application context, which outlives this activity; any failure is
        // swallowed so the screen still opens.
        try {
            MyAccesibilityService.serviceState.initialize(applicationContext)
        } catch (e: Exception) {
        }
        // Each block below paints one switch from its stored flag. The voice-recorder switch is
        // left out because onResume paints it after also checking the permission.
        if(NotchPreferences.isAlarmNotch(this)) {
            alarmSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            alarmSwitch!!.setImageResource(R.drawable.switch_off_new)
        }
        if(NotchPreferences.isStopwatchNotchEnabled(this)) {
            stopwatchSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            stopwatchSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if(NotchPreferences.isTimerNotch(this)) {
            timerSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            timerSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if(NotchPreferences.isChargingConnectPopup(this)) {
            chargingPopupSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            chargingPopupSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if(NotchPreferences.isLowBatteryEnabled(this)) {
            batteryLowSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            batteryLowSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if(NotchPreferences.isFlashlightEnabled(this)) {
            torchSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            torchSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if(NotchPreferences.isSilentAlertEnabled(this)) {
            silentSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            silentSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if(NotchPreferences.isVibrateAlertEnabled(this)) {
            vibrateSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            vibrateSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if(NotchPreferences.isRingAlertEnabled(this)) {
            ringSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            ringSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if(NotchPreferences.isMapNavigationEnabled(this)) {
            mapsNavSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            mapsNavSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if(NotchPreferences.isScreenRecorderEnabled(this)) {
            screenRecorderSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            screenRecorderSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if(NotchPreferences.isScreenRecorderCountdownEnabled(this)) {
            screenRecorderCountDownSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            screenRecorderCountDownSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if(NotchPreferences.isMicCameraIndicator(this)) {
            dotIndicatorSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            dotIndicatorSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if(NotchPreferences.isFaceUnlockInNotch(this)) {
            faceIdSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            faceIdSwitch!!.setImageResource(R.drawable.switch_off_new)
        }

        if (NotchPreferences.isDownloadNotchEnabled(this)) {
            downloadSwitch!!.setImageResource(R.drawable.switch_on_new)
        } else {
            downloadSwitch!!.setImageResource(R.drawable.switch_off_new)
        }


        // A true face-animation type ticks style 1; false ticks style 2.
        if (NotchPreferences.isFaceAnimationType(this)) {
            faceStyle1Check!!.setImageResource(R.drawable.tick_blue)
            faceStyle2Check!!.setImageResource(R.drawable.untick_blue)
        } else {
            faceStyle1Check!!.setImageResource(R.drawable.untick_blue)
            faceStyle2Check!!.setImageResource(R.drawable.tick_blue)
        }
        faceIdSwitch?.setOnClickListener { onFaceUnlockClick() }
        faceStyle1Layout?.setOnClickListener { onFaceStyle1Click() }
        faceStyle2Layout?.setOnClickListener { onFaceStyle2Click() }

        dotIndicatorSwitch?.setOnClickListener { onDotIndicatorClick() }
        voiceRecorderSwitch?.setOnClickListener { onVoiceRecorderClick() }
        alarmSwitch?.setOnClickListener { onAlarmClick() }
        stopwatchSwitch?.setOnClickListener { onStopwatchClick() }
        timerSwitch?.setOnClickListener { onTimerClick() }
        downloadSwitch?.setOnClickListener { onDownloadClick() }
        chargingPopupSwitch?.setOnClickListener {  onChargingClick() }
        batteryLowSwitch?.setOnClickListener { onLowBatteryClick() }
        torchSwitch?.setOnClickListener { onFlashlightClick() }
        silentSwitch?.setOnClickListener { onSilentClick() }
        vibrateSwitch?.setOnClickListener { onVibrateClick() }
        ringSwitch?.setOnClickListener { onRingClick() }
        mapsNavSwitch?.setOnClickListener { onMapsClick() }
        screenRecorderSwitch?.setOnClickListener { onScreenRecordClick() }
        screenRecorderCountDownSwitch?.setOnClickListener { onCountdownClick() }
        // Ad path: the country check wins first, then getStoreName() is compared with two literal
        // names. Any other value, including null or empty, which TextUtils.isEmpty catches before
        // equals, falls through to the image banner. All exceptions are swallowed so an ad failure
        // cannot stop the screen.
        try {
            if (MyAppIsland.isCountryAllowedWithTag(this)) {
                val relativeLayout = findViewById<RelativeLayout>(R.id.parentYandNative)
                val frameYandNative = findViewById<FrameLayout>(R.id.frameYandNative)
                NativeBannerHelper.showBanner(this, relativeLayout, frameYandNative, false)
            } else {
                if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName().equals("google")) {
                    val frameNativeSmall = findViewById<FrameLayout>(R.id.framSmall)
                    val rlBanner = findViewById<RelativeLayout>(R.id.rlBanner)
                    NativeAdHelper.showUnifiedBannerAd(this, frameNativeSmall, rlBanner, false)
                } else {
                    if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName().equals(
                            "fb"
                        )
                    ) {
                        val nativeBanner = findViewById<RelativeLayout>(R.id.relFasBanner)
                        val nativeContainerFb = findViewById<FrameLayout>(R.id.framefbattach)
                        val nativeBannerAdLayoutFb = findViewById<NativeAdLayout>(R.id.nativelayfbsLayout)
                        AdBannerHelper2.loadBannerAd(this, nativeBanner, nativeContainerFb, nativeBannerAdLayoutFb)
                    } else {
                        val rlBanner = findViewById<RelativeLayout>(R.id.rlBanner)
                        val bannerContainer = findViewById<FrameLayout>(R.id.framSmall)
                        AdBannerHelper2.showImageBanner(this, rlBanner, bannerContainer)


                    }
                }
            }
        } catch (e: Exception) {
        }

        // This banner runs outside the try above and for every branch, passing all three container
        // pairs to BannerAdManager.
        val linearLayout = findViewById<RelativeLayout>(R.id.cardBAnner)
        val admobbannerFrameLayout = findViewById<FrameLayout>(R.id.admobBanner)
        val frameLayout = findViewById<RelativeLayout>(R.id.cardFbanner)
        val bannerfbLayout = findViewById<FrameLayout>(R.id.bannerAdfbcontainer)
        val relativeAppLovinLayout = findViewById<RelativeLayout>(R.id.parentYandBanner)
        val frameLayoutAppLovin = findViewById<FrameLayout>(R.id.frameYandBanner)
        BannerAdManager.showBanner(
            this,
            linearLayout,
            admobbannerFrameLayout,
            frameLayout,
            bannerfbLayout,
            relativeAppLovinLayout,
            frameLayoutAppLovin,
            true
        )
        // A missing extra gives null, which matches no branch, so nothing is highlighted. For
        // example, an extra of "downloading_highlight" scrolls to and pulses downloadingLayout.
        try {
            val highlight = intent.getStringExtra("highlight_layout_name")
            when {
                highlight == voiceRecorderHighlight -> highlightView(voiceRecorderLayout)
                highlight == faceUnlockHighlight -> highlightView(faceUnlockLayout)
                highlight == dotIndicatorHighlight -> highlightView(dotIndicatorLayout)
                highlight == mapNavigationHighlight -> highlightView(mapNavigationLayout)
                highlight == downloadingHighlight -> highlightView(downloadingLayout)
            }
        } catch (_: Exception) {}
    }
    /**
     * Runs on every return to the screen, because the permission can be revoked in system settings
     * while the user is away. If the flag is set but the permission is missing, the flag is forced
     * back to false so the stored state and the icon agree.
     */
    override fun onResume() {
        super.onResume()
        if (NotchPreferences.isVoiceRecordingShown(this) && hasRecordAudioPermission()) {
            voiceRecorderSwitch.setImageResource(R.drawable.switch_on_new)
        } else {
            NotchPreferences.setShowVoiceRecording(this, false)
            voiceRecorderSwitch.setImageResource(R.drawable.switch_off_new)
        }
    }

    /**
     * On API levels below R this returns true without checking; on R and above it asks
     * ContextCompat whether RECORD_AUDIO is granted.
     */
    fun hasRecordAudioPermission(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ContextCompat.checkSelfPermission(this, arrayOf(
            Manifest.permission.RECORD_AUDIO)[0]) == PackageManager.PERMISSION_GRANTED else true

    /**
     * Posting to the scroll view defers the work until after the pending layout pass. Called from
     * onCreate before layout, view.top would still be 0 and the scroll would go nowhere.
     */
    fun highlightView(viewToHighlight: View) {
        scrollView.post { playHighlightAnimation(viewToHighlight)
        }
    }

    // Scrolls to the view, then pulses it twice
    private fun playHighlightAnimation(view: View) {
        // Scrolls so the row's top edge sits at the top of the viewport. view.top is measured from
        // the view's own parent.
        try {
             scrollView.smoothScrollTo(
                0,
                 (view.top)
            )
        } catch (_: Exception) {}
        try {
            // Each step lasts 500 ms and scales the row by 12 percent, from 1.0 to 1.12 and back.
            // Four steps after a 500 ms delay make the whole highlight last about 2.5 s.
            val zoomIn = ObjectAnimator.ofPropertyValuesHolder(view,
                 PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.12f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.12f)).apply {
                duration = 500
            }
            ObjectAnimator.ofPropertyValuesHolder(view,
                 PropertyValuesHolder.ofFloat(View.SCALE_X, 1.12f, 1.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.12f, 1.0f)).apply {
                duration = 500  }.let { zoomOut ->
                    AnimatorSet().apply { playSequentially(zoomIn,zoomOut,zoomIn.clone(),zoomOut.clone())
                    // The delay lets the smooth scroll get under way before the row starts to
                    // pulse.
                    startDelay = 500
                    start()
                }
            }
        } catch (_: Exception) {  }
    }

    /**
     * A nested, not inner, class, so it holds the activity explicitly through the constructor
     * argument. Only onSuccess changes state: it stores the voice-recorder flag as true and shows
     * the on icon. A permanent denial opens the settings dialog, and a plain denial or a pending
     * request leaves the switch off.
     */
    class PermissionCallback (private val activity: LiveAlertsActivity) : ContactCallback {
        override fun onDenied() {}
        override fun onPermanentlyDenied() { activity.showPermissionDialog() }
        override fun onRequested() {}
        override fun onSuccess() {
            NotchPreferences.setShowVoiceRecording(activity, true)
            activity.voiceRecorderSwitch.setImageResource(R.drawable.switch_on_new)
        }
    }

    /**
     * Builds the "go to settings" dialog from a custom layout. The view with id txtPositive is
     * labelled Cancel and only dismisses, while txtNegative is labelled Setting and opens the
     * app's details page. The window background is made transparent so the layout's own background
     * shape shows.
     */
    fun showPermissionDialog() {
        try {
            val dialogBuilder = AlertDialog.Builder(this@LiveAlertsActivity)
            val dialogView = layoutInflater.inflate(R.layout.dialog_setting_deny, null)
             dialogView?.findViewById<TextView>(R.id.txtTitle)?.text = "Permission Needed!"
             dialogView?.findViewById<TextView>(R.id.txtDesc)?.text =
                "Click on Setting > Permission > allow all Permission "

             val txtPositive = dialogView?.findViewById<TextView>(R.id.txtPositive)
             txtPositive?.text = "Cancel"

            val txtNegative = dialogView?.findViewById<TextView>(R.id.txtNegative)
            txtNegative?.text = "Setting"

            dialogBuilder.setView(dialogView)
            val alertDialog = dialogBuilder.create()
             alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

             txtPositive?.setOnClickListener {  alertDialog.dismiss() }
            txtNegative?.setOnClickListener {
                openAppSettings(alertDialog)
            }

            // Showing a dialog on an activity that is finishing throws a window-token error, so
            // the show is skipped then; any other exception is swallowed.
            if (!isFinishing) {
                alertDialog.show()
            }
        } catch (ignored: Exception) {}
    }

    /**
     * Always dismisses the dialog first. It opens the settings page only if record audio is still
     * not granted, since the user may have granted it in the meantime.
     */
    private fun openAppSettings(alertDialog: Dialog?) {
        alertDialog?.dismiss()
        if (!hasRecordAudioPermission()) {
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // Builds a "package:<this app's package>" URI with no fragment, which tells
                // ACTION_APPLICATION_DETAILS_SETTINGS which app's page to open.
                val uri = Uri.fromParts("package", this.packageName, null as String?)
                intent.data = uri
                startActivity(intent)
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Toggles face unlock by writing through AppSettings while reading through NotchPreferences.
     * Turning it on expands the style panel and turning it off collapses it. Both branches store
     * animation type true, and the tick pair is then repainted from whatever NotchPreferences
     * reports afterwards.
     */
    private fun onFaceUnlockClick() {
        val old = NotchPreferences.isFaceUnlockInNotch(this)
        AppSettings.setFaceUnlockInNotch(this, !old)
        MyAppIsland.logAnalyticsEvent(this, "LiveAlertScreen", if (!old) "FaceUnlock_On" else "FaceUnlock_Off")
        if (!old) {
            faceUnlockSettingsLayout?.let {  AnimationTracker.toggleExpansion(it, View.VISIBLE) }
             faceIdSwitch?.setImageResource(R.drawable.switch_on_new)
            AppSettings.setFaceAnimationType(this, true)
        } else {
            faceUnlockSettingsLayout?.let {  AnimationTracker.toggleExpansion(it, View.GONE) }
             faceIdSwitch?.setImageResource(R.drawable.switch_off_new)
            AppSettings.setFaceAnimationType(this, true)
        }
        if (NotchPreferences.isFaceAnimationType(this)) {
            faceStyle1Check?.setImageResource(R.drawable.tick_blue)
            faceStyle2Check?.setImageResource(R.drawable.untick_blue)
        } else {
            faceStyle1Check?.setImageResource(R.drawable.untick_blue)
            faceStyle2Check?.setImageResource(R.drawable.tick_blue)
        }
    }

    /**
     * Selects style 1 by storing animation type true and ticking the first option.
     * onFaceStyle2Click mirrors this with false.
     */
    private fun onFaceStyle1Click() {
        MyAppIsland.logAnalyticsEvent(this, "LiveAlertScreen", "FaceUnlock_Style1Button")
        AppSettings.setFaceAnimationType(this, true)
        faceStyle1Check?.setImageResource(R.drawable.tick_blue)
        faceStyle2Check?.setImageResource(R.drawable.untick_blue)
    }


    private fun onFaceStyle2Click() {
        MyAppIsland.logAnalyticsEvent(this, "LiveAlertScreen", "FaceUnlock_Style2Button")
        AppSettings.setFaceAnimationType(this, false)
        faceStyle1Check?.setImageResource(R.drawable.untick_blue)
        faceStyle2Check?.setImageResource(R.drawable.tick_blue)
    }
    /**
     * On enable it returns right after saving and repainting. On disable it also hides the island
     * through IslandAnimator, but only when the accessibility service state reports connected with
     * a non-null service; any exception there is ignored.
     */
    private fun onDotIndicatorClick() {
        val wasEnabled = NotchPreferences.isMicCameraIndicator(this)
        NotchPreferences.setMicCameraIndicator(this, !wasEnabled)
        MyAppIsland.logAnalyticsEvent(this,"LiveAlertScreen", if (!wasEnabled) "DotIndicator_On" else "DotIndicator_Off")
        dotIndicatorSwitch?.setImageResource(if (!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
        if (!wasEnabled) return else {
            try {
                val accessibilityState = MyAccesibilityService.serviceState
                if (accessibilityState.isConnected() && accessibilityState.service != null) {
                    val controller = IslandAnimator
                    controller.hideIslandView()
                    controller.hideViewIfHidden()
                }
            } catch (e: Exception) { }
        }
    }

    /**
     * Without the permission on R and above, it starts the request and returns with the flag
     * untouched, and PermissionCallback.onSuccess later turns the switch on. Otherwise it is a
     * plain toggle: for example, a stored false becomes true, the on icon shows and VoiceRecord_On
     * is logged.
     */
    private fun onVoiceRecorderClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !hasRecordAudioPermission()) {
            val permissionHelper = PermissionHelper()
            permissionHelper.request(this,true,recordAudioPermissions,activityResultRegistry,PermissionCallback(this))
            return
        }
        val wasShown = NotchPreferences.isVoiceRecordingShown(this)
        NotchPreferences.setShowVoiceRecording(this, !wasShown)
        voiceRecorderSwitch?.setImageResource(if (!wasShown) R.drawable.switch_on_new else R.drawable.switch_off_new)
        MyAppIsland.logAnalyticsEvent(this,"LiveAlertScreen",if (!wasShown) "VoiceRecord_On" else "VoiceRecord_Off")
    }

    /**
     * Standard toggle: for example, a stored true becomes false, Alarm_Off is logged and the off
     * icon is shown. The stopwatch, timer, charging, battery, silent, vibrate, ring and maps
     * handlers below follow the same steps with their own flag and event names.
     */
    private fun onAlarmClick() {
        val wasEnabled = NotchPreferences.isAlarmNotch(this)
        NotchPreferences.setAlarmNotch(this, !wasEnabled)
        MyAppIsland.logAnalyticsEvent(this,"LiveAlertScreen",if (!wasEnabled) "Alarm_On" else "Alarm_Off")
        alarmSwitch?.setImageResource(if (!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }

    private fun onStopwatchClick() {
        val wasEnabled = NotchPreferences.isStopwatchNotchEnabled(this)
        NotchPreferences.setStopwatchNotch(this, !wasEnabled)
        MyAppIsland.logAnalyticsEvent(this, "LiveAlertScreen",if (!wasEnabled) "Stopwatch_On" else "Stopwatch_Off")
        stopwatchSwitch?.setImageResource(if (!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }

    private fun onTimerClick() {
        val wasEnabled = NotchPreferences.isTimerNotch(this)
        NotchPreferences.setTimerNotch(this, !wasEnabled)
        MyAppIsland.logAnalyticsEvent(this, "LiveAlertScreen",if (!wasEnabled) "Timer_On" else "Timer_Off")
        timerSwitch?.setImageResource(if (!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }

    /**
     * Same toggle pattern; the analytics event names for this switch are AppActivity_On and
     * AppActivity_Off.
     */
    private fun onDownloadClick() {
        val wasEnabled = NotchPreferences.isDownloadNotchEnabled(this)
        NotchPreferences.setDownloadNotch(this, !wasEnabled)
        MyAppIsland.logAnalyticsEvent(this, "LiveAlertScreen",if (!wasEnabled) "AppActivity_On" else "AppActivity_Off")
        downloadSwitch?.setImageResource(if (!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }


    private fun onChargingClick() {
        val wasEnabled:Boolean = NotchPreferences.isChargingConnectPopup(this)
        NotchPreferences.setChargingConnectPopup(this,!wasEnabled)
        MyAppIsland.logAnalyticsEvent(this,"LiveAlertScreen",if(!wasEnabled) "Charging_On" else "Charging_Off")
        chargingPopupSwitch?.setImageResource(if(!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }
    private fun onLowBatteryClick() {
        val wasEnabled:Boolean = NotchPreferences.isLowBatteryEnabled(this)
        NotchPreferences.setLowBatteryEnabled(this,!wasEnabled)
        MyAppIsland.logAnalyticsEvent(this,"LiveAlertScreen",if(!wasEnabled) "LowBattery_On" else "LowBattery_Off")
        batteryLowSwitch?.setImageResource(if(!wasEnabled)R.drawable.switch_on_new else R.drawable.switch_off_new)
    }

    /**
     * Same toggle pattern, but it reads the flag through NotchPreferences and writes the negation
     * through AppSettings.
     */
    private fun onFlashlightClick() {
        val wasEnabled: Boolean = NotchPreferences.isFlashlightEnabled(this)
        AppSettings.setFlashlightEnabled(this, !wasEnabled)
        MyAppIsland.logAnalyticsEvent(this, "LiveAlertScreen", if (!wasEnabled) "Flashlight_On" else "Flashlight_Off")
        torchSwitch?.setImageResource(if (!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }

    private fun onSilentClick() {
        val wasEnabled: Boolean = NotchPreferences.isSilentAlertEnabled(this)
        NotchPreferences.setSilentAlertEnabled(this, !wasEnabled)
        MyAppIsland.logAnalyticsEvent(this, "LiveAlertScreen", if (!wasEnabled) "Silent_On" else "Silent_Off")
        silentSwitch?.setImageResource(if (!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
        )
    }

    private fun onVibrateClick() {
        val wasEnabled: Boolean = NotchPreferences.isVibrateAlertEnabled(this)
        NotchPreferences.setVibrateAlertEnabled(this, !wasEnabled)
        MyAppIsland.logAnalyticsEvent(this, "LiveAlertScreen", if (!wasEnabled) "Vibrate_On" else "Vibrate_Off")
        vibrateSwitch?.setImageResource(if (!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }
    private fun onRingClick() {
        val wasEnabled: Boolean = NotchPreferences.isRingAlertEnabled(this)
        NotchPreferences.setRingAlertEnabled(this, !wasEnabled)
        MyAppIsland.logAnalyticsEvent(this, "LiveAlertScreen", if (!wasEnabled) "Ring_On" else "Ring_Off")
        ringSwitch?.setImageResource(if (!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }
    private fun onMapsClick() {
        val wasEnabled: Boolean = NotchPreferences.isMapNavigationEnabled(this)
        NotchPreferences.setMapNavigationEnabled(this, !wasEnabled)
        MyAppIsland.logAnalyticsEvent(this,  "LiveAlertScreen", if (!wasEnabled) "Maps_On" else "Maps_Off")
        mapsNavSwitch?.setImageResource(if (!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }

    /**
     * Besides toggling, it ties the countdown to the recorder. Enabling expands the settings panel
     * and sets the countdown to on, both stored and shown. Disabling collapses the panel and sets
     * the countdown to off, so a fresh enable always starts with the countdown on.
     */
    private fun onScreenRecordClick() {
        val wasEnabled: Boolean = NotchPreferences.isScreenRecorderEnabled(this)
        NotchPreferences.setScreenRecorderEnabled(this, !wasEnabled)
        MyAppIsland.logAnalyticsEvent(
            this,
            "LiveAlertScreen",
            if (!wasEnabled) "ScreenRecord_On" else "ScreenRecord_Off"
        )
        screenRecorderSwitch?.setImageResource(if (!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
        if (!wasEnabled) {
            screenRecordingSettingsLayout.let { AnimationTracker.toggleExpansion(it, View.VISIBLE) }
            screenRecorderCountDownSwitch?.setImageResource(R.drawable.switch_on_new)
            NotchPreferences.setScreenRecorderCountdown(this, true)
        } else {
            screenRecordingSettingsLayout.let { AnimationTracker.toggleExpansion(it, View.GONE) }
            screenRecorderCountDownSwitch?.setImageResource(R.drawable.switch_off_new)
            NotchPreferences.setScreenRecorderCountdown(this, false)
        }
    }
    /**
     * Toggles only the countdown flag and its icon; unlike the other switches, it logs no
     * analytics event.
     */
    private fun onCountdownClick() {
        val wasEnabled: Boolean = NotchPreferences.isScreenRecorderCountdownEnabled(this)
        NotchPreferences.setScreenRecorderCountdown(this, !wasEnabled)
        screenRecorderCountDownSwitch?.setImageResource(if (!wasEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }
}
