/*
 * Lets the user pick an app language from a fixed list and saves the code, then either closes or,
 * when started with the "wantNext" extra, routes onward to an info, premium or main screen.
 * onCreate reads that extra and the stored language, pads for system bars, picks one ad layout by
 * country and store name, fills the list and attaches an adapter whose selection callback sets
 * selectedLang. The apply button checks selectedLang: empty gives a chained shake and a toast,
 * otherwise the code is stored and openNextScreen or finish follows. startNextActivity copies
 * typed extras into an intent and launches it either at once or from an ad callback.
 */
package com.zentenix.notchscreenviex.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapters.LanguageAdapter
import app.notch2.QuickToggleHelper
import app.nativead.NativeBannerHelper
import app.recorder.AnimationTracker
import app.recorder.AppPreferences

import com.zentenix.notchscreenview.Models.LanguageModel
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.utils.BillingManager
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.zentenix.notchscreenview.utils.SharedPrefer

class LanguageActivity : BaseActivity() {

    private var backButton: LinearLayout? = null
    private var languageText: MyLanguageTextView?=null
    /**
     * Lazy, so the view is looked up on first use; any use must come after setContentView in
     * onCreate.
     */
    private val languageList: RecyclerView by lazy { findViewById(R.id.recyclerLanguage) }
    private val applyButton: MyLanguageTextView by lazy { findViewById(R.id.btn_apply) }

    /**
     * Row positions in the adapter map straight to indices here, so selectLanguage relies on this
     * list and the adapter's list being the same one.
     */
    val languages = ArrayList<LanguageModel>()
    /**
     * An empty string means nothing chosen, and onApplyClicked rejects it; it only becomes
     * non-empty from the stored value or a row tap.
     */
    var selectedLang = ""
    /**
     * True when the screen is part of a forward flow; it decides both the back button's visibility
     * and whether apply navigates onward or just finishes.
     */
    var wantNext = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)

        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)

        val mainView = findViewById<View>(R.id.main)
        ViewCompat.setOnApplyWindowInsetsListener(mainView) { view, windowInsets ->
            applyInsets(view, windowInsets)
        }
        backButton = findViewById(R.id.backButton)
        languageText= findViewById(R.id.txtLanguage)
        // The extra defaults to false, so a plain launch behaves as the settings-style screen.
        wantNext = intent.getBooleanExtra("wantNext", false)
        // Outside the flow the saved language is preloaded, so apply works at once and the button
        // is fully opaque; in the flow selectedLang stays empty and the button is dimmed to 0.5
        // until a row tap raises it to 1.
        if (wantNext==false){
            selectedLang = SharedPrefer.getCurrentSelectedLang(this@LanguageActivity)
            getApplyButtonView().alpha=1f
        }else{
            getApplyButtonView().alpha=0.5f
        }


        // The on-screen back button is hidden in the flow; the system back path is left as it is.
        if (wantNext) {
            backButton?.visibility = View.GONE
        } else {
            backButton?.visibility = View.VISIBLE
        }

        backButton?.setOnClickListener {
            backClick(it)
        }
        AnimationTracker.attachPressFeedback(backButton)

        getApplyButtonView().setOnClickListener { applyClick(it) }
        // The first matching branch wins: an allowed country tag, then a store name containing
        // "google", then one containing "fb", else an image banner. Any exception is swallowed,
        // and since the language list is built after this block, ad failures never stop the list
        // from appearing.
        try {
            if (MyAppIsland.isCountryAllowedWithTag(this@LanguageActivity)) {
                NativeBannerHelper.showBanner(
                    this,
                    findViewById(R.id.parentYandNative),
                    findViewById(R.id.frameYandNative)
                )
            } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName()!!.contains(
                    "google"
                )
            ) {
                // On the "google" store the premium flag picks the medium native layout with its
                // fallback containers; otherwise a small unified banner is shown.
                if (MyAppIsland.isPremiumFlagSet()){
                    NativeAdHelper.showMediumAd(
                        this,
                        findViewById(R.id.framMedium),
                        findViewById(R.id.rlNative),
                        findViewById(R.id.relFasNative),
                        findViewById(R.id.frameFasLarge),
                        findViewById(R.id.parentBigYandNative),
                        findViewById(R.id.frameBigYandNative),
                        uxCam = true
                    )
                }else {
                    NativeAdHelper.showUnifiedBannerAd(
                        this,
                        findViewById(R.id.framSmall),
                        findViewById(R.id.rlBanner)
                    )
                }

            } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName()!!.contains(
                    "fb"
                )
            ) {
                AdBannerHelper2.loadBannerAd(
                    this,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById(R.id.nativelayfbsLayout)
                )
            } else {
                AdBannerHelper2.showImageBanner(
                    this,
                    findViewById(R.id.rlBanner),
                    findViewById(R.id.framSmall)
                )
            }
        } catch (e: Exception) {
        }
        // Each entry pairs a display label with the code that gets stored; the order here fixes
        // the row order and therefore the position-to-code mapping.
        languages.add(LanguageModel("English(English)", "en", R.drawable.english))
        languages.add(LanguageModel("Arabic(العربية)", "ar", R.drawable.arabic))
        languages.add(LanguageModel("Bengali(বাংলা)", "bn", R.drawable.bengali))
        languages.add(LanguageModel("Burmese (မြန်မာ)", "my", R.drawable.flag_burma))
        languages.add(LanguageModel("Chinese(中国人)", "zh", R.drawable.flag_china))
        languages.add(LanguageModel("Dutch(Nederlands)", "nl", R.drawable.flag_dutch))
        languages.add(LanguageModel("Farsi(فارسی)", "fa", R.drawable.flag_farsi_iran))
        languages.add(LanguageModel("French(Français)", "fr", R.drawable.french))
        languages.add(LanguageModel("German(Deutsch)", "de", R.drawable.german))
        languages.add(LanguageModel("Hebrew(עברית)", "he", R.drawable.flag_israel_hebru))
        languages.add(LanguageModel("Hindi(हिंदी)", "hi", R.drawable.hindi))
        languages.add(
            LanguageModel(
                "Indonesian (Bahasa Indonesia)",
                "id",
                R.drawable.flag_indonsian
            )
        )
        languages.add(LanguageModel("Italian(Italiano)", "it", R.drawable.flag_italian))
        languages.add(LanguageModel("Japanese(日本語)", "ja", R.drawable.flag_japanese))
        languages.add(LanguageModel("Korean (한국어)", "ko", R.drawable.f_korean))
        languages.add(LanguageModel("Philippines(Filipino)", "fil", R.drawable.philippines))
        languages.add(LanguageModel("Polish(Polski)", "pl", R.drawable.flag_polish_poland))
        languages.add(LanguageModel("Portuguese (Português)", "pt", R.drawable.flag_portuguese))
        languages.add(LanguageModel("Russian(Русский)", "ru", R.drawable.russia))
        languages.add(LanguageModel("Spanish (Español)", "es", R.drawable.f_spanish))
        languages.add(LanguageModel("Thai(ไทย)", "th", R.drawable.flag_thai))
        languages.add(LanguageModel("Turkish(Türkçe)", "tr", R.drawable.turkish))
        languages.add(LanguageModel("Ukrainian (Українська)", "uk", R.drawable.flag_ukraine))
        languages.add(LanguageModel("Urdu(اردو)", "ur", R.drawable.flag_pak_urduv))
        languages.add(LanguageModel("Uzbek(Ўзбек)", "uz", R.drawable.uzbekistan))
        languages.add(LanguageModel("Vietnamese (Tiếng Việt)", "vi", R.drawable.f_vietnamese))


        // A vertical, non-reversed list, one language per row.
        getLanguageListView().layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        // Load theme for adapter
        val isDark: Boolean = MyAppIsland.getDarkThemeFlag() ?: SharedPrefer.isCurrentThemeDark(this)

        // The theme is the MyAppIsland flag when it is non-null, else the stored theme.
        // selectedLang is passed so the adapter can mark the starting row, and taps come back
        // through onLanguageItemClick into selectLanguage.
        getLanguageListView().adapter = LanguageAdapter(
            this, languages,
            isDark,
            object : LanguageAdapter.LanguageSelectListener {
                override fun onLanguageSelected(position: Int) = onLanguageItemClick(position)
            },
            selectedLang
        )

        // Both calls are started and not awaited, so the screen does not wait for purchase sync or
        // remote config.
        BillingManager.syncPurchasesInBackground(applicationContext,  "Lang")
        RemoteUtils.preloadRemoteConfig(this)
    }

    fun getApplyButtonView(): MyLanguageTextView = applyButton

    fun getLanguageListView(): RecyclerView = languageList

    // Pads the root view by the system bar insets
    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Padding the root keeps content clear of the bars after edge-to-edge is enabled; the
        // insets are returned as received rather than consumed.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    /* -------------------------- click handlers -------------------------- */

    private fun backClick(view: View) {
        onBackClicked(view)
    }

    private fun applyClick(view: View) {
        onApplyClicked(view)
    }

    /**
     * Click handlers only forward to the logic methods below, keeping listeners thin.
     */
    private fun onLanguageItemClick(position: Int) {
        selectLanguage(position)
    }

    /* -------------------------- actual logic -------------------------- */

    private fun onBackClicked(view: View) {
        // Goes through the activity's normal back handling, the same as the system back key.
        onBackPressed()
    }

    private fun onApplyClicked(view: View) {
        // Logged before validation, so an empty selection is recorded as "ApplyButton_" with no
        // suffix.
        MyAppIsland.logAnalyticsEvent(this@LanguageActivity, "Language", "ApplyButton_$selectedLang")
        if (selectedLang.isNotEmpty()) {
            // The shown flag is written only when isDefaultApp is true; otherwise it is left
            // untouched.
            if (MyAppIsland.isDefaultApp()) {
                AppPreferences.saveBoolean(this@LanguageActivity, "isLanguageKeyShown", true)
            }
            // Saved before navigating or finishing, so whatever screen comes next reads the new
            // code.
            SharedPrefer.setCurrentSelectedLang(this@LanguageActivity, selectedLang)
            if (wantNext) {
                openNextScreen(true)
            } else {
                finish()
            }
        } else {
            // The list is shaken rather than the button, pointing the user at where a choice is
            // needed.
            shakeInvalid(getLanguageListView())
            Toast.makeText(this@LanguageActivity, "Please choose language!", Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun selectLanguage(position: Int) {
        // Position comes from the adapter built on this same list, so it stays within range of
        // languages.
        selectedLang = languages[position].langCode
        getApplyButtonView().alpha=1f
    }

    /**
     * Runs four 80 ms steps, each started from the previous step's end action: right 25, left 25,
     * right 15, back to 0, about 320 ms in total. Only the first step sits inside the try.
     */
    fun shakeInvalid(view: View) {
        try {
            view.animate()
                .translationX(25f)
                .setDuration(80)
                .withEndAction { shakeLeftAgain(view) }
                .start()

        } catch (e: Exception) {
        }
    }

    private fun shakeLeft(view: View) {
        view.animate()
            .translationX(-25f)
            .setDuration(80)
            .withEndAction { shakeRightThenReset(view) }
            .start()
    }

    private fun shakeRight(view: View) {
        view.animate()
            .translationX(15f)
            .setDuration(80)
            .withEndAction { resetShakeAfterRight(view) }
            .start()
    }

    private fun resetShake(view: View) {
        view.animate()
            .translationX(0f)
            .setDuration(80)
            .start()
    }

    private fun shakeLeftAgain(view: View) {
        shakeLeft(view)
    }

    private fun shakeRightThenReset(view: View) {
        shakeRight(view)
    }

    private fun resetShakeAfterRight(view: View) {
        resetShake(view)
    }

    fun openNextScreen(wantAds: Boolean) {
        // Routing precedence: a welcome offer whose step has not been shown goes to
        // DynamicInfoActivity; otherwise, if any feature is enabled, straight to MainActivity. For
        // example, offer on and "isStepShown" false gives the info screen regardless of network.
        val isOfferShown = MyAppIsland.isWelcomeOffer()

        if (isOfferShown &&
            !AppPreferences.getBoolean(this, "isStepShown", false)
        ) {
            startNextActivity(wantAds, DynamicInfoActivity::class.java, "wantNext" to true)
        } else if (!AppSettings.isAnyFeatureEnabled(this)) {
            // This if has no braces, so the whole inner if/else chain is its body and the else
            // below belongs to this network check: offline always goes to MainActivity.
            if (NetworkUtils.isNetworkConnected(this))
                // The premium route here fires at most once because the begin-premium flag is set
                // before launching; when that flag is already set, a weekday promo or a due review
                // still leads to PremiumActivity while online.
                if ( NetworkUtils.isNetworkConnected(this) && MyAppIsland.isBannerEnabled() &&
                    !NotchPreferences.isBeginPremShow(this)
                ) {
                    // The prompt is marked as shown before launching, so the begin-premium route
                    // is taken at most once. It counts towards the splash's limit of openings on
                    // start, and dates the last opening for the review interval.
                    AppSettings.setBeginPremShow(this, true)
                    NotchPreferences.increasePremiumShowCount(this)
                    NotchPreferences.markPremiumShownDate(this)
                    startNextActivity(wantAds, PremiumActivity::class.java, "comesfrom_new" to true)
                } else if (NetworkUtils.isNetworkConnected(this) && (MyAppIsland.shouldShowWeekdayPromo(this) ||
                            MyAppIsland.isReviewDue(this))
                ) {
                    startNextActivity(wantAds, PremiumActivity::class.java, "comesfrom_new" to true)
                } else {
                    startNextActivity(wantAds, MainActivity::class.java)
                }
            else{
                startNextActivity(wantAds, MainActivity::class.java)
            }

        } else {
            startNextActivity(wantAds, MainActivity::class.java)
        }
    }
    /**
     * adName is not used; finishing right after the start removes this screen from the back stack.
     */
    private fun launchAndFinish(intent: Intent, adName: String) {
        startActivity(intent)
        finish()
    }
    private fun startNextActivity(
        wantAds: Boolean,
        activity: Class<*>,
        vararg extras: Pair<String, Any>
    ) {
        // Only Boolean, Int and String values are copied; any other type is skipped without error.
        val intent = Intent(this, activity)
        try {
            for (pair in extras) {
                val key = pair.first

                val value = pair.second
                when (value) {
                    is Boolean -> intent.putExtra(key, value)
                    is Int -> intent.putExtra(key, value)
                    is String -> intent.putExtra(key, value)
                }
            }
        } catch (e: Exception) {
        }
        // With ads on, navigation happens only inside the BannerAdManager callback, so the next
        // screen opens when that callback runs; without ads it launches at once.
        if (wantAds) {
            BannerAdManager.getOrCreateInstance().showAd(this) { adName ->
                launchAndFinish(intent, adName)
            }
        } else {
            launchAndFinish(intent, "")
        }



    }
}
