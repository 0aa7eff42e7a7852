/*
 * Shows a post-call summary sheet with the caller's name, number, duration and photo, quick
 * actions (call, WhatsApp, SMS, add or edit contact, settings), the stored call history and a
 * native ad slot. onCreate reads the intent extras, starts the entry animation, collects the call
 * list from the database flow into the adapter, loads the contact photo on a background dispatcher
 * and schedules the ad load. A static instance pointer, the AppOpenManager showing flag and the
 * CallOverlayController summary state are set on create and cleared on every exit path. Most
 * actions close the screen through onBackPressed, which runs the exit animation and then
 * finishScreen.
 */
package com.zentenix.notchscreenviex.service

import android.Manifest
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnPreDraw
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.notch2.CallOverlayController

import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.BaseActivity
import com.zentenix.notchscreenviex.activity.CallActivity
import com.zentenix.notchscreenviex.activity.ExploreNewActivity
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenviex.db.CallDatabase
import com.zentenix.notchscreenviex.helpers.AppOpenManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.helpers.NativeAdManager
import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings

import callhistory.CallHistoryAdapter

import app.adapters.SimCardAdapter
import app.nativead.NativeAdBanner
import app.recorder.ContactRepository
import app.recorder.ServiceChecker
import app.recorder.StringResolver
import app.recorder.SystemSettingsHelper

import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements CallHistoryAdapter.CallActionListener so that taps on history rows come back to this
 * activity as call or message requests.
 */
class CallEndSummaryScreen : AppCompatActivity(), CallHistoryAdapter.CallActionListener {

    // ── Listener re-wire ──────────────────────────────────────────────────────
    override fun onCallRequested(call: Call) {
        // Goes ahead only when phone state, phone numbers and contacts permissions are all
        // granted; otherwise the tap has no effect and no permission is requested.
        val ctx = this

        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_NUMBERS)
            == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS)
            == PackageManager.PERMISSION_GRANTED
        ) {

            val subManager =
                getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager

            val activeSims = subManager.activeSubscriptionInfoList

            // The SIM chooser opens only when more than one SIM is active and the default voice
            // subscription does not resolve to an active one. A null list, a single SIM or a
            // usable default all go straight to placeCall.
            if (activeSims != null && activeSims.size > 1) {
                val defaultSubId =
                    SubscriptionManager.getDefaultVoiceSubscriptionId()

                val defaultSim =
                    subManager.getActiveSubscriptionInfo(defaultSubId)

                if (defaultSim == null) {
                    showSimChooser(activeSims, call.c_number)
                    return
                }
            }

            // placeCall gets the whole active list (possibly null), and the screen then closes
            // through onBackPressed and its exit animation.
            ContactRepository.placeCall(ctx, call.c_number, activeSims)
            onBackPressed()
        }
    }

    /**
     * A message request from a history row goes to the WhatsApp flow, not to SMS.
     */
    override fun onMessageRequested(call: Call) {
        openWhatsAppWithNumber(this, call.c_number)
    }

    /**
     * Created in onCreate; the database collector reaches it with a safe call.
     */
    internal var adapter: CallHistoryAdapter? = null
    /**
     * Read once in onCreate and reused by the adapter, the ad loaders, applyTheme and the SIM
     * dialog.
     */
    private var isDarkTheme = false

    /**
     * These lazy view lookups resolve on first access, so none of them may be read before
     * setContentView in onCreate.
     */
    private val callButton by lazy { findViewById<LinearLayout>(R.id.call_info_callBtn) }
    private val wpButton by lazy { findViewById<LinearLayout>(R.id.call_info_wpBtn) }
    private val messageButton by lazy { findViewById<LinearLayout>(R.id.call_info_messageBtn) }
    private val settingButton by lazy { findViewById<LinearLayout>(R.id.call_info_settingBtn) }
    private val adLayout by lazy { findViewById<LinearLayout>(R.id.call_info_adLay) }

    val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerCallEnd) }
    val loadingLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_loading) }

    private val editAddLayout by lazy { findViewById<LinearLayout>(R.id.call_info_ed_add) }

    private val infoCard by lazy { findViewById<CardView>(R.id.cardInfoCall) }
    private val callHistoryCard by lazy { findViewById<CardView>(R.id.layout_call_history) }
    private val callText by lazy { findViewById<TextView>(R.id.txt1Call) }
    private val messageText by lazy { findViewById<TextView>(R.id.txt1Message) }
    private val smsText by lazy { findViewById<TextView>(R.id.txt1Sms) }
    private val addEditText by lazy { findViewById<TextView>(R.id.txt_AddEdit) }
    private val settingText by lazy { findViewById<TextView>(R.id.txt1Setting) }
    private val callHistoryText by lazy { findViewById<TextView>(R.id.txt1CallHistory) }

    // ── Ad cards ──────────────────────────────────────────────────────────────
    private val googleNativeCard by lazy { findViewById<CardView>(R.id.cardGoogleNativeBack) }
    /**
     * The three ad cards are only recoloured in applyTheme.
     */
    private val yandexNativeCard by lazy { findViewById<CardView>(R.id.cardYandNativeBack) }
    private val facebookNativeCard by lazy { findViewById<CardView>(R.id.cardFasNativeBack) }

    // ── Animation layouts ─────────────────────────────────────────────────────
    internal val outsideLayout by lazy { findViewById<View>(R.id.layout_outside) }
    internal val contentLayout by lazy { findViewById<LinearLayout>(R.id.content_container) }

    // ── Card animations ───────────────────────────────────────────────────────
    internal fun showCallCard() {
        try {
            infoCard.post {
                animateCardIn()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Runs two animations together: a spring that pulls translationY from 150 to 0 (stiffness 200,
     * damping ratio 0.75, so it overshoots a little before settling) and a linear alpha fade from
     * 0 to 1 over 400 ms.
     */
    fun animateCardIn() {
        try {
            infoCard.visibility = View.VISIBLE
            infoCard.translationY = 150f
            infoCard.alpha = 0f

            val spring = SpringAnimation(
                infoCard, DynamicAnimation.TRANSLATION_Y, 0f
            )
            spring.spring.setStiffness(200f)
            spring.spring.setDampingRatio(0.75f)
            spring.start()

            infoCard.animate()
                .alpha(1f)
                .setDuration(400)
                .setInterpolator(LinearInterpolator())
                .start()

        } catch (_: Exception) {
        }
    }

    /**
     * Intent extra keys and factory methods that callers use to open this screen.
     */
    companion object {
        const val EXTRA_CALLER_NAME = "caller_name"
        const val EXTRA_CALLER_NUMBER = "caller_number"
        const val EXTRA_CALL_DURATION = "call_duration"
        const val EXTRA_CALL_DURATION_STR = "call_duration_str"

        /**
         * Static pointer to the showing screen. It is set in onCreate and cleared in
         * onBackPressed, onDestroy and onUserLeaveHint, so getInstance returns null once the
         * screen is closing or gone.
         */
        private var instance: CallEndSummaryScreen? = null

        fun getInstance(): CallEndSummaryScreen? = instance

        /**
         * Stores the duration as a Long in seconds; onCreate multiplies it by 1000 before
         * formatting.
         */
        fun createIntent(
            context: Context, callerName: String,
            callerNumber: String?, callDuration: Long
        ): Intent {
            return Intent(context, CallEndSummaryScreen::class.java).apply {
                putExtra(EXTRA_CALLER_NAME, callerName)
                putExtra(EXTRA_CALLER_NUMBER, callerNumber)
                putExtra(EXTRA_CALL_DURATION, callDuration)
            }
        }

        /**
         * Stores a preformatted duration string, which onCreate uses in preference to the numeric
         * extra.
         */
        fun createIntentWithDuration(
            context: Context, callerName: String,
            callerNumber: String?, callDuration: String
        ): Intent {
            return Intent(context, CallEndSummaryScreen::class.java).apply {
                putExtra(EXTRA_CALLER_NAME, callerName)
                putExtra(EXTRA_CALLER_NUMBER, callerNumber)
                putExtra(EXTRA_CALL_DURATION_STR, callDuration)
            }
        }
    }

    /**
     * Starts with the sheet transparent and 1000 px below its place and the card hidden.
     * doOnPreDraw waits until the sheet is about to draw, then fades the backdrop in over 300 ms
     * and slides the sheet up over 400 ms. The card appears only after the slide ends.
     */
    fun prepareEntryAnimation() {
        try {
            outsideLayout.alpha = 0f
            contentLayout.alpha = 0f
            contentLayout.translationY = 1000f
            infoCard.visibility = View.INVISIBLE
            infoCard.alpha = 0f

            contentLayout.doOnPreDraw {
                try {
                    outsideLayout.animate().alpha(1f)
                        .setDuration(300).setInterpolator(DecelerateInterpolator()).start()
                    contentLayout.animate().translationY(0f).alpha(1f)
                        .setDuration(400).setInterpolator(DecelerateInterpolator(2f))
                        .withEndAction { showCallCard() }
                        .start()
                } catch (_: Exception) {
                }

            }
        } catch (_: Exception) {
        }
    }

    /**
     * Slides the sheet down by its own height and fades both layers over 300 ms. onComplete hangs
     * only on the backdrop fade; both animations have the same duration, so the sheet has also
     * finished moving by then.
     */
    fun animateExit(onComplete: () -> Unit) {
        try {
            contentLayout.animate()
                .translationY(contentLayout.height.toFloat())
                .alpha(0f).setDuration(300)
                .setInterpolator(AccelerateInterpolator()).start()
            outsideLayout.animate().alpha(0f).setDuration(300)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction { onComplete() }.start()

        } catch (_: Exception) {
        }
    }

    /**
     * Pads the root view by the system bar insets so that edge-to-edge content stays clear of the
     * status and navigation bars. The insets are returned unconsumed.
     */
    fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(sb.left, sb.top, sb.right, sb.bottom)
        return insets
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any lazy view property is touched.
        setContentView(R.layout.activity_call_end_summary)
        enableEdgeToEdge()

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            applyInsets(v, insets)
        }

        // The instance pointer and the showing flag are set before any other setup.
        instance = this
        AppOpenManager.setShowing(true)

        // Failures in overlay state or work scheduling are ignored, so the summary still shows.
        try {
            CallOverlayController.setSummaryShown(true)

            MyAccesibilityService.scheduleWork(applicationContext)
        } catch (_: Exception) {
        }

        // Missing extras become empty strings, so the number passed to the click handlers below is
        // never null.
        val callerName = intent.getStringExtra(EXTRA_CALLER_NAME) ?: ""
        val callerNumber = intent.getStringExtra(EXTRA_CALLER_NUMBER) ?: ""

        val nameText = findViewById<TextView>(R.id.call_info_callerName)

        val numText = findViewById<TextView>(R.id.call_info_callerNumber)

        val durationText = findViewById<TextView>(R.id.call_info_duration)

        val profileImg = findViewById<ImageView>(R.id.call_info_profile)

        val profileTxt = findViewById<TextView>(R.id.call_info_profile_text)

        val closeBtn = findViewById<ImageView>(R.id.imgClose)

        val homeBtn = findViewById<ImageView>(R.id.imgHomeCallend)

        val viewAllBtn = findViewById<MyLanguageTextView>(R.id.btnViewAll)

        val ivAddEdit = findViewById<ImageView>(R.id.iv_AddEdit)

        // The string extra wins when present (null falls back to "00:00"). Otherwise seconds
        // become milliseconds: 125 becomes 125000, which formatDuration shows as "2m 5s". A
        // missing extra gives 0 and "0s".
        if (intent.hasExtra(EXTRA_CALL_DURATION_STR)) {
            durationText.text = intent.getStringExtra(EXTRA_CALL_DURATION_STR) ?: "00:00"
        } else {
            durationText.text = formatDuration(
                intent.getLongExtra(EXTRA_CALL_DURATION, 0L) * 1000
            )
        }

        // Runs before the first draw so that doOnPreDraw catches the first frame.
        prepareEntryAnimation()

        try {
            val pulse = AnimationUtils.loadAnimation(this, R.anim.anim_pulse)
            homeBtn.startAnimation(pulse)
        } catch (_: Exception) {
        }

        MyAppIsland.logAnalyticsEvent(this, "CallEndScreen", "ShowLayout")

        // ── Theme ─────────────────────────────────────────────────────────────
        isDarkTheme = NotchPreferences.isDarkModeEnabled(this)

        // ── RecyclerView adapter ──────────────────────────────────────────────
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The activity passes itself as listener, so row actions land in onCallRequested and
        // onMessageRequested.
        adapter = CallHistoryAdapter(
            context = this,
            listener = this,
            darkMode = isDarkTheme
        )
        recyclerView.adapter = adapter

        // The loader stays visible until the flow's first emission.
        loadingLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE

        // ── Load call history into adapter ────────────────────────────────────
        val dao = CallDatabase.getDatabase(this).callDao

        // Collection runs in lifecycleScope until the activity is destroyed. Each emission
        // replaces the adapter's list and makes sure the list, not the loader, is visible.
        lifecycleScope.launch {
            try {
                dao.getCallFlow().collect {
                    adapter?.submitCalls(it)
                    loadingLayout.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            } catch (_: Exception) {
            }

        }

        // ── Edit / Add Label ──────────────────────────────────────────────────
        try {
            // Only the exact name "Unknown" gets the add icon and label. Any other name, the empty
            // string included, gets edit.
            if (callerName == "Unknown") {
                ivAddEdit.setImageResource(R.drawable.ic_btnadd)
                addEditText.text = StringResolver.resolve(this, R.string.add)
            } else {
                ivAddEdit.setImageResource(R.drawable.ic_btnedit)
                addEditText.text = StringResolver.resolve(this, R.string.edit)
            }
        } catch (_: Exception) {
        }

        // ── Caller name and number ────────────────────────────────────────────
        try {
            nameText.isSelected = true
            nameText.text = callerName
        } catch (_: Exception) {
        }

        try {
            numText.text = callerNumber
        } catch (_: Exception) {
        }

        // ── Profile photo ─────────────────────────────────────────────────────
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val photo = SystemSettingsHelper.loadContactPhoto(
                    this@CallEndSummaryScreen, callerNumber
                )
                withContext(Dispatchers.Main) {
                    try {
                        when {
                            photo != null -> {
                                profileImg.setImageBitmap(photo)
                                profileTxt.visibility = View.GONE
                            }

                            callerName.isNotEmpty() && callerName[0].isLetter() &&
                                    callerName != "Unknown" && callerName != "Phone" -> {
                                profileImg.setImageResource(R.drawable.user_profile_call3)
                                profileTxt.visibility = View.VISIBLE
                                profileTxt.text = callerName[0].toString()
                            }

                            else -> {
                                profileImg.setImageResource(R.drawable.user_profile_call)
                                profileTxt.visibility = View.GONE
                            }
                        }
                    } catch (_: Exception) {
                    }

                }
            } catch (_: Exception) {
            }

        }

        // ── Native Ads ────────────────────────────────────────────────────────
        try {
            // Ads load 300 ms later on the main looper. loadNativeAds checks again whether the
            // activity is finishing or destroyed, because it may close in that time.
            Handler(Looper.getMainLooper()).postDelayed({
                loadNativeAds()
            }, 300)
        } catch (_: Exception) {
        }

        // ── Ad visibility ─────────────────────────────────────────────────────
        val isAllowed = AppSettings.isAnyFeatureEnabled(this)
        // The slot is hidden when any feature is enabled or app data is missing. Otherwise, when
        // the service is off, it is hidden only if all three ad caches are empty. When the service
        // is on, it keeps its layout visibility. loadNativeAds is scheduled in every case.
        if (isAllowed || MyAppIsland.isAppDataMissing()) {
            adLayout.visibility = View.GONE
        } else if (!ServiceChecker.isEnabled(this)) {
            // Hide the ad slot when no ad of any network is available
            if (NativeAdHelper.callEndNativeAd == null && NativeAdBanner.adCache.isNullOrEmpty() &&
                NativeAdManager.nativeAd == null
            ) {
                adLayout.visibility = View.GONE
            }
        }

        // ── Click listeners ───────────────────────────────────────────────────
        closeBtn.setOnClickListener { onCloseClicked(it) }
        // The handlers capture callerNumber as read above, which is an empty string when the extra
        // was absent.
        homeBtn.setOnClickListener { goHome(it) }
        outsideLayout.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(this, "CallEndScreen", "OutsidePress")
            onBackPressed()
        }
        viewAllBtn.setOnClickListener { openCallHistory(it) }
        editAddLayout.setOnClickListener { openContactEditor(callerNumber, it) }
        callButton.setOnClickListener { onCallButtonClicked(callerNumber, it) }
        wpButton.setOnClickListener { onWhatsAppClicked(callerNumber, it) }
        messageButton.setOnClickListener { sendSms(callerNumber, it) }
        settingButton.setOnClickListener { openSettings(it) }

        // Recorded on every creation. The theme is applied last, after all views have been looked
        // up.
        NotchPreferences.recordCallEnd(this)
        applyTheme(isDarkTheme)
    }

    // ── Ad loader ────────────────────────────────────────────────────────────
    fun loadNativeAds() {
        // Returns early when the activity is finishing or destroyed, since the delayed post can
        // arrive after close.
        if (this.isFinishing || this.isDestroyed) return

        val app = MyAppIsland

        // When the country check passes, a single banner goes into the big native container.
        // Otherwise the store name picks the loader: "google" is tested first, so a name
        // containing both tokens takes the medium-ad path. A name with "fb" takes the big native
        // path. An empty or other name loads nothing.
        if (app.isCountryAllowedWithTag(this)) {
            val parentRelNativeBigYand =
                findViewById<ViewGroup>(R.id.parentBigYandNative)
            val frameYandNativeBigAd =
                findViewById<ViewGroup>(R.id.frameBigYandNative)

            NativeAdBanner.showBanner(
                this,
                parentRelNativeBigYand,
                frameYandNativeBigAd,
                false, false, true, isDarkTheme
            )

        } else {

            val storeName = app.getStoreName()
            if (TextUtils.isEmpty(storeName)) return

            if (storeName.orEmpty().contains("google")) {
                val framMedium = findViewById<FrameLayout>(R.id.framMedium)
                val rlNative = findViewById<RelativeLayout>(R.id.rlNative)
                val relFasNative = findViewById<RelativeLayout>(R.id.relFasNative)
                val frameFasLarge = findViewById<FrameLayout>(R.id.frameFasLarge)
                val parentRelYand = findViewById<RelativeLayout>(R.id.parentBigYandNative)
                val frameYandBig = findViewById<FrameLayout>(R.id.frameBigYandNative)

                // The medium-ad helper gets every container, the fallback ones included, with the
                // first flag set.
                NativeAdHelper.showMediumAd(
                    this,
                    framMedium,
                    rlNative,
                    relFasNative,
                    frameFasLarge,
                    parentRelYand,
                    frameYandBig,
                    true, false, false, false,
                    isDarkTheme
                )
            } else if (storeName.orEmpty().contains("fb")) {
                val relFas = findViewById<RelativeLayout>(R.id.relFasNative)
                val frameFas = findViewById<FrameLayout>(R.id.frameFasLarge)

                NativeAdManager.showBigNativeAd(
                    this, relFas, frameFas, null, null, true, isDarkTheme
                )
            }
        }
    }

    // ── Theme ────────────────────────────────────────────────────────────────
    fun applyTheme(isDark: Boolean) {

        // One light/dark colour pair is applied to five cards and six labels; onCreate calls this
        // once with isDarkTheme.
        val cardColor = ContextCompat.getColor(
            this,
            if (!isDark) R.color.card_bg_light else R.color.card_bg_dark
        )
        val textColor = ContextCompat.getColor(
            this,
            if (!isDark) R.color.black else R.color.white
        )

        infoCard.setCardBackgroundColor(cardColor)
        callHistoryCard.setCardBackgroundColor(cardColor)
        googleNativeCard.setCardBackgroundColor(cardColor)
        yandexNativeCard.setCardBackgroundColor(cardColor)
        facebookNativeCard.setCardBackgroundColor(cardColor)

        callText.setTextColor(textColor)
        messageText.setTextColor(textColor)
        smsText.setTextColor(textColor)
        addEditText.setTextColor(textColor)
        settingText.setTextColor(textColor)
        callHistoryText.setTextColor(textColor)
    }

    // ── Explore new activity ──────────────────────────────────────────────────
    fun showExploreIfNeeded() {
        // ExploreNewActivity opens only when the saved version code differs from 47, the screen
        // has not been shown today for 47 and a subscription is active. It is marked shown before
        // it starts, so later back presses on the same day skip it. The start time is reset to 0
        // first.
        try {
            val prefs = NotchPreferences
            val savedVersion = prefs.getSavedVersionCode(this)
            val alreadyShown =
                prefs.isVersionShownToday(this, 47)
            if (savedVersion != 47 &&
                !alreadyShown &&
                MyAppIsland.isSubscriptionActive()
            ) {
                prefs.markVersionShown(this, 47)
                BaseActivity.setStartTime(0)
                startActivity(Intent(this, ExploreNewActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
            }
        } catch (_: Exception) {
        }

    }

    // ── Button actions ────────────────────────────────────────────────────────
    fun openContactEditor(phoneNumber: String?, v: View) {

        // An empty number stops with a toast. Without contacts permission, the method requests it
        // with code 908 and returns without closing the screen, so the user has to tap again after
        // granting.
        MyAppIsland.logAnalyticsEvent(this, "CallEndScreen", "AddOrEditContactButton")

        if (phoneNumber.isNullOrEmpty()) {
            Toast.makeText(this, "Phone number is missing", Toast.LENGTH_SHORT).show()
            return
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_CONTACTS),
                908
            )
            return
        }

        val contactUri = lookupContactUri(this, phoneNumber)

        // A number that matches a contact opens that contact in the editor, with an extra asking
        // the editor to finish after saving. Otherwise a new-contact form opens with the number
        // filled in.
        val intent = if (contactUri != null) {
            Intent(Intent.ACTION_EDIT).apply {
                setDataAndType(contactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("finishActivityOnSaveCompleted", true)
            }
        } else {
            Intent(Intent.ACTION_INSERT).apply {
                type = ContactsContract.Contacts.CONTENT_TYPE
                putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        try {
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "No contacts app found", Toast.LENGTH_SHORT).show()
        }

        // The screen closes whether or not a contacts app was found.
        this@CallEndSummaryScreen.onBackPressed()
    }

    /**
     * Same SIM flow as onCallRequested. The difference is that a missing contacts permission is
     * requested here (code 908), while missing phone-state or phone-number permissions make the
     * tap do nothing.
     */
    fun onCallButtonClicked(phoneNumber: String, v: View) {
        MyAppIsland.logAnalyticsEvent(this, "CallEndScreen", "CallButtonPress")

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_NUMBERS
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_CONTACTS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_CONTACTS),
                    908
                )
                return
            }

            val subscriptionManager =
                getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager

            val activeSims = subscriptionManager.activeSubscriptionInfoList

            if (activeSims != null && activeSims.size > 1) {
                val defaultSubId =
                    SubscriptionManager.getDefaultVoiceSubscriptionId()

                val defaultSim =
                    subscriptionManager.getActiveSubscriptionInfo(defaultSubId)

                if (defaultSim == null) {
                    showSimChooser(activeSims, phoneNumber)
                    return
                }
            }

            ContactRepository.placeCall(this, phoneNumber, activeSims)
            this@CallEndSummaryScreen.onBackPressed()
        }
    }

    fun onWhatsAppClicked(phoneNumber: String?, v: View) {
        MyAppIsland.logAnalyticsEvent(this, "CallEndScreen", "WatsAppButton")
        // A null number is skipped silently. An empty string still reaches openWhatsAppWithNumber,
        // which shows the invalid-number toast.
        phoneNumber?.let { openWhatsAppWithNumber(this, it) }
    }

    fun sendSms(phoneNumber: String?, v: View) {
        MyAppIsland.logAnalyticsEvent(this, "CallEndScreen", "MessageButtonPress")

        // An smsto: URI with an empty body extra. The screen closes after the attempt, even if no
        // messaging app handled it.
        val smsIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("smsto:$phoneNumber")
        ).apply {
            putExtra("sms_body", "")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        try {
            startActivity(smsIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "No messaging app found", Toast.LENGTH_SHORT).show()
        }
        this@CallEndSummaryScreen.onBackPressed()
    }

    fun openSettings(v: View) {
        MyAppIsland.logAnalyticsEvent(this, "CallEndScreen", "SettingButtonPress")
        // Opens CallActivity and then closes this screen through the usual exit path.
        startActivity(Intent(this@CallEndSummaryScreen, CallActivity::class.java))
        this@CallEndSummaryScreen.onBackPressed()
    }

    /**
     * Opens the full history screen but leaves this screen open.
     */
    fun openCallHistory(v: View) {
        try {
            MyAppIsland.logAnalyticsEvent(this, "CallEndScreen", "ViewAllButton")
            startActivity(Intent(this, CallHistoryScreen::class.java))
        } catch (_: Exception) {
        }

    }

    fun onCloseClicked(v: View) {
        MyAppIsland.logAnalyticsEvent(this, "CallEndScreen", "CloseButtonPress")
        onBackPressed()
    }

    /**
     * Restarts SplashActivity on top of a cleared task. This handler does not close the screen
     * itself.
     */
    fun goHome(v: View) {
        MyAppIsland.logAnalyticsEvent(this, "CallEndScreen", "HomeButton")
        try {
            val intent = Intent(this, SplashActivity::class.java).apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
            this@CallEndSummaryScreen.startActivity(intent)
        } catch (_: Exception) {
        }
    }

    /**
     * Checks all three permissions again and returns silently if any is missing.
     */
    fun showSimChooser(
        subs: List<SubscriptionInfo>,
        phoneNumber: String
    ) {
        val ctx = this

        if (ContextCompat.checkSelfPermission(
                ctx,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                ctx,
                Manifest.permission.READ_PHONE_NUMBERS
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                ctx,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val dialog = Dialog(ctx)
        dialog.setContentView(R.layout.dialog_sim_selection)
        val window = dialog.window

        // A transparent window background lets the tinted dialog layout show as the visible shape.
        // Width fills the screen and height wraps the list.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val widthPixels = ViewGroup.LayoutParams.MATCH_PARENT
            val heightPixels = ViewGroup.LayoutParams.WRAP_CONTENT
            window.setLayout(widthPixels, heightPixels)
        }

        val bgLayout = dialog.findViewById<ConstraintLayout>(R.id.lSimDialogBg)
        val title = dialog.findViewById<TextView>(R.id.dialog_title)
        val recycler = dialog.findViewById<RecyclerView>(R.id.sim_list)

        val textColor = getColor(if (!isDarkTheme) R.color.black else R.color.white)
        val bgColor = ContextCompat.getColor(
            ctx,
            if (!isDarkTheme) R.color.light_box else R.color.card_bg_dark
        )

        title.setTextColor(textColor)
        ViewCompat.setBackgroundTintList(bgLayout, ColorStateList.valueOf(bgColor))

        recycler.layoutManager = LinearLayoutManager(ctx)

        // Choosing a row places the call on that subscription's id, then dismisses the dialog and
        // closes the screen.
        recycler.adapter = SimCardAdapter(
            ctx,
            subs,
            isDarkTheme
        ) { sub ->
            ContactRepository.placeCall(
                ctx,
                phoneNumber,
                subs,
                sub.subscriptionId
            )
            dialog.dismiss()
            onBackPressed()
        }

        dialog.show()
    }

    // ── Helpers ───────────────────────────────────────────────────────────────
    fun lookupContactUri(context: Context, phoneNumber: String): Uri? {
        val lookupUri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )
        val cursor = context.contentResolver.query(
            lookupUri, arrayOf("_id"), null, null, null
        ) ?: return null

        cursor.use {
            if (it.moveToFirst()) {
                val contactId = it.getLong(it.getColumnIndexOrThrow("_id"))
                return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
            }
        }
        return null
    }

    // Formats as "1h 2m 3s", dropping leading zero units
    fun formatDuration(durationMillis: Long?): String {
        if (durationMillis == null || durationMillis <= 0L) return "0s"

        val totalSeconds = durationMillis / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600

        val builder = StringBuilder()
        if (hours > 0L) {
            builder.append("${hours}h ")
        }
        if (minutes > 0L || hours > 0L) {
            builder.append("${minutes}m ")
        }
        builder.append("${seconds}s")
        return builder.toString().trim()
    }

    // ── WhatsApp helpers ──────────────────────────────────────────────────────
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * A wa.me link is pinned to the given package, so only that app can handle it. Any failure
     * shows a toast naming the package.
     */
    fun openWhatsApp(context: Context, phone: String, packageName: String) {
        try {
            val url = "https://wa.me/$phone"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.setPackage(packageName)
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Unable to open $packageName", Toast.LENGTH_SHORT).show()
        }
    }

    fun openWhatsAppWithNumber(context: Context, fullPhoneNumber: String?) {
        if (fullPhoneNumber != null && !fullPhoneNumber.isBlank()) {
            // The 7..15 length check runs on the digits, after non-digits are removed. Spaces,
            // dashes, brackets and a leading plus therefore do not count toward the limit. Only the
            // filtered digits are passed on.
            val digits = fullPhoneNumber.filter { it.isDigit() }
            // Example: "12-34-567" filters to "1234567", seven digits, which passes. Both apps
            // installed opens the chooser, one opens that app, and neither shows the not-installed
            // toast. Null, blank or out-of-range input reaches the invalid-number toast.
            if (digits.length in 7..15) {

                val hasWhatsApp = isPackageInstalled(context, "com.whatsapp")
                val hasWhatsAppBusiness = isPackageInstalled(context, "com.whatsapp.w4b")

                if (hasWhatsApp && hasWhatsAppBusiness) {
                    showWhatsAppChooser(context, digits)
                    return
                }
                if (hasWhatsApp) {
                    openWhatsApp(context, digits, "com.whatsapp")
                    return
                }
                if (hasWhatsAppBusiness) {
                    openWhatsApp(context, digits, "com.whatsapp.w4b")
                    return
                }
                Toast.makeText(context, "WhatsApp not installed", Toast.LENGTH_SHORT).show()
                return
            }
        }
        Toast.makeText(context, "Enter valid phone number", Toast.LENGTH_SHORT).show()
    }

    fun showWhatsAppChooser(context: Context, phone: String) {
        // Reads dark mode from preferences directly rather than from isDarkTheme, so it also
        // themes correctly when called with another context.
        val sheet = BottomSheetDialog(context, R.style.TransparentBottomSheetDialog)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_whatsapp_choice, null)

        val btnWhatsApp = view.findViewById<LinearLayout>(R.id.btnWhatsApp)
        val btnWhatsAppBusiness = view.findViewById<LinearLayout>(R.id.btnWhatsAppBusiness)
        val btnClose = view.findViewById<RelativeLayout>(R.id.btnClose)
        val cardBack = view.findViewById<CardView>(R.id.cardBackDialog)
        val titleText = view.findViewById<TextView>(R.id.dialogTitleText)
        val subText = view.findViewById<TextView>(R.id.dialogSubText)
        val cancelText = view.findViewById<TextView>(R.id.txtCancelDialog)
        val waText = view.findViewById<TextView>(R.id.txt4Wa)
        val waBusinessText = view.findViewById<TextView>(R.id.txt4WaBus)
        val separator = view.findViewById<View>(R.id.viewSeparatorDialog)

        val isDark = NotchPreferences.isDarkModeEnabled(context)

        cardBack.setCardBackgroundColor(
            ContextCompat.getColor(context, if (!isDark) R.color.card_bg_light else R.color.card_bg_dark)
        )
        titleText.setTextColor(
            ContextCompat.getColor(context, if (!isDark) R.color.black else R.color.white)
        )
        waText.setTextColor(
            ContextCompat.getColor(context, if (!isDark) R.color.black else R.color.white)
        )
        waBusinessText.setTextColor(
            ContextCompat.getColor(context, if (!isDark) R.color.black else R.color.white)
        )
        subText.setTextColor(
            ContextCompat.getColor(context, if (!isDark) R.color.black_50 else R.color.white_50)
        )
        cancelText.setTextColor(
            ContextCompat.getColor(context, if (!isDark) R.color.black_50 else R.color.white_50)
        )
        separator.setBackgroundColor(
            ContextCompat.getColor(context, if (!isDark) R.color.black_10 else R.color.white_10)
        )

        // Each app button dismisses the sheet before opening the app. The analytics call logs
        // against this activity, while the app opens with the given context. Close only dismisses.
        btnWhatsApp.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(this, "CallEndScreen", "ChooseWatApp")
            sheet.dismiss()
            openWhatsApp(context, phone, "com.whatsapp")
        }
        btnWhatsAppBusiness.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(this, "CallEndScreen", "ChooseWatAppBusiness")
            sheet.dismiss()
            openWhatsApp(context, phone, "com.whatsapp.w4b")
        }
        btnClose.setOnClickListener {
            sheet.dismiss()
        }

        sheet.setContentView(view)
        sheet.show()
    }

    /**
     * Shared close path for most actions. It clears the showing flag, may open the explore screen,
     * clears the instance and the overlay summary, then animates out and finishes when the
     * animation ends. If any step throws, the default back behaviour runs instead.
     */
    override fun onBackPressed() {
        try {
            AppOpenManager.setShowing(false)
            showExploreIfNeeded()
            instance = null
            CallOverlayController.clearCallSummary()
            animateExit { finishScreen() }
        } catch (_: Exception) {
            super.onBackPressed()
        }
    }

    fun finishScreen() {
        // Skips finish when the activity is already finishing or destroyed, for example when
        // onUserLeaveHint finished it while the exit animation was still running.
        if (!isFinishing && !isDestroyed) finish()
    }

    /**
     * Repeats the cleanup so that the shared state is reset even when the screen ends without a
     * back press.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            AppOpenManager.setShowing(false)
            instance = null
            CallOverlayController.clearCallSummary()
        } catch (_: Exception) {
        }
    }

    /**
     * Leaving through home or recents clears state and finishes at once, with no exit animation
     * and no explore check.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            AppOpenManager.setShowing(false)
            instance = null
            CallOverlayController.clearCallSummary()
            finish()
        } catch (_: Exception) {
        }
    }
}
