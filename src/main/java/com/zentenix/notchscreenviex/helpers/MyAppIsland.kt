package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import app.nativead.AdFlags
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.Models.ModelDetailActivation
import com.zentenix.notchscreenviex.Models.ModelDetailApp
import com.zentenix.notchscreenviex.Models.ModelMoreAppsConfig
import com.zentenix.notchscreenviex.utils.NotchPreferences
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.Month
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The Application. It holds what remote config delivered (app detail, activation keys, user
 * moments, testimonials, more-apps list) for the life of the process, and its companion answers
 * the questions the screens and ad helpers ask about that config. Before the first successful
 * fetch every config question gets the "nothing configured" answer.
 */
class MyAppIsland : Application() {

    private var appDetailModel: ModelDetailApp? = null
    private var activationDetailModel: ModelDetailActivation? = null
    private var userMomentJson: String? = null
    private var testimonialJson: String? = null
    private var moreAppsConfigModel: ModelMoreAppsConfig? = null

    /**
     * Counts started activities, so the app is in the foreground while it is above zero; the
     * current activity is handed to AppOpenManager, which shows its ads over it.
     */
    private val activityTracker = object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Only wrapper activities (e.g. the Play review dialog's) are recorded, for
            // RateAppDialog to tell whether the review flow showed anything.
            val name = activity.javaClass.name.lowercase(Locale.ROOT)
            if (name.contains("wrapperactivity")) wrapperActivities.add(name)
        }

        override fun onActivityStarted(activity: Activity) {
            startedActivities++
            AppOpenManager.currentActivity = activity
        }

        override fun onActivityResumed(activity: Activity) {
            AppOpenManager.currentActivity = activity
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            if (startedActivities > 0) startedActivities--
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            if (AppOpenManager.currentActivity === activity) AppOpenManager.currentActivity = null
        }
    }

    override fun onCreate() {
        super.onCreate()
        current = this
        registerActivityLifecycleCallbacks(activityTracker)
        refresh()
    }

    /**
     * Creates the app-open managers that are still missing (AdMob through AppOpenManager, Yandex
     * through AdFlags); the splash calls it again before it starts its ad loaders.
     */
    fun refresh() {
        if (appOpenAdManager == null) appOpenAdManager = AppOpenManager(this)
        if (adManager == null) adManager = AdFlags(this)
    }

    // ================= REMOTE CONFIG DATA =================

    @get:JvmName("appDetailsValue")
    val appDetails: ModelDetailApp?
        get() = appDetailModel

    fun getAppDetails(): ModelDetailApp? = appDetailModel

    fun getAppDetail(): ModelDetailApp? = appDetailModel

    fun getDetailApp(): ModelDetailApp? = appDetailModel

    /** A null model (an empty or broken "appdetail" value) clears the earlier one. */
    fun setAppDetail(model: ModelDetailApp?) {
        appDetailModel = model
    }

    fun saveAppDetails(model: ModelDetailApp?) = setAppDetail(model)

    fun setActivationDetail(model: ModelDetailActivation?) {
        activationDetailModel = model
    }

    fun saveActivationDetails(model: ModelDetailActivation?) = setActivationDetail(model)

    fun getActivationDetails(): ModelDetailActivation? = activationDetailModel

    /** The raw "userMoment" JSON text, kept as it came. */
    fun setUserMoment(json: String?) {
        userMomentJson = json
    }

    fun saveUserMomentDetails(json: String?) = setUserMoment(json)

    fun getUserMomentDetails(): String? = userMomentJson

    /** The raw "usertestimonial" JSON text; RemoteUtils parses it into UserTestimonial items. */
    fun setUserTestimonial(json: String?) {
        testimonialJson = json
    }

    fun saveTestimonialDetails(json: String?) = setUserTestimonial(json)

    fun getTestimonialDetails(): String? = testimonialJson

    fun setMoreAppsConfig(config: ModelMoreAppsConfig?) {
        moreAppsConfigModel = config
    }

    fun saveMoreAppsConfig(config: ModelMoreAppsConfig?) = setMoreAppsConfig(config)

    @get:JvmName("moreAppsConfigValue")
    val moreAppsConfig: ModelMoreAppsConfig?
        get() = moreAppsConfigModel

    fun getMoreAppsConfig(): ModelMoreAppsConfig? = moreAppsConfigModel

    companion object {

        private var current: MyAppIsland? = null
        private var startedActivities = 0
        private var themeDark: Boolean? = null

        /** The companion itself, for callers that reach it as MyAppIsland.appHelper. */
        val appHelper: Companion
            get() = this

        private val details: ModelDetailApp?
            get() = current?.appDetailModel

        // ================= APPLICATION =================

        fun getAppInstance(): MyAppIsland? = current

        fun getInstance(): MyAppIsland? = current

        @get:JvmName("appInstanceValue")
        val appInstance: MyAppIsland?
            get() = current

        @get:JvmName("instanceValue")
        val instance: MyAppIsland?
            get() = current

        fun getAppContext(): Context? = current?.applicationContext

        fun appContext(): Context? = current?.applicationContext

        /** True while at least one of the app's activities is started. */
        fun isAppInForeground(): Boolean = startedActivities > 0

        /** Names of the wrapper activities created since RateAppDialog last cleared the list. */
        val wrapperActivities: MutableList<String> = mutableListOf()

        var appOpenAdManager: AppOpenManager? = null
            private set

        var adManager: AdFlags? = null
            private set

        /**
         * True while no splash routing may start: SplashActivity sets it false while it waits
         * for its ads and true once it has routed (or cancelled routing). Outside the splash it
         * stays true.
         */
        var firstLaunch = true

        val startupAdEnabled: Boolean
            get() = firstLaunch

        /** Runs once per splash: starts the free trial on the very first launch. */
        fun onAppLaunched(context: Context) {
            NotchPreferences.startTrialIfNeeded(context)
        }

        // ================= THEME =================

        /**
         * The dark/light choice made in the app's theme setting (null until one is made in this
         * process); callers fall back to the stored theme on null.
         */
        fun setDarkThemeValue(value: Boolean?) {
            themeDark = value
        }

        @get:JvmName("darkThemeFlagValue")
        val darkThemeFlag: Boolean?
            get() = themeDark

        @get:JvmName("darkThemeValueProperty")
        val darkThemeValue: Boolean?
            get() = themeDark

        val themeMode: Boolean?
            get() = themeDark

        fun getDarkThemeFlag(): Boolean? = themeDark

        fun getDarkThemeValue(): Boolean? = themeDark

        fun getDarkModeOverride(): Boolean? = themeDark

        fun showDelayedSplashAd(): Boolean? = themeDark

        fun showSplashAfterDelay(): Boolean? = themeDark

        // ================= ANALYTICS =================

        /**
         * Logs the label as the event name (labels are at most 39 characters, inside the
         * analytics name limit) with the screen or area as its "category" parameter.
         */
        fun logEvent(context: Context?, eventCategory: String, eventLabel: String) {
            val ctx = context ?: current ?: return
            try {
                val params = Bundle().apply { putString("category", eventCategory) }
                FirebaseAnalytics.getInstance(ctx).logEvent(eventLabel, params)
            } catch (_: Exception) {
            }
        }

        fun logAnalyticsEvent(context: Context?, category: String, label: String) = logEvent(context, category, label)

        fun logEvent2(context: Context?, category: String, label: String) = logEvent(context, category, label)

        fun logEvent3(context: Context?, category: String, label: String) = logEvent(context, category, label)

        fun trackEvent(context: Context?, category: String, label: String) = logEvent(context, category, label)

        fun log(context: Context?, category: String, label: String) = logEvent(context, category, label)

        /** A purchase event carries its price in INR; without a price nothing is logged. */
        fun logPurchaseEvent(category: String, label: String, price: Double?) {
            val ctx = current ?: return
            if (price == null) return
            try {
                val params = Bundle().apply {
                    putString("category", category)
                    putString(FirebaseAnalytics.Param.CURRENCY, "INR")
                    putDouble(FirebaseAnalytics.Param.VALUE, price)
                }
                FirebaseAnalytics.getInstance(ctx).logEvent(label, params)
            } catch (_: Exception) {
            }
        }

        // ================= CONFIG STATE =================

        /** No "appdetail" has been delivered yet, so no ad unit or ad rule is known. */
        @get:JvmName("appDataMissingValue")
        val isAppDataMissing: Boolean
            get() = details == null

        fun isAppDataMissing(): Boolean = details == null

        @get:JvmName("notPremiumConfiguredValue")
        val isNotPremiumConfigured: Boolean
            get() = details == null

        fun isNotPremiumConfigured(): Boolean = details == null

        /** Ads are switched off remotely ("adstatus" other than "1"), or no config is there. */
        fun isSplashAdsMissing(): Boolean = !details?.adstatus.equals("1", ignoreCase = true)

        fun isAppOpenAdDisabled(): Boolean = isSplashAdsMissing()

        /**
         * "appopenorinter" is "1": the splash uses the app-open ad, shown as soon as it loads,
         * and the splash interstitial is skipped.
         */
        fun isSplashSubtitleMissing(): Boolean = details?.appopenorinter == "1"

        fun isSplashShowing(): Boolean = isSplashSubtitleMissing()

        val isBannerHidden: Boolean
            get() = isSplashSubtitleMissing()

        /** An app-open ad loaded late is only shown while the app is on screen. */
        fun isDarkThemeCached(): Boolean = isAppInForeground()

        fun isDarkThemeSet(): Boolean = isAppInForeground()

        val isAppOpenAllowed: Boolean
            get() = isAppInForeground()

        /** "interopener" is "1": interstitial slots open the next coupon link instead of an ad. */
        val isInterstitialBlocked: Boolean
            get() = details?.interopener == "1"

        val isSplashTitleEmpty: Boolean
            get() = isInterstitialBlocked

        val isSplashDataEmpty: Boolean
            get() = isInterstitialBlocked

        fun isFlagMatchedAllowed(): Boolean = isInterstitialBlocked

        // ================= AD NETWORKS =================

        /** "typeofads": "google" means AdMob, "fb" Facebook; empty when no config is there. */
        fun getStoreName(): String = details?.typeofads ?: ""

        @get:JvmName("storeNameValue")
        val storeName: String
            get() = getStoreName()

        fun getSplashProvider(): String = getStoreName()

        @get:JvmName("splashProviderValue")
        val splashProvider: String
            get() = getStoreName()

        /** Network tried after a failed AdMob load ("whichadsafterfail"). */
        @get:JvmName("fbAdNetworkValue")
        val isFbAdNetwork: Boolean
            get() = details?.whichadsafterfail.equals("fb", ignoreCase = true)

        fun isFbAdNetwork(): Boolean = isFbAdNetwork

        @get:JvmName("fbProviderValue")
        val isFbProvider: Boolean
            get() = isFbAdNetwork

        fun isFbProvider(): Boolean = isFbAdNetwork

        val isPremiumEnabled: Boolean
            get() = isFbAdNetwork

        fun isAdsAllowed(): Boolean = isFbAdNetwork

        fun isYandexNetwork(): Boolean = details?.whichadsafterfail.equals("yandex", ignoreCase = true)

        @get:JvmName("yandexProviderValue")
        val isYandexProvider: Boolean
            get() = isYandexNetwork()

        fun isYandexProvider(): Boolean = isYandexNetwork()

        /** "fbfailedtoyandex" is "1": a failed Facebook slot falls back to a Yandex ad. */
        @get:JvmName("adsEnabledFlagValue")
        val isAdsEnabledFlag: Boolean
            get() = details?.fbfailedtoyandex == "1"

        fun isAdsEnabledFlag(): Boolean = isAdsEnabledFlag

        @get:JvmName("adsEnabledFlagProperty")
        val adsEnabledFlag: Boolean
            get() = isAdsEnabledFlag

        fun getAdsEnabledFlag(): Boolean = isAdsEnabledFlag

        fun isAdsNotShown(): Boolean = isAdsEnabledFlag

        /** "isfbpreload" is "1": the next Facebook interstitial is loaded as soon as one closes. */
        val isAdEnabled: Boolean
            get() = details?.isfbpreload == "1"

        fun isConfigFlagSet(): Boolean = isAdEnabled

        /** "isdoublebanner" is "1": a banner may show on screens that already carry another ad. */
        val isSingleAdMode: Boolean
            get() = details?.isdoublebanner == "1"

        val isBannerAllowed: Boolean
            get() = isSingleAdMode

        /** "bannertonative" is "1": banner slots get the larger native (media) layout. */
        fun isPremiumFlagSet(): Boolean = details?.bannertonative == "1"

        /** A unit for the banner under the island ("notchbannerbottom") is configured. */
        fun isFeatureEnabled(): Boolean = !details?.notchbannerbottom.isNullOrEmpty()

        /**
         * Yandex serves this user: "isyandexon" is "1" and the device's country (SIM, network,
         * then locale) is in "yandexcountries".
         */
        fun isCountryAllowed(context: Context?): Boolean {
            val app = details ?: return false
            return app.isyandexon == "1" && isCountryListed(context, app.yandexcountries)
        }

        fun isCountryAllowedWithTag(context: Context?): Boolean = isCountryAllowed(context)

        fun isCountryAllowedForOffer(context: Context?): Boolean = isCountryAllowed(context)

        fun isActivityCountryAllowed(context: Context?): Boolean = isCountryAllowed(context)

        fun isLocaleMatch(context: Context?): Boolean = isCountryAllowed(context)

        fun isCountryInList(context: Context?): Boolean = isCountryAllowed(context)

        /** Countries are matched case-insensitively in a list separated by commas or spaces. */
        private fun isCountryListed(context: Context?, countries: String?): Boolean {
            if (countries.isNullOrBlank()) return false
            val code = NetworkUtils.detectCountryCode(context)
            if (code.isEmpty()) return false
            return countries.split(',', ';', '|', ' ').any { it.trim().equals(code, ignoreCase = true) }
        }

        // ================= AD FREQUENCY =================

        /** "counter": only every n-th interstitial request shows an ad (1 or less: every one). */
        fun getMaxRetries(): Int = details?.counter?.trim()?.toIntOrNull() ?: 0

        @get:JvmName("maxRetriesValue")
        val maxRetries: Int
            get() = getMaxRetries()

        fun getInterstitialFrequency(): Int = getMaxRetries()

        val intP: Int
            get() = getMaxRetries()

        /** "yandexcounter": how many interstitial turns pass before the Yandex fallback may run. */
        fun getDiscountPercent(): Int = details?.yandexcounter?.trim()?.toIntOrNull() ?: 0

        @get:JvmName("discountPercentValue")
        val discountPercent: Int
            get() = getDiscountPercent()

        fun getYandexFrequency(): Int = getDiscountPercent()

        /** "appscreennumber": how many ad requests are let through before the first ad shows. */
        fun getRepeatCount(): Int = details?.appscreennumber?.trim()?.toIntOrNull() ?: 0

        @get:JvmName("repeatCountValue")
        val repeatCount: Int
            get() = getRepeatCount()

        val intB0: Int
            get() = getRepeatCount()

        // ================= AD UNITS =================

        /** Yandex interstitial unit, also shown as a reward where Yandex serves the user. */
        fun getPromoTitle(): String? = details?.yandexinter

        @get:JvmName("promoTitleValue")
        val promoTitle: String?
            get() = getPromoTitle()

        val stringW1: String?
            get() = getPromoTitle()

        fun getYandexAdUnitId(): String? = getPromoTitle()

        /** Yandex interstitial shown on the splash. */
        fun getInterstitialId(): String? = details?.interyandexsplash

        fun getPromoSubtitle(): String? = details?.yandexreward

        /** AdMob rewarded unit. */
        val splashSubtitle: String?
            get() = details?.admobreward

        /** No AdMob rewarded interstitial unit ("rewardedinterstitial") is configured. */
        @get:JvmName("noSplashDataValue")
        val isNoSplashData: Boolean
            get() = details?.rewardedinterstitial.isNullOrEmpty()

        fun isNoSplashData(): Boolean = isNoSplashData

        val isSplashTextEmpty: Boolean
            get() = isNoSplashData

        /** AdMob rewarded units for the purchase-failed dialog and for eligible users. */
        fun getSplashTitle(): String? = details?.admobpurchasereward

        fun getSplashHeader(): String? = details?.admobeligibleuserpremiumreward

        /** Yandex units for the same two cases. */
        fun getPromoCode(): String? = details?.yandexpurchaseinter

        fun getPromoDescription(): String? = details?.yandexeligibleuserpremiuminter

        // ================= HOUSE LINKS =================

        /** Links opened by the house banner images ("qurekabanner"). */
        val offerList: ArrayList<String>?
            get() = details?.qurekabanner

        fun getBannerLinks(): ArrayList<String>? = offerList

        /** Links opened by the house native-banner images ("qurekanativebanner"). */
        val moreAppsList: ArrayList<String>?
            get() = details?.qurekanativebanner

        fun getPrimaryItemList(): ArrayList<String>? = moreAppsList

        /** Links opened by the house medium-native card ("qurekanative"). */
        fun getAppsList(): ArrayList<String>? = details?.qurekanative

        /** Links opened in place of an interstitial ("qurekainterstitial"). */
        val couponList: ArrayList<String>?
            get() = details?.qurekainterstitial

        val listY: ArrayList<String>?
            get() = couponList

        /**
         * Opens the link in a Custom Tab, or in the default browser app when openExternal is set;
         * an empty link does nothing.
         */
        fun openUrlInBrowser(context: Context?, url: String?, openExternal: Boolean = false) {
            if (context == null || url.isNullOrEmpty()) return
            try {
                val uri = Uri.parse(url)
                if (openExternal) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } else {
                    val tab = CustomTabsIntent.Builder().build()
                    if (context !is Activity) tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    tab.launchUrl(context, uri)
                }
            } catch (_: Exception) {
            }
        }

        fun openUrl(context: Context?, url: String?) = openUrlInBrowser(context, url)

        fun openAdLink(context: Context?, url: String?) = openUrlInBrowser(context, url)

        fun logBannerClick(context: Context?, url: String?) = openUrlInBrowser(context, url)

        // ================= SCREENS AND FLOW =================

        /** "showlanguage" is "1": the language screen is part of the first-run flow. */
        fun isLanguageScreenEnabled(): Boolean = details?.showlanguage == "1"

        fun isDefaultApp(): Boolean = isLanguageScreenEnabled()

        /** "splashtour" is "1": the info tour opens once after the splash. */
        fun isWelcomeOffer(): Boolean = details?.splashtour == "1"

        /** "showpurchasefirsttime" above 0: the premium screen follows the splash on launch. */
        fun isBannerEnabled(): Boolean = getPremiumShowLimit() > 0

        /** "showpurchasefirsttime": how many launches in all open the premium screen on start. */
        fun getPremiumShowLimit(): Int = details?.showpurchasefirsttime?.trim()?.toIntOrNull() ?: 0

        /**
         * Today is one of the days in "showpurchaseweekday": day names ("Sunday" or "Sun") or
         * Calendar day numbers (1 = Sunday ... 7 = Saturday), comma separated.
         */
        fun shouldShowWeekdayPromo(context: Context?): Boolean {
            val days = details?.showpurchaseweekday
            if (days.isNullOrBlank()) return false
            val today = LocalDate.now().dayOfWeek
            val calendarDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
            return days.split(',').map { it.trim() }.any { day ->
                day.toIntOrNull()?.let { it == calendarDay }
                    ?: (day.length >= 3 && today.name.startsWith(day.uppercase(Locale.ROOT)))
            }
        }

        /**
         * The premium screen is due again once "premiumscreenintervalday" days (above 0) have
         * passed since it was last shown, or when it was never shown.
         */
        fun isReviewDue(context: Context?): Boolean {
            val ctx = context ?: return false
            val interval = details?.premiumscreenintervalday?.trim()?.toIntOrNull() ?: 0
            if (interval <= 0) return false
            val shownDate = NotchPreferences.getPremiumShownDate(ctx) ?: return true
            val shownAt = try {
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(shownDate)
            } catch (_: Exception) {
                null
            } ?: return true
            return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - shownAt.time) >= interval
        }

        /** "whatsnewaftercall" is "1": the What's New screen may follow the call-end screen. */
        fun isSubscriptionActive(): Boolean = details?.whatsnewaftercall == "1"

        /** "preventunknownapk" is "1": builds signed with an unknown key get the warning dialog. */
        fun isPromoActive(): Boolean = details?.preventunknownapk == "1"

        /** Call-end layout rules: shown at all, shown on every call, gap in minutes, per day. */
        fun isThirdFlagSet(): Boolean = details?.callendlayoutshow == "1"

        fun isSecondFlagSet(): Boolean = details?.callendlayoutoneverycall == "1"

        fun getIntervalSeconds(): Int = details?.callendlayoutintervalminutes?.trim()?.toIntOrNull() ?: 0

        fun getMaxCount(): Int = details?.callendlayoutperday?.trim()?.toIntOrNull() ?: 0

        // ================= LIVE CRICKET =================

        /** The device's country is in "livecricountries". */
        fun isCountryInAllowList(context: Context?): Boolean = isCountryListed(context, details?.livecricountries)

        /** The live score module is switched on ("livecriscoremodule" is "1") for this country. */
        fun isLiveCricscoreAvailable(context: Context?): Boolean =
            details?.livecriscoremodule == "1" && isCountryInAllowList(context)

        fun isPremiumUser(context: Context?): Boolean = isLiveCricscoreAvailable(context)

        // ================= TRIAL AND PREMIUM =================

        /** "trialdayscount", 7 when it is not configured. */
        fun getTrialDays(): Int = details?.trialdayscount?.trim()?.toIntOrNull() ?: 7

        fun getParsedIntDefaultSeven(): Int = getTrialDays()

        /** The configured trial length, 0 when none is configured (the caller's default applies). */
        fun getExtensionDays(): Int = details?.trialdayscount?.trim()?.toIntOrNull() ?: 0

        /** "expirynotificationhour": hours between two expiry notifications, 24 when unset. */
        fun getPremiumCacheHours(): Int = details?.expirynotificationhour?.trim()?.toIntOrNull() ?: 24

        /**
         * Applies the stored premium state to the app: a premium user gets no in-app messages.
         * Called after every change to a plan, lifetime or manual premium flag.
         */
        fun refreshPremiumState(context: Context?) {
            val ctx = context ?: getAppContext() ?: return
            try {
                if (AppSettings.isAnyFeatureEnabled(ctx)) {
                    FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true)
                }
            } catch (_: Exception) {
            }
        }

        fun refreshPlanStatus(context: Context?) = refreshPremiumState(context)

        fun notifyPremiumChanged(context: Context?) = refreshPremiumState(context)

        fun onPremiumStatusChanged(context: Context?) = refreshPremiumState(context)

        /** Called once remote config has delivered the app detail, which may change the trial length. */
        fun refreshPremiumStatus(configLoaded: Boolean) {
            if (configLoaded) refreshPremiumState(getAppContext())
        }

        fun isPremiumUser(configLoaded: Boolean) = refreshPremiumStatus(configLoaded)

        // ================= PRODUCTS AND PRICES =================

        /** The one-time (lifetime) products; the weekly, monthly and yearly plans are subscriptions. */
        fun getPremiumProducts(): List<String> =
            listOf("lifetime_premium", "lifetime_35_percent_premium", "lifetime_50_percent_premium")

        fun getPremiumProductIds(): List<String> = getPremiumProducts()

        fun productIds(): List<String> = getPremiumProducts()

        /** Prices are the configured ones, else the model's own defaults; null if not a number. */
        private val priceSource: ModelDetailApp
            get() = details ?: ModelDetailApp()

        fun getWeeklyPrice(): Double? = priceSource.weeklyprice?.trim()?.toDoubleOrNull()

        fun getMonthlyPrice(): Double? = priceSource.monthlyprice?.trim()?.toDoubleOrNull()

        fun getYearlyPrice(): Double? = priceSource.yearlyprice?.trim()?.toDoubleOrNull()

        fun getLifetimePrice(productId: String?): Double? {
            val price = when {
                productId.equals("lifetime_35_percent_premium", ignoreCase = true) -> priceSource.lifetime35perdiscountprice
                productId.equals("lifetime_50_percent_premium", ignoreCase = true) -> priceSource.lifetime50perdiscountprice
                else -> priceSource.lifetimeprice
            }
            return price?.trim()?.toDoubleOrNull()
        }

        fun weeklyPrice(): Double? = getWeeklyPrice()

        fun monthlyPrice(): Double? = getMonthlyPrice()

        fun yearlyPrice(): Double? = getYearlyPrice()

        fun lifetimePrice(productId: String?): Double? = getLifetimePrice(productId)

        fun getProductPrice(productId: String?): Double? {
            val id = productId ?: return null
            return when {
                id.contains("weekly", ignoreCase = true) -> getWeeklyPrice()
                id.contains("monthly", ignoreCase = true) -> getMonthlyPrice()
                id.contains("yearly", ignoreCase = true) -> getYearlyPrice()
                id.contains("lifetime", ignoreCase = true) -> getLifetimePrice(id)
                else -> null
            }
        }

        // ================= OFFER DAYS =================
        // Fixed-date days are checked on the device's local date; the moving feasts use the dates
        // listed for the years the app supports. The ones that take a context are regional and
        // also need the device's country.

        private val HOLI_DHULETI_DAYS = setOf("2025-03-14", "2026-03-04", "2027-03-22")
        private val EID_AL_FITR_DAYS = setOf("2025-03-30", "2025-03-31", "2026-03-20", "2026-03-21", "2027-03-09", "2027-03-10")
        private val LUNAR_NEW_YEAR_DAYS = setOf("2025-01-29", "2026-02-17", "2027-02-06", "2028-01-26")

        private fun isToday(month: Month, day: Int): Boolean =
            LocalDate.now().let { it.month == month && it.dayOfMonth == day }

        private fun isCountry(context: Context?, vararg codes: String): Boolean {
            val code = NetworkUtils.detectCountryCode(context)
            return codes.any { it.equals(code, ignoreCase = true) }
        }

        fun isValentineDay(): Boolean = isToday(Month.FEBRUARY, 14)

        fun isChristmasDay(): Boolean = isToday(Month.DECEMBER, 25)

        fun isNewYearDay(): Boolean = isToday(Month.JANUARY, 1)

        fun isEidAlFitr(): Boolean = LocalDate.now().toString() in EID_AL_FITR_DAYS

        fun isSuperSunday(): Boolean = LocalDate.now().dayOfWeek == DayOfWeek.SUNDAY

        fun isSuperFriday(): Boolean = LocalDate.now().dayOfWeek == DayOfWeek.FRIDAY

        fun isHoliDhuletiDay(context: Context?): Boolean =
            LocalDate.now().toString() in HOLI_DHULETI_DAYS && isCountry(context, "in", "np")

        fun isPatricksDay(context: Context?): Boolean =
            isToday(Month.MARCH, 17) && isCountry(context, "ie", "gb", "us", "ca", "au", "nz")

        fun isMakarSankranti(context: Context?): Boolean = isToday(Month.JANUARY, 14) && isCountry(context, "in")

        fun isSankrantiPromo(context: Context?): Boolean = isMakarSankranti(context)

        fun isRepublicDay(context: Context?): Boolean = isToday(Month.JANUARY, 26) && isCountry(context, "in")

        fun isRepublicDayPromo(context: Context?): Boolean = isRepublicDay(context)

        fun isLunarNewYear(context: Context?): Boolean =
            LocalDate.now().toString() in LUNAR_NEW_YEAR_DAYS &&
                    isCountry(context, "cn", "tw", "hk", "mo", "sg", "my", "vn", "kr")

        /** Presidents' Day: the third Monday of February, in the US. */
        fun isUsPresidentDay(context: Context?): Boolean {
            val today = LocalDate.now()
            return today.month == Month.FEBRUARY && today.dayOfWeek == DayOfWeek.MONDAY &&
                    (today.dayOfMonth - 1) / 7 == 2 && isCountry(context, "us")
        }
    }
}
