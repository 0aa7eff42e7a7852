package com.zentenix.notchscreenviex.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import app.ads.ConnectionDialog
import app.dialogs.FeatureUnlockDialog
import app.dialogs.PremiumDialogManager
import app.notch2.LiveScoreController
import app.notch2.QuickToggleHelper
import app.notch2.RemoteStore
import app.notch2.SystemIslandDialog
import app.recorder.AppPreferences
import app.recorder.ContactCallback
import app.recorder.PermissionHelper
import app.recorder.RateAppDialog
import app.recorder.SystemSettingsHelper
import com.android.installreferrer.api.InstallReferrerClient
import com.google.android.material.navigation.NavigationView
import com.willy.ratingbar.BaseRatingBar
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.activity.MainActivityReviewPromptJob
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer
import discount.DiscountBarManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Home screen: the island's on/off switch (turning it on goes through the accessibility and
 * notification-access permission screen), the music, call and cricket switches, one row for each
 * settings screen, the drawer (help, FAQ, referral, testimonials, feedback, rating, sharing, links)
 * and the day's discount bar. It also hosts the accept-a-referral dialog (install referrer) and the
 * star review dialog.
 */
class MainActivity : BaseActivity() {

    /**
     * The flags live in the companion so other screens can set them without holding this
     * activity; they last for the life of the process.
     */
    companion object {
        /**
         * Set by the settings screens when they open; while it is set the review dialog is not
         * shown. The dialog sets it itself once it has been shown.
         */
        var isRatingShown = false

        /**
         * Set by the charging-animation screen when it opens and cleared there when a permission
         * is still missing; the review dialog waits while it is set.
         */
        var isAnimatorActive = false

        /** Set while a full-screen ad is on screen; the splash clears both. */
        var isInterstitialShowing = false
        var isAppOpenShowing = false

        /** Cleared by the wave theme screen when it comes back without every permission. */
        var permissionsGranted = false

        /** Set when the system-island dialog sends the user to the system settings. */
        private var settingsOpened = false

        fun setSettingsOpened(opened: Boolean) {
            settingsOpened = opened
        }

        /** The rate prompt: the store's review flow, or the app's own rate dialog when it shows nothing. */
        fun showReviewPrompt(activity: Activity) = RateAppDialog.showReviewPrompt(activity)
    }

    private val islandSwitch by lazy { findViewById<ImageView>(R.id.imgSwitchMain) }
    private val musicSwitch by lazy { findViewById<ImageView>(R.id.imgSwitchMusicMain) }
    private val callSwitch by lazy { findViewById<ImageView>(R.id.imgSwitchCallMain) }
    private val otherCallSwitch by lazy { findViewById<ImageView>(R.id.imgSwitchOtherCallMain) }
    private val cricScoreSwitch by lazy { findViewById<ImageView>(R.id.imgSwitchCricscoreMain) }
    private val drawer by lazy { findViewById<DrawerLayout>(R.id.drawer_layout) }
    private val navView by lazy { findViewById<NavigationView>(R.id.nav_view) }
    private val discountContainer by lazy { findViewById<ViewGroup>(R.id.linearDiscountContainer) }
    private val musicEntry by lazy { findViewById<View>(R.id.layoutMusic) }
    private val hideSystemEntry by lazy { findViewById<View>(R.id.laySwitchHideSystem) }
    private val blockedNotifAppsEntry by lazy { findViewById<View>(R.id.llNotif) }
    private val notchByAppColorEntry by lazy { findViewById<View>(R.id.layoutNotchByAppColor) }
    private val notchAutoKillEntry by lazy { findViewById<View>(R.id.llNotchKillAuto) }
    private val scrollView by lazy { findViewById<NestedScrollView>(R.id.nestScrollView) }

    /** The settings screens that no other screen opens: one entry each. */
    private val settingsEntries = listOf(
        R.id.llDisplay to DisplayActivity::class.java,
        R.id.layoutBorderAnimation to BorderAnimationActivity::class.java,
        R.id.llHideNotchApps to HideNotchAppActivity::class.java,
        R.id.llSystemAlerts to LiveAlertsActivity::class.java,
        R.id.layoutMultiAction to MultiActionActivity::class.java,
        R.id.llOtherNotchSettings to OtherNotchSettingsActivity::class.java,
        R.id.layoutCharging to SmallChargingNotchAnimActivity::class.java,
        R.id.llNotchWeather to WeatherActivity::class.java,
        R.id.layoutSurvey to SurveyActivity::class.java,
        R.id.llQuickAskAI to QuickSettingsActivity::class.java,
        R.id.llLiveCriScore to CricScoreActivity::class.java,
        R.id.llWhatsNeWButton to WhatsUseActivity::class.java,
    )

    /** The drawer's items that open a screen; rate, share and the two links are handled in onNavItem. */
    private val drawerEntries = mapOf(
        R.id.nav_charging to WaveThemeMore::class.java,
        // Without wantNext the language screen only saves the choice and comes back here.
        R.id.nav_lang to LanguageActivity::class.java,
        R.id.nav_info to DynamicInfoActivity::class.java,
        R.id.nav_faq to FAQActivity::class.java,
        R.id.nav_help to HelpActivity::class.java,
        R.id.nav_refer to ReferToGetPremiumActivity::class.java,
        R.id.nav_testimonial to TestimonialActivity::class.java,
        R.id.nav_feedback to FeedbackActivity::class.java,
        R.id.nav_discover_apps to DiscoverMoreAppsActivity::class.java,
    )

    private var reviewDialog: Dialog? = null
    private var referralDialog: Dialog? = null

    /** Set once the top rating has sent the user to the store; no review dialog follows then. */
    private var navReady = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            insets
        }

        islandSwitch.setOnClickListener { onIslandSwitchClick() }
        musicEntry.setOnClickListener { open(MusicActivity::class.java) }
        hideSystemEntry.setOnClickListener { open(DisablePopupsActivity::class.java) }
        blockedNotifAppsEntry.setOnClickListener { open(BlockedNotificationAppsActivity::class.java) }
        notchByAppColorEntry.setOnClickListener { open(NotchByAppColorActivity::class.java) }
        notchAutoKillEntry.setOnClickListener { open(NotchAutoKillActivity::class.java) }
        findViewById<View>(R.id.layoutExtendFreeTrial).setOnClickListener {
            PremiumDialogManager.showChooseTrialDialog(this, AppSettings.isAnyFeatureEnabled(this)) { refreshUi() }
        }
        for ((id, screen) in settingsEntries) findViewById<View>(id).setOnClickListener { open(screen) }
        musicSwitch.setOnClickListener { onMusicSwitchClick() }
        callSwitch.setOnClickListener { onCallSwitchClick() }
        otherCallSwitch.setOnClickListener {
            NotchPreferences.setVoipCallEnabled(this, !NotchPreferences.isVoipCallEnabled(this))
            refreshUi()
        }
        cricScoreSwitch.setOnClickListener { onCricScoreSwitchClick() }
        findViewById<View>(R.id.imgMenu).setOnClickListener { drawer.openDrawer(GravityCompat.START) }
        navView.setNavigationItemSelectedListener { item ->
            drawer.closeDrawer(GravityCompat.START)
            onNavItem(item.itemId)
            true
        }
        discountBarKey()?.let { DiscountBarManager.showDiscountBar(this, discountContainer, it) }

        lifecycleScope.launch {
            startupCoroutine(this@MainActivity)
            postStartCoroutine(this@MainActivity)
            // The system's own island would show next to this one, so the user is asked to
            // turn it off.
            if (fetchReviewCoroutine(this@MainActivity)) SystemIslandDialog.showDialog(this@MainActivity)
        }

        checkInstallReferrer()
        handleZoomExtra(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleZoomExtra(intent)
    }

    override fun onResume() {
        super.onResume()
        refreshUi()
        // Back from the system settings the dialog sent the user to: ask again while the
        // system island is still on.
        if (settingsOpened) {
            settingsOpened = false
            lifecycleScope.launch {
                if (fetchReviewCoroutine(this@MainActivity)) SystemIslandDialog.showDialog(this@MainActivity)
            }
        }
        showReviewDialogIfDue()
    }

    private fun open(screen: Class<*>) {
        startActivity(Intent(this, screen))
    }

    /**
     * The island switch shows on only while the island is enabled and its service is allowed to
     * run; the feature switches show their stored values.
     */
    fun refreshUi() {
        try {
            val on = AppPreferences.loadIslandEnabled(this) &&
                    SystemSettingsHelper.isNotchAccessibilityEnabled(this)
            showSwitch(islandSwitch, on)
            showSwitch(musicSwitch, AppPreferences.getBoolean(applicationContext, "isMusicEnabled", true))
            showSwitch(callSwitch, AppPreferences.loadCallEnabled(this))
            showSwitch(otherCallSwitch, NotchPreferences.isVoipCallEnabled(this))
            showSwitch(cricScoreSwitch, NotchPreferences.isCricScoreInNotch(this))
        } catch (_: Exception) {
        }
    }

    private fun showSwitch(switch: ImageView, on: Boolean) {
        switch.setImageResource(if (on) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }

    private fun onNavItem(id: Int) {
        val details = MyAppIsland.getAppInstance()?.getAppDetails()
        when (id) {
            R.id.nav_rate -> MainActivityReviewPromptJob()
            R.id.nav_share -> {
                val link = "https://play.google.com/store/apps/details?id=$packageName"
                val text = getString(R.string.share_app_text, getString(R.string.app_name), link)
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                startActivity(Intent.createChooser(send, getString(R.string.nav_share)))
            }
            // Both links come from remote config; without it the items do nothing.
            R.id.nav_privacy_policy -> MyAppIsland.openUrl(this, details?.privacy)
            R.id.nav_moreapps -> MyAppIsland.openUrlInBrowser(this, details?.moreappspage, true)
            else -> drawerEntries[id]?.let { open(it) }
        }
    }

    /**
     * Music in the island, as the music screen's switch sets it: with both permissions the tap
     * flips the stored value, else the permission screen opens.
     */
    private fun onMusicSwitchClick() {
        if (!SystemSettingsHelper.isNotchAccessibilityEnabled(this) || !NetworkUtils.isNotificationListenerEnabled(this)) {
            startActivity(Intent(this, PermissionActivity::class.java).putExtra("imfromact", "main"))
            return
        }
        val enabled = !AppPreferences.getBoolean(applicationContext, "isMusicEnabled", true)
        AppPreferences.saveBoolean(applicationContext, "isMusicEnabled", enabled)
        if (enabled) AppPreferences.setIslandEnabled(applicationContext, true)
        refreshUi()
    }

    /** Calls in the island need the phone state: turning on asks for it first. */
    private fun onCallSwitchClick() {
        if (AppPreferences.loadCallEnabled(this)) {
            AppPreferences.setCallEnabled(applicationContext, false)
            refreshUi()
            return
        }
        // A permission already granted reports success at once.
        PermissionHelper().request(this, true, arrayOf(Manifest.permission.READ_PHONE_STATE), activityResultRegistry, object : ContactCallback {
            override fun onSuccess() {
                AppPreferences.setCallEnabled(applicationContext, true)
                refreshUi()
            }
        })
    }

    /**
     * The live score in the island, gated as on the cricket screen: turning on needs a connection
     * and premium (or an unlocked or limited premium), else the premium screen opens.
     */
    private fun onCricScoreSwitchClick() {
        if (NotchPreferences.isCricScoreInNotch(this)) {
            NotchPreferences.setCricScoreInNotch(this, false)
        } else if (!NetworkUtils.isNetworkConnected(this)) {
            ConnectionDialog.showDialog(this)
            return
        } else {
            val (unlockThis, isAnyUnlocked) = NotchPreferences.getPremiumUnlockStatus(this)
            if (AppSettings.isAnyFeatureEnabled(this) || NotchPreferences.isLimitedPremiumActive(this) || unlockThis || isAnyUnlocked) {
                NotchPreferences.setCricScoreInNotch(this, true)
                if (unlockThis) FeatureUnlockDialog.showUnlockDialog(this)
            } else {
                startActivity(Intent(this, PremiumActivity::class.java))
            }
        }
        refreshUi()
        lifecycleScope.launch { LiveScoreController.runAutoStart(this@MainActivity, true) }
    }

    /**
     * The discount bar for a user without premium: the day's sale, else the welcome discount's
     * hour (started on the first visit), else Friday's scratch card or, once scratched, its story,
     * else the exclusive deal's hours, else Sunday's sale.
     */
    private fun discountBarKey(): String? {
        if (AppSettings.isAnyFeatureEnabled(this) || AppSettings.alwaysEnabled(this) || !NotchPreferences.canShowOffers(this)) return null
        if (NotchPreferences.consumeWelcomeDiscount(this)) NotchPreferences.startWelcomeDiscountTimer(this)
        val bars = DiscountBarManager
        return when {
            MyAppIsland.isValentineDay() -> bars.valentineDayKey
            MyAppIsland.isHoliDhuletiDay(this) -> bars.holiDhuletiKey
            MyAppIsland.isPatricksDay(this) -> bars.patricksDayKey
            MyAppIsland.isEidAlFitr() -> bars.eidAlFitrKey
            MyAppIsland.isChristmasDay() -> bars.christmasKey
            MyAppIsland.isNewYearDay() -> bars.newYearKey
            MyAppIsland.isMakarSankranti(this) -> bars.makarSankrantiKey
            MyAppIsland.isRepublicDay(this) -> bars.republicDayKey
            MyAppIsland.isLunarNewYear(this) -> bars.lunarNewYearKey
            MyAppIsland.isUsPresidentDay(this) -> bars.usPresidentKey
            NotchPreferences.isWelcomeDiscountActive(this) -> bars.welcomeKey
            MyAppIsland.isSuperFriday() -> if (NotchPreferences.isFridayScratchUsed(this)) bars.storyKey else bars.superFridayKey
            NotchPreferences.isExclusiveDiscountActive(this) -> bars.exclusiveKey
            MyAppIsland.isSuperSunday() -> bars.superSundayKey
            else -> null
        }
    }

    /**
     * Turning on needs the accessibility service and notification access; while either is
     * missing the permission screen opens and enables the island once both are granted.
     */
    private fun onIslandSwitchClick() {
        val granted = SystemSettingsHelper.isNotchAccessibilityEnabled(this) &&
                NetworkUtils.isNotificationListenerEnabled(this)
        if (AppPreferences.loadIslandEnabled(this) && granted) {
            AppPreferences.setIslandEnabled(applicationContext, false)
        } else if (granted) {
            AppPreferences.setIslandEnabled(applicationContext, true)
        } else {
            startActivity(Intent(this, PermissionActivity::class.java).putExtra("imfromact", "main"))
            return
        }
        refreshUi()
    }

    /** Opened by the what's-new list: scrolls to the hide-system-popups entry and pulses it, as the settings screens highlight. */
    private fun handleZoomExtra(intent: Intent?) {
        if (intent?.getBooleanExtra("zoomHideSystemNotif", false) != true) return
        intent.removeExtra("zoomHideSystemNotif")
        hideSystemEntry.post { scrollView?.playHighlightAnimation(hideSystemEntry) }
    }

    // ── Install referrer ─────────────────────────────────────────────

    /** Asked once per install; InstallReferrerListener marks it as done. */
    private fun checkInstallReferrer() {
        if (NotchPreferences.hasIncomingReferralMark(this)) return
        try {
            val client = InstallReferrerClient.newBuilder(this).build()
            client.startConnection(InstallReferrerListener(client, this))
        } catch (_: Exception) {
        }
    }

    /**
     * Offers to apply a friend's referral code. The positive button checks the code with the
     * referral server (own code rejected); after a rejection the negative button offers to try
     * again, after success it continues to the app.
     */
    fun showReferralDialog(code: String) {
        if (referralDialog?.isShowing == true) return
        val remoteStore = RemoteStore.current ?: return
        val dialog = Dialog(this, R.style.TransparentBottomSheetDialog)
        dialog.setContentView(R.layout.dialog_referrals)
        dialog.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }
        val image = dialog.findViewById<ImageView>(R.id.dialogImage)
        val heading = dialog.findViewById<TextView>(R.id.referralDialogTitle)
        val description = dialog.findViewById<TextView>(R.id.referralDialogText)
        val positive = dialog.findViewById<TextView>(R.id.dialogPositive)
        val negative = dialog.findViewById<TextView>(R.id.dialogNegative)
        val codeText = dialog.findViewById<TextView>(R.id.dialogReferralCode)
        val editText = dialog.findViewById<EditText>(R.id.dialogReferralCodeEditable)
        dialog.findViewById<ImageView>(R.id.closeDialog)?.setOnClickListener { dialog.cancel() }

        codeText.text = code
        editText.visibility = View.GONE
        val status = Ref.IntRef()
        val processing = Ref.BooleanRef()
        val savedCode = NotchPreferences.getReferralCode(this)

        fun onButton() {
            if (processing.element) return
            // Busy only while a code check is running; the other steps just switch the views.
            if (status.element == 0) processing.element = true
            lifecycleScope.launch {
                referralDialogCoroutine(
                    status, code, savedCode, dialog, remoteStore, this@MainActivity, processing,
                    image, heading, description, positive, negative, codeText, editText
                )
            }
        }
        // Status 0 (invitation): accept checks the code, decline closes. After a rejection
        // (status 2) the positive button reads "Cancel" and the negative one "Try again"; after
        // success (status 1) only the negative one is left, continuing to the app.
        positive.setOnClickListener { if (status.element == 0) onButton() else dialog.cancel() }
        negative.setOnClickListener { if (status.element == 0) dialog.cancel() else onButton() }

        lifecycleScope.launch {
            referralInviteUiCoroutine(image, heading, this@MainActivity, description, positive, negative, codeText, processing, status)
        }
        referralDialog = dialog
        try {
            if (!isFinishing) dialog.show()
        } catch (_: Exception) {
        }
    }

    // ── Review ───────────────────────────────────────────────────────

    fun setNavReady(ready: Boolean) {
        navReady = ready
    }

    fun getReviewDialog(): Dialog? = reviewDialog

    /** The store app first; the web page when no store app can open it. */
    fun openPlayStore(packageName: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (_: ActivityNotFoundException) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Shown at most once per process, never over an ad or a running permission flow, and only
     * while NotchPreferences says a review is due and none was completed.
     */
    fun showReviewDialogIfDue() {
        if (isRatingShown || navReady || isInterstitialShowing || isAppOpenShowing || isAnimatorActive) return
        val prefs = NotchPreferences(this).openPrefs("keyReviewManagement")
        if (!NotchPreferences.shouldShowReview() || prefs?.getBoolean("reviewIsComplete", false) == true) return
        isRatingShown = true
        try {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.rate_alert)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val isDark = MyAppIsland.getDarkThemeFlag() ?: SharedPrefer.isCurrentThemeDark(this)
            val starImage = dialog.findViewById<ImageView>(R.id.rateImg)
            val ratingText = dialog.findViewById<TextView>(R.id.text_rate)
            dialog.findViewById<BaseRatingBar>(R.id.starRate).setOnRatingChangeListener(
                RatingChangeListener(starImage, this, prefs, ratingText, this, isDark)
            )
            reviewDialog = dialog
            if (!isFinishing) dialog.show()
        } catch (_: Exception) {
        }
    }
}
