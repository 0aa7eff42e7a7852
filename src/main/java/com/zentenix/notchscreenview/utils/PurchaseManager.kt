/*
 * Connects the app to Play Billing through BillingConnector and turns product details and
 * purchases into stored premium state and analytics events. launchBillingSetup builds the
 * connector on an IO coroutine and registers a listener whose callbacks forward to
 * handleProductDetails, handlePurchases, handlePurchase and grantPurchase. It then re-grants any
 * purchase the connector finds for products already held in SplashActivity's product list. Product
 * details set the free-period fields through resolveBillingPeriod and parsePeriodToDays, while
 * purchases are routed by product id either to lifetime premium or to a weekly, monthly or yearly
 * plan end saved in NotchPreferences. logPurchaseAnalytics keeps a per-token flag in
 * NotchPreferences so each purchase token reaches Firebase Analytics at most once, and nearly
 * every step swallows its exceptions instead of reporting them.
 */
package com.zentenix.notchscreenview.utils

import com.zentenix.notchscreenviex.utils.NotchPreferences
import android.app.Activity
import android.content.Context
import android.os.Bundle
import connector.BillingConnector
import listeners.BillingListener
import enums.BillingResultCode
import enums.ProductType
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.DeviceHelper
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.iapmodels.BillingResponse
import com.zentenix.notchscreenviex.iapmodels.ProductInfo
import com.zentenix.notchscreenviex.iapmodels.PurchaseInfo
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import app.dialogs.PremiumDialogManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * PurchaseManager
 *
 * Handles in-app billing: sets up the billing connection, stores
 * product billing periods, grants premium entitlements for purchases
 * and logs purchase analytics.
 */
object PurchaseManager {

    /**
     * Connection used to interact with Google Play Billing.
     */
    var billingConnector: BillingConnector? = null

    /**
     * Weekly plan free period, in days.
     */
    var weeklyPeriod: Long = 0L
        /**
         * Written only by handleProductDetails, from the weekly_premium product's first
         * zero-priced phase; it stays 0 until those details arrive or when no such phase exists.
         */
        private set

    /**
     * Monthly plan free period, in days.
     */
    var monthlyPeriod: Long = 0L
        /**
         * Set the same way from the monthly_premium details.
         */
        private set

    /**
     * Yearly plan free period, in days.
     */
    var yearlyPeriod: Long = 0L
        /**
         * Set the same way from the yearly_premium details.
         */
        private set

    /**
     * Purchases received from the billing connection.
     */
    var purchases: MutableList<PurchaseInfo> = ArrayList()
        /**
         * handlePurchases keeps one entry per product id, compared ignoring case, by removing any
         * match before appending; outside code can read and mutate the list but cannot replace it.
         */
        private set


    /**
     * Sets up the billing connection on a background coroutine.
     *
     * Once set up, it registers the billing listener and grants
     * premium for products that are already purchased.
     *
     * @param context Current context.
     * @param eventScreenName Screen/source identifier.
     */
    fun launchBillingSetup(
        context: Context,
        eventScreenName: String
    ) {

        // This try covers only the checks and the launch call; errors inside the coroutine are
        // caught by its own try, because a launched coroutine does not rethrow into this block.
        try {

            // With no network, or with AppSettings.alwaysEnabled true, no connector is built and
            // billingConnector keeps whatever value it had, possibly null.
            if (
                DeviceHelper.isNetworkAvailable(context) &&
                !AppSettings.alwaysEnabled(context)
            ) {

                // A new scope on the IO dispatcher that is not bound to any lifecycle, so the
                // coroutine runs to completion even if the caller goes away; the grant step below
                // moves to Main on its own.
                CoroutineScope(Dispatchers.IO).launch {

                    try {

                        // One-time products; any purchase whose id is in this list is later
                        // treated as lifetime premium.
                        val inAppProducts =
                            MyAppIsland.productIds()

                        // These literals must equal the ids compared in handleProductDetails,
                        // handlePurchase and grantPurchase, or periods and plan ends for a product
                        // are never set.
                        val subscriptionProducts =
                            arrayListOf(
                                "weekly_premium",
                                "monthly_premium",
                                "yearly_premium"
                            )

                        // The connector is fully built before the listener is attached, so
                        // callbacks can only reach this object through the listener set just
                        // below.
                        billingConnector =
                            BillingConnector(
                                context,
                                "YOUR_LICENSE_KEY",
                                null
                            )
                                .setProductIds(inAppProducts)
                                .setSubscriptionIds(subscriptionProducts)
                                .enableAutoAcknowledge()
                                .build()

                        // Every callback captures the setup context and forwards to a method of
                        // this object, so that context stays referenced for as long as the
                        // connector holds the listener.
                        billingConnector?.setUpdateListener(

                            object : BillingListener {

                                /**
                                 * Called when product details are loaded.
                                 */
                                override fun onProductDetails(
                                    productDetails: List<ProductInfo>
                                ) {

                                    // One try covers the whole batch: if handling one item throws,
                                    // the remaining items in this call are skipped.
                                    try {

                                        productDetails.forEach { info ->

                                            handleProductDetails(
                                                info.productId,
                                                info
                                            )
                                        }

                                    } catch (_: Exception) {
                                    }
                                }

                                /**
                                 * Called when purchased products are returned.
                                 */
                                override fun onPurchasesUpdated(
                                    productType: ProductType,
                                    purchases: List<PurchaseInfo>
                                ) {

                                    // Goes through handlePurchases, which also logs analytics and
                                    // refreshes the purchases list; productType is not used.
                                    handlePurchases(
                                        context,
                                        purchases
                                    )
                                }

                                /**
                                 * Called for a single purchase.
                                 */
                                override fun onPurchaseRestored(
                                    purchase: PurchaseInfo
                                ) {

                                    // A single restored purchase uses handlePurchase, which adds
                                    // acknowledge tracking for a live Activity but skips the
                                    // analytics logging and purchases-list update done for
                                    // batches.
                                    handlePurchase(
                                        context,
                                        purchase
                                    )
                                }

                                /**
                                 * Logs and grants each purchase in the list.
                                 */
                                override fun onPurchasesRestored(
                                    purchases: List<PurchaseInfo>
                                ) {

                                    if (purchases.isEmpty())
                                        return

                                    // Each purchase is logged before it is granted, and the
                                    // purchases list is left untouched on this path.
                                    purchases.forEach {

                                        logPurchaseAnalytics(
                                            it,
                                            context
                                        )

                                        grantPurchase(
                                            context,
                                            it
                                        )
                                    }
                                }

                                // Errors reported by the connector change no state and show
                                // nothing to the user here.
                                override fun onBillingError(
                                    connector: BillingConnector,
                                    response: BillingResponse
                                ) {
                                }

                                // A failed purchase leaves entitlements and the purchases list as
                                // they were.
                                override fun onPurchaseFailed(
                                    purchase: PurchaseInfo
                                ) {
                                }
                            }
                        )

                        // Checked again on the background thread after the listener is attached,
                        // so if the setting became true since the outer check the restore pass is
                        // skipped while the listener stays registered.
                        if (AppSettings.alwaysEnabled(context))
                            return@launch

                        /**
                         * Check previously purchased products
                         * and restore premium entitlement.
                         */
                        SplashActivity
                            .getProductList()
                            .forEach { productDetail ->

                                billingConnector
                                    ?.findPurchase(productDetail)
                                    ?.let { subscription ->

                                        withContext(Dispatchers.Main) {

                                            // findPurchase runs on IO and each match is granted on
                                            // Main through withContext, which is allowed inside
                                            // forEach because forEach is inline within the
                                            // suspending launch block; products with no purchase
                                            // are passed over by the safe calls.
                                            grantPurchase(
                                                context,
                                                subscription
                                            )
                                        }
                                    }
                            }

                    } catch (_: Exception) {
                    }
                }
            }

        } catch (_: Exception) {
        }
    }

    // =====================================================
    //                    BILLING CALLBACKS
    // =====================================================

    /**
     * Handles billing response returned from billing system.
     */
    fun handleBillingResponse(
        activity: Activity,
        response: BillingResponse
    ) {

        // Only two codes trigger any action; every other response code falls to Unit and is
        // ignored.
        when (response.responseCode) {

            BillingResultCode.BILLING_ERROR -> {

                try {

                    // Suppresses Firebase In-App Messaging until something sets the flag back to
                    // false, so no in-app message is shown after a billing error.
                    FirebaseInAppMessaging
                        .getInstance()
                        .setMessagesSuppressed(true)

                } catch (_: Exception) {
                }
            }

            BillingResultCode.ITEM_UNAVAILABLE -> {

                try {

                    // The dialog opens only on an Activity that is neither finishing nor
                    // destroyed, since adding a window to a dead Activity fails; the screen name
                    // is always PremiumScreen, whatever the caller.
                    if (
                        !activity.isFinishing &&
                        !activity.isDestroyed
                    ) {

                        PremiumDialogManager
                            .showNoPlansDialog(
                                activity,
                                screenName = "PremiumScreen"
                            )
                    }

                } catch (_: Exception) {
                }
            }

            else -> Unit
        }
    }

    // =====================================================
    //                PRODUCT DETAILS HANDLING
    // =====================================================

    /**
     * Handles loaded product details.
     */
    fun handleProductDetails(
        product: String,
        productInfo: ProductInfo
    ) {

        /**
         * Remove duplicate product entries.
         */
        try {

            // Drops any earlier entry whose productId matches ignoring case, and the add at the
            // end puts the fresh details back, so repeated detail callbacks replace entries rather
            // than pile up duplicates.
            SplashActivity
                .getProductList()
                .removeAll { existing ->

                    existing.productId
                        .equals(
                            product,
                            true
                        )
                }

        } catch (_: Exception) {
        }

        /**
         * Extract subscription free period.
         */
        try {

            // Matching ignores case here, while handlePurchase, grantPurchase and
            // grantProductEntitlement compare subscription ids with exact ==.
            when {

                product.equals(
                    "weekly_premium",
                    true
                ) -> {

                    // Example: if the weekly product's first zero-priced phase is P3D,
                    // weeklyPeriod becomes 3; with no free phase it becomes 0.
                    weeklyPeriod =
                        resolveBillingPeriod(productInfo)
                }

                product.equals(
                    "monthly_premium",
                    true
                ) -> {

                    monthlyPeriod =
                        resolveBillingPeriod(productInfo)
                }

                product.equals(
                    "yearly_premium",
                    true
                ) -> {

                    yearlyPeriod =
                        resolveBillingPeriod(productInfo)
                }
            }

        } catch (_: Exception) {
        }

        // Runs outside both try blocks, so the details are added even when period extraction
        // failed; an exception here propagates to the catch in onProductDetails.
        SplashActivity
            .getProductList()
            .add(productInfo)
    }

    // =====================================================
    //                  PURCHASE HANDLING
    // =====================================================

    /**
     * Handles new purchase update.
     */
    fun handlePurchase(
        context: Context,
        purchase: PurchaseInfo
    ) {

        // Routing uses the product id alone; an id that is neither a one-time product nor one of
        // the three subscription ids matches no branch and changes nothing.
        val productId =
            purchase.product

        when {

            /**
             * Lifetime premium purchase.
             */
            MyAppIsland
                .productIds()
                .contains(productId) -> {

                // The lifetime branch is tested first, so an id listed in MyAppIsland.productIds()
                // gets lifetime premium even if it also equals a subscription id.
                AppSettings.setLifetimePremium(
                    context,
                    true
                )

                // Saved under the product's own id, so each one-time product keeps its own
                // purchase time.
                NotchPreferences.setPurchaseTime(
                    context,
                    purchase.product,
                    purchase.purchaseTime
                )

                // Tracking needs an Activity that is not finishing; an application context or a
                // closing Activity still gets the entitlement but logs no acknowledge event.
                if (
                    context is Activity &&
                    !context.isFinishing
                ) {

                    // runOnUiThread runs the block at once when already on the UI thread and
                    // otherwise posts it there.
                    context.runOnUiThread {

                        trackPurchaseAck(
                            context,
                            purchase
                        )
                    }
                }
            }

            /**
             * Weekly subscription purchase.
             */
            productId == "weekly_premium" -> {

                // Plan end and purchase time share one try, so if saveWeeklyPlanEnd throws the
                // purchase time is not saved either, yet the tracking below still runs.
                try {

                    val time =
                        purchase.purchaseTime

                    // The third argument differs per plan: getWeeksSince here, daysSince for
                    // monthly and getYearsSince for yearly, each computed from the same
                    // purchaseTime.
                    NotchPreferences
                        .saveWeeklyPlanEnd(
                            context,
                            time,
                            NotchPreferences
                                .getWeeksSince(time)
                        )

                    NotchPreferences
                        .setPurchaseTime(
                            context,
                            "weekly_premium",
                            time
                        )

                } catch (_: Exception) {
                }

                if (
                    context is Activity &&
                    !context.isFinishing
                ) {

                    context.runOnUiThread {

                        trackWeeklyPremium(
                            context
                        )
                    }
                }
            }

            /**
             * Monthly subscription purchase.
             */
            productId == "monthly_premium" -> {

                try {

                    val time =
                        purchase.purchaseTime

                    // Same steps as the weekly branch, with daysSince(time) as the elapsed value.
                    NotchPreferences
                        .saveMonthlyPlanEnd(
                            context,
                            time,
                            NotchPreferences
                                .daysSince(time)
                        )

                    NotchPreferences
                        .setPurchaseTime(
                            context,
                            "monthly_premium",
                            time
                        )

                } catch (_: Exception) {
                }

                if (
                    context is Activity &&
                    !context.isFinishing
                ) {

                    context.runOnUiThread {

                        trackMonthlyPremium(
                            context
                        )
                    }
                }
            }

            /**
             * Yearly subscription purchase.
             */
            productId == "yearly_premium" -> {

                try {

                    val time =
                        purchase.purchaseTime

                    // Same steps again, with getYearsSince(time) as the elapsed value.
                    NotchPreferences
                        .saveYearlyPlanEnd(
                            context,
                            time,
                            NotchPreferences
                                .getYearsSince(time)
                        )

                    NotchPreferences
                        .setPurchaseTime(
                            context,
                            "yearly_premium",
                            time
                        )

                } catch (_: Exception) {
                }

                if (
                    context is Activity &&
                    !context.isFinishing
                ) {

                    context.runOnUiThread {

                        trackYearlyPremium(
                            context
                        )
                    }
                }
            }
        }
    }

    // =====================================================
    //                    HELPERS
    // =====================================================

    /**
     * Handles multiple purchases.
     */
    fun handlePurchases(
        context: Context,
        purchases: List<PurchaseInfo>
    ) {

        if (purchases.isEmpty())
            return

        // For each purchase, analytics comes first, then any stored entry for the same product is
        // dropped, the entitlement is granted and the purchase is appended, so the field ends with
        // the newest purchase per product.
        purchases.forEach { purchase ->

            logPurchaseAnalytics(
                purchase,
                context
            )

            try {

                // this. is required because the parameter named purchases shadows the field;
                // without it the call would refer to the incoming read-only list.
                this.purchases.removeAll { existing ->

                    existing.product.equals(
                        purchase.product,
                        true
                    )
                }

            } catch (_: Exception) {
            }

            // grantPurchase does not check AppSettings.alwaysEnabled, so this path grants even
            // where restorePurchases would return early.
            grantPurchase(
                context,
                purchase
            )

            // Only the removal is wrapped in try, so if grantPurchase throws, this add is skipped
            // and the exception leaves the loop.
            this.purchases.add(purchase)
        }
    }

    /**
     * Grants entitlement for each purchase in the list.
     */
    fun restorePurchases(
        context: Context,
        purchaseList: ArrayList<PurchaseInfo>?
    ) {

        try {

            // Grants nothing when AppSettings.alwaysEnabled is true; a null list returns too, and
            // an empty list does nothing.
            if (
                AppSettings.alwaysEnabled(context)
            ) {
                return
            }

            if (purchaseList == null)
                return

            // Purchases are granted in list order; an exception from any grant ends the loop
            // through the outer catch, leaving later items ungranted.
            purchaseList.forEach { purchase ->

                grantPurchase(
                    context,
                    purchase
                )
            }

        } catch (_: Exception) {
        }
    }

    /**
     * Direct subscription entitlement granting.
     */
    fun grantProductEntitlement(
        context: Context,
        productName: String,
        purchaseTime: Long
    ) {

        try {

            // Takes the name and time directly, so an entitlement can be granted without a
            // PurchaseInfo; unlike grantPurchase it does nothing when AppSettings.alwaysEnabled is
            // true.
            if (
                AppSettings.alwaysEnabled(context)
            ) {
                return
            }

            when {

                // Branch order matches grantPurchase: one-time ids first, then exact matches for
                // the three subscription ids; any other name is ignored.
                MyAppIsland
                    .productIds()
                    .contains(productName) -> {

                    AppSettings
                        .setLifetimePremium(
                            context,
                            true
                        )

                    NotchPreferences
                        .setPurchaseTime(
                            context,
                            productName,
                            purchaseTime
                        )
                }

                productName ==
                        "weekly_premium" -> {

                    NotchPreferences
                        .saveWeeklyPlanEnd(
                            context,
                            purchaseTime,
                            NotchPreferences
                                .getWeeksSince(
                                    purchaseTime
                                )
                        )

                    NotchPreferences
                        .setPurchaseTime(
                            context,
                            "weekly_premium",
                            purchaseTime
                        )
                }

                productName ==
                        "monthly_premium" -> {

                    NotchPreferences
                        .saveMonthlyPlanEnd(
                            context,
                            purchaseTime,
                            NotchPreferences
                                .daysSince(
                                    purchaseTime
                                )
                        )

                    NotchPreferences
                        .setPurchaseTime(
                            context,
                            "monthly_premium",
                            purchaseTime
                        )
                }

                productName ==
                        "yearly_premium" -> {

                    NotchPreferences
                        .saveYearlyPlanEnd(
                            context,
                            purchaseTime,
                            NotchPreferences
                                .getYearsSince(
                                    purchaseTime
                                )
                        )

                    NotchPreferences
                        .setPurchaseTime(
                            context,
                            "yearly_premium",
                            purchaseTime
                        )
                }
            }

        } catch (_: Exception) {
        }
    }

    // =====================================================
    //                ENTITLEMENT GRANTING
    // =====================================================

    /**
     * Grants premium entitlement after purchase.
     */
    fun grantPurchase(
        context: Context,
        purchase: PurchaseInfo?
    ) {

        // A null purchase is ignored, so a lookup result can be passed straight in.
        if (purchase == null)
            return

        val productName =
            purchase.product

        val purchaseTime =
            purchase.purchaseTime

        when {

            // This branch has no try of its own, so an exception here reaches the caller, while
            // each subscription branch swallows its own errors.
            MyAppIsland
                .productIds()
                .contains(productName) -> {

                AppSettings
                    .setLifetimePremium(
                        context,
                        true
                    )

                NotchPreferences
                    .setPurchaseTime(
                        context,
                        purchase.product,
                        purchaseTime
                    )
            }

            // Example: a weekly_premium purchase at time t saves a weekly plan end from t and
            // getWeeksSince(t), then stores t as the weekly_premium purchase time; unlike
            // handlePurchase, no tracking event is logged.
            productName ==
                    "weekly_premium" -> {

                try {

                    NotchPreferences
                        .saveWeeklyPlanEnd(
                            context,
                            purchaseTime,
                            NotchPreferences
                                .getWeeksSince(
                                    purchaseTime
                                )
                        )

                    NotchPreferences
                        .setPurchaseTime(
                            context,
                            "weekly_premium",
                            purchaseTime
                        )

                } catch (_: Exception) {
                }
            }

            productName ==
                    "monthly_premium" -> {

                try {

                    NotchPreferences
                        .saveMonthlyPlanEnd(
                            context,
                            purchaseTime,
                            NotchPreferences
                                .daysSince(
                                    purchaseTime
                                )
                        )

                    NotchPreferences
                        .setPurchaseTime(
                            context,
                            "monthly_premium",
                            purchaseTime
                        )

                } catch (_: Exception) {
                }
            }

            productName ==
                    "yearly_premium" -> {

                try {

                    NotchPreferences
                        .saveYearlyPlanEnd(
                            context,
                            purchaseTime,
                            NotchPreferences
                                .getYearsSince(
                                    purchaseTime
                                )
                        )

                    NotchPreferences
                        .setPurchaseTime(
                            context,
                            "yearly_premium",
                            purchaseTime
                        )

                } catch (_: Exception) {
                }
            }
        }
    }

    // =====================================================
    //                    ACK HELPERS
    // =====================================================

    private fun trackPurchaseAck(
        context: Context,
        purchase: PurchaseInfo
    ) {

        // For a product id p the event name is PurchaseAcknowledge_ followed by p, so the three
        // subscription helpers below log the same names this method would build for their ids.
        try {

            MyAppIsland.logEvent(
                context,
                "PremiumScreen",
                "PurchaseAcknowledge_${purchase.product}"
            )

        } catch (_: Exception) {
        }
    }

    /**
     * Fixed-name event for the weekly branch of handlePurchase; logging failures are swallowed.
     */
    private fun trackWeeklyPremium(
        context: Context
    ) {

        try {

            MyAppIsland.logEvent(
                context,
                "PremiumScreen",
                "PurchaseAcknowledge_weekly_premium"
            )

        } catch (_: Exception) {
        }
    }

    /**
     * Monthly counterpart, logged under PremiumScreen like the others.
     */
    private fun trackMonthlyPremium(
        context: Context
    ) {

        try {

            MyAppIsland.logEvent(
                context,
                "PremiumScreen",
                "PurchaseAcknowledge_monthly_premium"
            )

        } catch (_: Exception) {
        }
    }

    /**
     * Yearly counterpart, used only by the yearly branch of handlePurchase.
     */
    private fun trackYearlyPremium(
        context: Context
    ) {

        try {

            MyAppIsland.logEvent(
                context,
                "PremiumScreen",
                "PurchaseAcknowledge_yearly_premium"
            )

        } catch (_: Exception) {
        }
    }

// =====================================================
//          SUBSCRIPTION BILLING PERIOD PARSER
// =====================================================

    /**
     * Resolves the free (zero-priced) pricing phase's billing period
     * from ProductInfo.
     *
     * Extracts ISO-8601 duration such as:
     *
     * • P1D  → Daily
     * • P7D  → Weekly
     * • P1M  → Monthly
     * • P1Y  → Yearly
     *
     * Converted to days.
     */
    fun resolveBillingPeriod(
        productInfo: ProductInfo
    ): Long {

        // Walks the offers in order and each offer's phases in order, returning at the first phase
        // priced at zero micros; later free phases are never considered.
        try {

            // A null offerDetails yields 0 without looking further.
            val offerDetails =
                productInfo.offerDetails ?: return 0L

            offerDetails.forEach { offer ->

                offer.pricingPhases.forEach { phase ->

                    if (phase.priceAmountMicros == 0L) {

                        // Example: an offer whose phases are P1W at 0 micros followed by a paid
                        // P1M gives parsePeriodToDays of P1W, which is 7. This return exits
                        // resolveBillingPeriod itself, which the inline forEach allows.
                        return parsePeriodToDays(
                            phase.billingPeriod
                        )
                    }
                }
            }

        } catch (_: Exception) {
        }

        // Reached when no phase is free or something threw, so 0 stands for both no free period
        // and unreadable data.
        return 0L
    }

// =====================================================
//               ISO DURATION → DAYS
// =====================================================

    /**
     * Parses ISO duration string into days.
     */
    fun parsePeriodToDays(
        period: String
    ): Long {

        try {

            // Finds the first number-and-unit pair after a P anywhere in the string; only that one
            // pair is read.
            val regex =
                Regex("""P(\d+)([DWMY])""")

            // A string with no such pair returns 0.
            val match =
                regex.find(period)
                    ?: return 0L

            // toLong throws for a digit run beyond the Long range, and the catch turns that into
            // 0.
            val value =
                match.groupValues[1].toLong()

            val unit =
                match.groupValues[2]

            // Months and years are fixed at 30 and 365 days. Examples: P3D gives 3, P2W gives 14,
            // P1M gives 30, P1Y gives 365, and P1Y6M reads only P1Y, giving 365.
            val days =
                when (unit) {

                    "D" -> value
                    "W" -> value * 7
                    "M" -> value * 30
                    "Y" -> value * 365

                    else -> 0L
                }

            return days

        } catch (_: Exception) {
            return 0L
        }
    }
    // =====================================================
//                    PURCHASE ANALYTICS
// =====================================================

    /**
     * Logs purchase analytics only once per purchase token.
     */
    fun logPurchaseAnalytics(
        purchaseInfo: PurchaseInfo,
        context: Context
    ) {

        try {

            // A null token makes token!! throw, which the catch absorbs, so such a purchase is
            // never logged.
            val token =
                purchaseInfo.purchaseToken

            // The per-token flag lets handlePurchases and onPurchasesRestored both reach here for
            // the same purchase without counting it twice.
            if (
                NotchPreferences.isLoggedIn(
                    context,
                    token!!
                )
            ) {
                return
            }

            val productId =
                purchaseInfo.product

            // The token is marked before the event is chosen, so a product that matches no branch,
            // or a price lookup that throws, still uses up the token and is never logged on a
            // later call.
            NotchPreferences.setLoggedIn(
                context,
                token
            )

            // The substring tests come first, in the order monthly, yearly, weekly, so
            // monthly_premium maps to SuccessNew_Monthly; the three lifetime ids need an exact
            // match that ignores case.
            val (event, value) =
                when {

                    productId!!.contains(
                        "monthly",
                        true
                    ) -> {

                        "SuccessNew_Monthly" to
                                MyAppIsland.monthlyPrice()
                    }

                    productId.contains(
                        "yearly",
                        true
                    ) -> {

                        "SuccessNew_Yearly" to
                                MyAppIsland.yearlyPrice()
                    }

                    productId.contains(
                        "weekly",
                        true
                    ) -> {

                        "SuccessNew_Weekly" to
                                MyAppIsland.weeklyPrice()
                    }

                    productId.equals(
                        "lifetime_premium",
                        true
                    ) -> {

                        "SuccessNew_Lifetime" to
                                MyAppIsland.lifetimePrice(
                                    productId
                                )
                    }

                    productId.equals(
                        "lifetime_35_percent_premium",
                        true
                    ) -> {

                        "SuccessNew_Lifetime_35" to
                                MyAppIsland.lifetimePrice(
                                    productId
                                )
                    }

                    productId.equals(
                        "lifetime_50_percent_premium",
                        true
                    ) -> {

                        "SuccessNew_Lifetime_50" to
                                MyAppIsland.lifetimePrice(
                                    productId
                                )
                    }

                    else -> null to null
                }

            // Both parts must be non-null; the else branch gives null to null and logs nothing.
            if (
                event != null &&
                value != null
            ) {

                val analytics = Firebase.analytics

                val bundle = Bundle()
                // The currency is always INR, and value is the price from MyAppIsland, not an
                // amount taken from the purchase.
                bundle.putString("currency", "INR")
                bundle.putDouble("value", value)

                analytics.logEvent(event, bundle)
            }

        } catch (_: Exception) {
        }
    }
}
