/*
 * Shows a cricket score screen with a live list and an upcoming list, both fed from one
 * LiveScoreViewModel taken from LiveScoreController. onCreate sets up the notch switch, ad
 * banners, the refresh button and the two tabs, then registers two callbacks keyed by slot 0 or 1
 * and createdTime; onDestroy removes them with the same keys. Every fetch result goes through
 * updateScoreVisibility, which toggles the empty layout, stops the refresh spinner and sets
 * dataLoaded. The refresh button does nothing until dataLoaded is set. The visible tab is known
 * only from rvLive's visibility and from the tint set by applyTabTint.
 */
package com.zentenix.notchscreenviex.activity

import app.adapters.LiveScoreAdapter
import app.adapters.UpcomingScoreAdapter
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.utils.CustomGridLayout
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.facebook.ads.NativeAdLayout
import app.ads.ConnectionDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.livescore.cric.LiveScoreViewModel
import app.nativead.NativeBannerHelper
import app.notch2.LiveScoreController
import app.notch2.QuickToggleHelper
import app.notch2.StandByClockController
import app.recorder.StringResolver
import app.dialogs.FeatureUnlockDialog
import viewbinding.CricScoreBinding

class CricScoreActivity : AppCompatActivity() {

    /**
     * Every access below goes through ?., so a call made while this is null does nothing instead
     * of throwing.
     */
    private var binding: CricScoreBinding? = null

    private var liveAdapter: LiveScoreAdapter? = null
    private var upcomingAdapter: UpcomingScoreAdapter? = null
    /**
     * Set when the activity object is built, before onCreate runs; each use is wrapped in ?.let,
     * so a null model leaves both lists empty and dataLoaded false.
     */
    private var viewModel: LiveScoreViewModel? = LiveScoreController.getOrCreateModel()
    /**
     * Stays false until updateScoreVisibility first runs, so refresh taps before the first fetch
     * returns are ignored.
     */
    private var dataLoaded: Boolean = false
    /**
     * Started by spin() on refresh and told to stop through stopRequested in
     * updateScoreVisibility; null if imgRefresh is absent.
     */
    private var swipeHelper: StandByClockController.SpinnerController? = null
    /**
     * Key passed to both registerCallback and unregisterCallback, so onDestroy removes only the
     * callbacks this instance added.
     */
    private val createdTime = System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The content view must be set before the findViewById calls below, or they return null.
        binding = CricScoreBinding.inflate(layoutInflater)
        this.setContentView(binding?.root)
        enableEdgeToEdge()

        QuickToggleHelper.applyStatusBarTheme(this)

        // System bar insets become padding on the root view; the insets are returned unchanged, so
        // child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        swipeHelper = binding?.imgRefresh?.let { StandByClockController.SpinnerController(it) }


        binding?.btnBack?.setOnClickListener { view ->
            MyAppIsland.logAnalyticsEvent(this, "CricScoreScreen", "BackButton")
            onBackPressedDispatcher.onBackPressed()
        }

        // Initial image follows the stored preference; the click handler keeps image and
        // preference in step.
        binding?.switchNotch?.setImageResource(
            if (NotchPreferences.isCricScoreInNotch(this)) {
                R.drawable.switch_on_new
            } else {
                R.drawable.switch_off_new
            }
        )
        // Turning off needs no checks. Turning on first requires a network connection; without
        // one, the dialog is shown and the return skips the runAutoStart call at the end.
        binding?.switchNotch?.setOnClickListener { view ->
            if (NotchPreferences.isCricScoreInNotch(this)) {
                MyAppIsland.logAnalyticsEvent(this, "CricScoreScreen", "Switch_Off")
                NotchPreferences.setCricScoreInNotch(this, false)
                binding?.switchNotch?.setImageResource(R.drawable.switch_off_new)
            } else {

                if (!NetworkUtils.isNetworkConnected(this)) {
                    ConnectionDialog.showDialog(this)
                    return@setOnClickListener
                }

                // first means this feature is unlocked and second means any feature is unlocked;
                // either one lets the switch turn on.
                val unlockRes = NotchPreferences.getPremiumUnlockStatus(this)
                val unlockThis = unlockRes.first
                val isAnyUnlocked = unlockRes.second

                val activeOthers = AppSettings.isAnyFeatureEnabled(this)

                // Any one of the four conditions is enough. For example, with activeOthers false,
                // no limited premium and unlockThis true, the switch turns on and the unlock
                // dialog is also shown.
                if (activeOthers || NotchPreferences.isLimitedPremiumActive(
                        this@CricScoreActivity
                    ) || unlockThis || isAnyUnlocked
                ) {
                    MyAppIsland.logAnalyticsEvent(this, "CricScoreScreen", "Switch_On")
                    NotchPreferences.setCricScoreInNotch(this, true)
                    binding?.switchNotch?.setImageResource(R.drawable.switch_on_new)
                    if (unlockThis) {
                        FeatureUnlockDialog.showUnlockDialog(this)
                    }
                } else {
                    // When nothing allows it, the premium screen opens and the preference is
                    // written back as false, so the switch stays off.
                    MyAppIsland.logAnalyticsEvent(this, "CricScoreScreen", "MainSwitch_ON_GoPremium")
                    startActivity(Intent(this, PremiumActivity::class.java))
                    NotchPreferences.setCricScoreInNotch(this, false)
                    binding?.switchNotch?.setImageResource(R.drawable.switch_off_new)
                }
            }
            // Runs after the off, on and premium branches alike, with true as the second argument,
            // unlike the other runAutoStart calls here.
            CoroutineScope(Dispatchers.Main).launch {
                LiveScoreController.runAutoStart(this@CricScoreActivity, true)
            }
        }

        // Later replaced by the refresh text, but only when a fetch finds the shown list empty.
        binding?.txtStatus?.text = StringResolver.getString(applicationContext, R.string.loading_)


        // The banner branches are tried in order: country check, then a store name containing
        // "google", then one containing "fb", then the image banner. Any exception is caught, so
        // onCreate continues past this block.
        try {
            if (MyAppIsland.isCountryAllowedWithTag(this)) {
                val bAnner = findViewById<RelativeLayout>(R.id.parentYandNative)
                val bAnnered = findViewById<FrameLayout>(R.id.frameYandNative)
                NativeBannerHelper.showBanner(this, bAnner, bAnnered)
            } else if (!TextUtils.isEmpty(MyAppIsland.storeName) && MyAppIsland.storeName.contains("google")) {
                val frameLayout = findViewById<FrameLayout>(R.id.framSmall)
                val relativeLayout = findViewById<RelativeLayout>(R.id.rlBanner)
                NativeAdHelper.showUnifiedBannerAd(this, frameLayout, relativeLayout)
            } else if (!TextUtils.isEmpty(MyAppIsland.storeName) && MyAppIsland.storeName.contains("fb")) {
                val rel = findViewById<RelativeLayout>(R.id.relFasBanner)
                val frameLayout = findViewById<FrameLayout>(R.id.framefbattach)
                val adView = findViewById<NativeAdLayout>(R.id.nativelayfbsLayout)
                AdBannerHelper2.loadBannerAd(
                    this@CricScoreActivity,
                    rel,
                    frameLayout,
                    adView
                )
            } else {
                val rlBanner = findViewById<RelativeLayout>(R.id.rlBanner)
                val framSmall = findViewById<FrameLayout>(R.id.framSmall)
                AdBannerHelper2.showImageBanner(
                    this@CricScoreActivity,
                    rlBanner,
                    framSmall
                )

            }
        } catch (e: Exception) {

        }

        //admob bAnner
        BannerAdManager.showBanner(
            this,
            findViewById(R.id.cardBAnner),
            findViewById(R.id.admobBanner),
            findViewById(R.id.cardFbanner),
            findViewById(R.id.bannerAdfbcontainer),
            findViewById(R.id.parentYandBanner),
            findViewById(R.id.frameYandBanner),
            true
        )

        // Reloads only after the first load. The callback updates both adapters, whichever tab is
        // visible.
        binding?.layoutRefresh?.setOnClickListener { view ->
            if (dataLoaded) {
                viewModel?.let { model ->
                    swipeHelper?.spin()
                    model.fetchRecentMatches { changed ->
                        // refresh whichever list is currently on screen
                        val tab = if (binding?.rvLive?.visibility == View.VISIBLE) 1 else 2
                        liveAdapter?.setFixtures(model.fixtures.liveMatches)
                        upcomingAdapter?.submitList(model.fixtures.upcomingMatches)
                        updateScoreVisibility(model, tab)
                        // changed comes from fetchRecentMatches; runAutoStart is called only when
                        // it is true.
                        if (changed) {
                            CoroutineScope(Dispatchers.Main).launch {
                                LiveScoreController.runAutoStart(applicationContext)
                            }
                        }
                    }
                }
            }
        }


        // Uses the flag from MyAppIsland when it is not null, otherwise the stored theme. It is
        // read once, so the tab clicks below keep the value from creation.
        val isDarkTheme: Boolean = (MyAppIsland.getDarkThemeFlag())
            ?: SharedPrefer.isCurrentThemeDark(this)


        // applyTabTint uses 0 for live and 1 for upcoming, while updateScoreVisibility uses 1 for
        // live and 2 for upcoming; keep the two schemes apart.
        applyTabTint(isDarkTheme, 0)

        // Unlike the upcoming tab, this one fetches again over the network before counting the
        // items.
        binding?.tabLive?.setOnClickListener { view ->
            MyAppIsland.logAnalyticsEvent(this, "CricScoreScreen", "LiveTabPress")
            applyTabTint(isDarkTheme, 0)
            binding?.rvLive?.setVisibility(View.VISIBLE)
            binding?.rvUpcoming?.setVisibility(View.GONE)
            viewModel?.let { model ->
                model.fetchRecentMatches { changed ->
                    liveAdapter?.setFixtures(model.fixtures.liveMatches)
                    updateScoreVisibility(model, 1)
                    if (changed) {
                        CoroutineScope(Dispatchers.Main).launch {
                            LiveScoreController.runAutoStart(applicationContext)
                        }
                    }
                }
            }
        }

        // No fetch here: notifySecondary is called and the upcoming list already held is counted
        // at once.
        binding?.tabUpcoming?.setOnClickListener { view ->
            MyAppIsland.logAnalyticsEvent(this, "CricScoreScreen", "UpcomingTabPress")
            applyTabTint(isDarkTheme, 1)
            binding?.rvLive?.setVisibility(View.GONE)
            binding?.rvUpcoming?.setVisibility(View.VISIBLE)
            viewModel?.let { model ->
                model.notifySecondary()
                updateScoreVisibility(model, 2)
            }
        }

        viewModel?.let { model ->

            liveAdapter = LiveScoreAdapter(this, model)
            val liveLayoutManager = CustomGridLayout.NpaGridLayoutManager(this, 1, 1, false)
            binding?.rvLive?.setLayoutManager(liveLayoutManager)
            binding?.rvLive?.setAdapter(liveAdapter)
            // Slot 0 drives the live adapter. Posting to the main looper keeps the adapter update
            // on the UI thread, whatever thread runs the callback.
            model.registerCallback(0, createdTime) { type ->
                Handler(Looper.getMainLooper()).post {
                    liveAdapter?.setFixtures(
                        model.fixtures.liveMatches
                    )
                }
            }

            upcomingAdapter = UpcomingScoreAdapter(this@CricScoreActivity, model)
            val mainView = CustomGridLayout.NpaGridLayoutManager(this, 1, 1, false)
            binding?.rvUpcoming?.setLayoutManager(mainView)
            binding?.rvUpcoming?.setAdapter(upcomingAdapter)
            // Slot 1 drives the upcoming adapter, in the same way as slot 0 for live.
            model.registerCallback(1, createdTime) { type ->
                Handler(Looper.getMainLooper()).post {
                    upcomingAdapter?.submitList(
                        model.fixtures.upcomingMatches
                    )
                }
            }


            // Calls runAutoStart right away when the switch is stored as on, without waiting for
            // the fetch below.
            if (NotchPreferences.isCricScoreInNotch(this)) {
                CoroutineScope(Dispatchers.Main).launch {
                    LiveScoreController.runAutoStart(applicationContext)
                }
            }


            // Shows any live matches the model already holds while the fetch is running. If there
            // are none, the empty layout stays as it is until the fetch returns.
            if (!model.fixtures.liveMatches.isEmpty()) {
                liveAdapter?.setFixtures(model.fixtures.liveMatches)
                updateScoreVisibility(model, 1)
            }

            // The first fetch; its callback is what first sets dataLoaded and so enables the
            // refresh button.
            model.fetchRecentMatches { changed ->
                liveAdapter?.setFixtures(model.fixtures.liveMatches)
                updateScoreVisibility(model, 1)
                if (changed) {
                    CoroutineScope(Dispatchers.Main).launch {
                        LiveScoreController.runAutoStart(applicationContext)
                    }
                }
            }
        }

        // Builds the marquee from five resource strings joined with spaces. The first, third and
        // fifth pieces use the regular font in white_70; the second and fourth use the bold font
        // in white.
        try {
            val teamText = StringResolver.getString(this, R.string.team_1_needs)
            val teamTwo = StringResolver.getString(this, R.string._76_runs)
            val team3 = StringResolver.getString(this, R.string.from)
            val team4 = StringResolver.getString(this, R.string._122_balls)
            val team5 = StringResolver.getString(this, R.string.to_win)

            val rubikMedium = ResourcesCompat.getFont(this, R.font.ios_bold)
            val rubikRegular = ResourcesCompat.getFont(this, R.font.ios_reg)
            val primaryColor = ContextCompat.getColor(this, android.R.color.white)
            val secondaryColor = ContextCompat.getColor(this, R.color.white_70)

            val spannable = SpannableStringBuilder()

            fun appendStyledText(
                text: String,
                typeface: Typeface?,
                color: Int
            ) {
                // start and end bracket only the text just appended. For example, if the first
                // piece is 3 characters long it covers 0 to 3, and the next piece starts at 3.
                val start = spannable.length
                spannable.append(text)
                val end = spannable.length

                spannable.setSpan(
                    ForegroundColorSpan(color),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // The TypefaceSpan constructor that takes a Typeface needs API 28, so below that,
                // or when the font fails to load, only the color span is applied.
                if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    spannable.setSpan(
                        TypefaceSpan(typeface),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            appendStyledText("$teamText ", rubikRegular, secondaryColor)
            appendStyledText("$teamTwo", rubikMedium, primaryColor)
            appendStyledText(" $team3 ", rubikRegular, secondaryColor)
            appendStyledText("$team4", rubikMedium, primaryColor)
            appendStyledText(" $team5", rubikRegular, secondaryColor)

            binding?.txtMarquee?.text = spannable
            // A TextView marquee scrolls only while the view is selected or focused.
            binding?.txtMarquee?.isSelected = true

        } catch (e: Exception) {

        }
    }

    /**
     * Clears the visible flag and removes both callbacks with the createdTime used when they were
     * registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Marks the card as visible while this screen is resumed. onPause and onDestroy clear it.
        LiveScoreController.setCardVisible(false)
        viewModel?.unregisterCallback(0, createdTime)
        viewModel?.unregisterCallback(1, createdTime)
    }

    /**
     * Leaving the screen clears the visible flag even when onDestroy does not follow.
     */
    override fun onPause() {
        super.onPause()
        LiveScoreController.setCardVisible(false)
    }

    /**
     * Sets the visible flag and asks the model to notify both slots, so the lists can refresh when
     * the screen returns.
     */
    override fun onResume() {
        super.onResume()
        LiveScoreController.setCardVisible(true)
        viewModel?.notifySecondary()
        viewModel?.notifyPrimary()
    }

    /**
     * currentTab 0 tints the live tab; any other value tints the upcoming tab. The chosen tab gets
     * black_7 in light theme or white_7 in dark theme, and the other tab is made transparent.
     */
    fun applyTabTint(isDarkTheme: Boolean, currentTab: Int) {
        if (currentTab == 0) {
            binding?.tabUpcoming?.setBackgroundTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        android.R.color.transparent
                    )
                )
            )
            binding?.tabLive?.setBackgroundTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        if (!isDarkTheme) R.color.black_7 else R.color.white_7
                    )
                )
            )
        } else {
            binding?.tabLive?.setBackgroundTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        android.R.color.transparent
                    )
                )
            )
            binding?.tabUpcoming?.setBackgroundTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        if (!isDarkTheme) R.color.black_7 else R.color.white_7
                    )
                )
            )
        }
    }

    /**
     * callbackId 1 counts the live matches and any other value counts the upcoming ones. For
     * example, with 0 live matches and callbackId 1, the empty layout, the refresh text and the
     * refresh icon are all shown.
     */
    fun updateScoreVisibility(viewModel: LiveScoreViewModel, callbackId: Int) {
        val itemCount = if (callbackId == 1) {
            viewModel.fixtures.liveMatches
        } else {
            viewModel.fixtures.upcomingMatches
        }.size

        if (itemCount == 0) {
            binding?.layoutEmpty?.setVisibility(View.VISIBLE)
            binding?.txtStatus?.setText(StringResolver.getString(applicationContext, R.string.refresh))
            binding?.imgRefresh?.setVisibility(View.VISIBLE)
        } else {
            // INVISIBLE keeps the empty layout's space. The status text and refresh icon are left
            // as they were and are not hidden here.
            binding?.layoutEmpty?.setVisibility(View.INVISIBLE)
        }
        // Runs whether or not the list is empty, so every fetch callback stops the spinner and
        // marks the data as loaded.
        swipeHelper?.stopRequested = true
        dataLoaded = true
    }

}
