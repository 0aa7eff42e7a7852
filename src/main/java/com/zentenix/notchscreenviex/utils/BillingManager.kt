/*
 * Records Google Play purchases in local preferences and in memory, and reports them to analytics.
 * Purchase reports from a BillingConnector arrive through a BillingListener, either the private
 * PurchaseUpdateListener or the one inside restorePurchases. They go through handlePurchases or
 * handlePurchase into recordPurchase, which writes the premium flag or a plan end and purchase
 * time. Product details flow the other way: cacheProductDetails keeps SplashActivity's product
 * list and the three free-phase day counts, and syncPurchasesInBackground later walks that list to
 * look up existing purchases. All state is held in this singleton.
 */
package com.zentenix.notchscreenviex.utils

import com.zentenix.notchscreenview.utils.AppSettings
import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.dialogs.PremiumDialogManager
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.iapmodels.BillingResponse
import com.zentenix.notchscreenviex.iapmodels.ProductInfo
import com.zentenix.notchscreenviex.iapmodels.PurchaseInfo
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import connector.BillingConnector
import enums.BillingResultCode
import enums.ProductType
import listeners.BillingListener

/**
 * Centralized Billing Manager
 * Handles all billing operations:
 * - Recording purchases
 * - Processing billing responses
 * - Syncing purchase states
 */
object BillingManager {


    /**
     * Holds the latest PurchaseInfo per product id, compared case-insensitively. It is filled only
     * by handlePurchases and can be reassigned only inside this object.
     */
    var purchaseList = mutableListOf<PurchaseInfo>()
        private set
    /**
     * The connector built by the most recent syncPurchasesInBackground run; each run replaces it.
     * restorePurchases uses its own local connector instead.
     */
    var billingConnector: BillingConnector? = null

    // Cache for billing period durations
    var monthlyPeriodDays: Long = 0L
        private set
    /**
     * Each period field holds the day count from computeBillingPeriodDays for its plan. It is
     * written only when cacheProductDetails sees the matching id, and stays 0 until then or when
     * no free phase exists.
     */
    var yearlyPeriodDays: Long = 0L
        private set
    var weeklyPeriodDays: Long = 0L
        private set


    // ============ PURCHASE RECORDING ============

    fun recordPurchase(context: Context, purchase: PurchaseInfo?) {
        // Unlike recordProductPurchase and recordPurchaseList, this does not check
        // AppSettings.alwaysEnabled first, so it writes even when premium is already on.
        if (purchase == null) return

        val productId = purchase.product

        // Ids in the premium list win over the subscription branches. They set the lifetime flag
        // and purchase time, then return before the when below.
        if (MyAppIsland.getPremiumProductIds().contains(productId)) {
            // Lifetime purchase
            AppSettings.setLifetimePremium(context, true)
            NotchPreferences.setPurchaseTime(context, purchase.product, purchase.purchaseTime)
            return
        }

        // Ids are matched exactly and case-sensitively here, and any other id records nothing.
        when (productId) {
            "weekly_premium" -> {
                try {
                    val endDate = purchase.purchaseTime
                    val purchaseTime = purchase.purchaseTime
                    // The third argument is the getWeeksSince result for the purchase time, and
                    // the purchase time itself goes in as the end date. Because the plan end is
                    // saved first, an exception in it skips setPurchaseTime and is swallowed.
                    val isRecurring = NotchPreferences.getWeeksSince(purchaseTime)
                    NotchPreferences.saveWeeklyPlanEnd(context, endDate, isRecurring)
                    NotchPreferences.setPurchaseTime(context, "weekly_premium", purchase.purchaseTime)
                } catch (e: Exception) {
                }
            }

            "monthly_premium" -> {
                try {
                    val endDate = purchase.purchaseTime
                    val purchaseTime = purchase.purchaseTime
                    // The monthly branch passes daysSince rather than a month count.
                    val isRecurring = NotchPreferences.daysSince(purchaseTime)
                    NotchPreferences.saveMonthlyPlanEnd(context, endDate, isRecurring)
                    NotchPreferences.setPurchaseTime(
                        context, "monthly_premium",
                        purchase.purchaseTime
                    )
                } catch (e: Exception) {
                }
            }

            "yearly_premium" -> {
                try {
                    val endDate = purchase.purchaseTime
                    val purchaseTime = purchase.purchaseTime
                    // The yearly branch passes getYearsSince, following the same pattern as the
                    // weekly branch.
                    val isRecurring = NotchPreferences.getYearsSince(purchaseTime)
                    NotchPreferences.saveYearlyPlanEnd(context, endDate, isRecurring)
                    NotchPreferences.setPurchaseTime(context, "yearly_premium", purchase.purchaseTime)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Same mapping as recordPurchase, but it takes a bare id and time and does nothing when
     * alwaysEnabled is already true. Every failure is swallowed.
     */
    fun recordProductPurchase(context: Context, productName: String, purchaseTime: Long) {
        try {
            if (AppSettings.alwaysEnabled(context)) return

            if (MyAppIsland.getPremiumProductIds().contains(productName)) {
                AppSettings.setLifetimePremium(context, true)
                NotchPreferences.setPurchaseTime(context, productName, purchaseTime)
                return
            }

            if (productName == "weekly_premium") {
                val endDate = purchaseTime
                val isRecurring = NotchPreferences.getWeeksSince(purchaseTime)
                NotchPreferences.saveWeeklyPlanEnd(context, endDate, isRecurring)
                NotchPreferences.setPurchaseTime(context, "weekly_premium", purchaseTime)
                return
            }

            if (productName == "monthly_premium") {
                val endDate = purchaseTime
                val isRecurring = NotchPreferences.daysSince(purchaseTime)
                NotchPreferences.saveMonthlyPlanEnd(context, endDate, isRecurring)
                NotchPreferences.setPurchaseTime(context, "monthly_premium", purchaseTime)
                return
            }

            if (productName == "yearly_premium") {
                val endDate = purchaseTime
                val isRecurring = NotchPreferences.getYearsSince(purchaseTime)
                NotchPreferences.saveYearlyPlanEnd(context, endDate, isRecurring)
                NotchPreferences.setPurchaseTime(context, "yearly_premium", purchaseTime)
                return
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Skips the whole list when premium is already enabled; a null list is a no-op. An exception
     * in one entry stops the remaining entries.
     */
    fun recordPurchaseList(context: Context, purchases: ArrayList<PurchaseInfo>?) {
        try {
            if (AppSettings.alwaysEnabled(context)) return
            if (purchases == null) return

            for (p in purchases) {
                recordPurchase(context, p)
            }
        } catch (e: Exception) {
            // ignore
        }
    }


    /**
     * Returns the length in days of the first zero-priced pricing phase found across the offers,
     * in offer order. It returns 0 when there are no offers, no free phase, or an exception.
     */
    fun computeBillingPeriodDays(productInfo: ProductInfo): Long {
        try {
            val offers = productInfo.offerDetails
            if (offers != null) {
                for (subOffer in offers) {
                    // A phase priced at zero is the free trial of that offer
                    val freePhase = subOffer.pricingPhases.firstOrNull { it.priceAmountMicros == 0L } ?: continue
                    // Only the first offer with a free phase counts; later offers are never
                    // examined.
                    return parseIsoPeriodDays(freePhase.billingPeriod)
                }
            }
        } catch (e: Exception) {
        }
        return 0L
    }


    /**
     * Only two result codes have effects here; every other code is ignored.
     */
    fun handleBillingResponse(activity: Activity, response: BillingResponse) {
        when (response.responseCode) {
            BillingResultCode.BILLING_ERROR -> {
                // suppress in-app messages
                try {
                    // On a billing error, Firebase In-App Messaging is suppressed, and nothing
                    // here turns it back on.
                    FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true)

                } catch (e: Exception) {
                }
            }

            BillingResultCode.ITEM_UNAVAILABLE -> {
                // Show plans dialog if activity alive
                try {
                    // Skipping a finishing or destroyed activity avoids showing a dialog on a
                    // window that is going away.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        PremiumDialogManager.showNoPlansDialog(activity, screenName = "PremiumScreen")
                    }
                } catch (e: Exception) {
                }
            }

            else -> Unit
        }
    }
    // ============ BILLING SYNC ============


    fun cacheProductDetails(product: String, productInfo: ProductInfo) {
        try {
            // Entries with the same id, ignoring case, are removed before the add below, so
            // re-caching an id replaces it instead of duplicating it.
            SplashActivity.getProductList().removeAll { matchesProductId(product, it) }
        } catch (e: Exception) {
        }

       try {
           // The id comparison here ignores case, unlike the exact match in recordPurchase.
           if(product.equals("weekly_premium",ignoreCase = true)){
               weeklyPeriodDays = computeBillingPeriodDays(productInfo)
           } else if(product.equals("monthly_premium",ignoreCase = true)) {
               monthlyPeriodDays = computeBillingPeriodDays(productInfo)
           }else if(product.equals("yearly_premium",ignoreCase = true)){
               yearlyPeriodDays =  computeBillingPeriodDays(productInfo)
           }
       }catch (e:Exception){}
        // The add sits outside both try blocks, so an exception from the list propagates to the
        // caller.
        SplashActivity.getProductList().add(productInfo)

    }


    // ============ PURCHASE HANDLING ============

    fun handlePurchase(context: Context, purchase: PurchaseInfo) {
        // Records the same state as recordPurchase, then also logs an acknowledge event when the
        // context is an Activity.
        val productId = purchase.product

        if (MyAppIsland.getPremiumProductIds().contains(productId)) {
            // Lifetime purchase
            AppSettings.setLifetimePremium(context, true)
            NotchPreferences.setPurchaseTime(context, purchase.product,purchase.purchaseTime)
            // The log is posted with runOnUiThread, and only for an Activity that is not
            // finishing. A plain Context records the purchase without any acknowledge log.
            if (context is android.app.Activity) {
                if (!context.isFinishing) {
                    context.runOnUiThread {
                        logPurchaseAcknowledge(context, purchase)
                    }
                }
            }
            return
        }

        when (productId) {
            "weekly_premium" -> {
                try {
                    val endDate = purchase.purchaseTime
                    val purchaseTime = purchase.purchaseTime
                    val isRecurring = NotchPreferences.getWeeksSince(purchaseTime)
                    NotchPreferences.saveWeeklyPlanEnd(context, endDate, isRecurring)
                    NotchPreferences.setPurchaseTime(context, "weekly_premium",purchase.purchaseTime)
                } catch (e: Exception) {
                }
                // The weekly acknowledge log runs even if the recording try above failed.
                if (context is android.app.Activity) {
                    if (!context.isFinishing) {
                        context.runOnUiThread { logWeeklyAcknowledge(context) }
                    }
                }
            }

            "monthly_premium" -> {
                try {
                    val endDate = purchase.purchaseTime
                    val purchaseTime = purchase.purchaseTime
                    val isRecurring = NotchPreferences.daysSince(purchaseTime)
                    NotchPreferences.saveMonthlyPlanEnd(context, endDate, isRecurring)
                    NotchPreferences.setPurchaseTime(context, "monthly_premium",purchase.purchaseTime)
                } catch (e: Exception) {
                }
                if (context is android.app.Activity) {
                    if (!context.isFinishing) {
                        context.runOnUiThread { logMonthlyAcknowledge(context) }
                    }
                }
            }

            "yearly_premium" -> {
                try {
                    val endDate = purchase.purchaseTime
                    val purchaseTime = purchase.purchaseTime
                    val isRecurring = NotchPreferences.getYearsSince(purchaseTime)
                    NotchPreferences.saveYearlyPlanEnd(context, endDate, isRecurring)
                    NotchPreferences.setPurchaseTime(context, "yearly_premium",purchase.purchaseTime)
                } catch (e: Exception) {
                }
                if (context is android.app.Activity) {
                    if (!context.isFinishing) {
                        context.runOnUiThread { logYearlyAcknowledge(context) }
                    }
                }
            }
        }
    }



    /**
     * For each purchase, in order: track the analytics event, drop older purchaseList entries with
     * the same id, record it, then append it. An empty list does nothing.
     */
    fun handlePurchases(context: Context, purchases: List<PurchaseInfo>) {
        if (purchases.isNotEmpty()) {
            for (purchase in purchases) {
                // Track purchase event
                trackPurchaseEvent(purchase, context)
                try {
                    // With this removal, purchaseList keeps only the most recent purchase per id.
                    // For example, two weekly_premium reports leave one entry.
                    purchaseList.removeAll { it.product.equals(purchase.product, ignoreCase = true) }
                } catch (e: Exception) {
                }
                // Record the purchase
                recordPurchase(context, purchase)
                purchaseList.add(purchase)
            }
        }
    }

    /**
     * Returns right away without network or when premium is already enabled. All later work runs
     * in a coroutine and does not block the caller.
     */
    fun syncPurchasesInBackground(context: Context, eventScreenName: String) {
        try {
            // Only run if network is available
            if (!NetworkUtils.isNetworkConnected(context)) return

            // Don't sync if user already has premium
            if (AppSettings.alwaysEnabled(context)) return
            // A new CoroutineScope is created on every call and is not tied to any lifecycle, so
            // the work can outlive the caller.
            kotlinx.coroutines.CoroutineScope(Dispatchers.IO).launch {
                try {
                    val subscriptionIds = mutableListOf("weekly_premium", "monthly_premium", "yearly_premium")
                    val productIds = MyAppIsland.getPremiumProductIds()

                    // Assigning the field drops the reference to any connector from an earlier
                    // call.
                    billingConnector = BillingConnector(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY", null)
                        .setSubscriptionIds(subscriptionIds)
                        .setProductIds(productIds)
                        .enablePendingPurchases()
                        .enableAutoAcknowledge()
                        .build()
                    // The listener routes product details into cacheProductDetails and purchase
                    // reports into handlePurchases and handlePurchase.
                    billingConnector?.setUpdateListener(PurchaseUpdateListener(context))
                    // Nothing to look up if premium is already active
                    if (AppSettings.alwaysEnabled(context)) return@launch
                    val productList = SplashActivity.getProductList()
                    // This iterates whatever cacheProductDetails has stored so far; an empty list
                    // means no lookups happen.
                    for (productInfo in productList) {
                        billingConnector?.findPurchase(productInfo)?.let { purchase: PurchaseInfo ->
                            kotlinx.coroutines.withContext(Dispatchers.Main) {
                                recordPurchase(context, purchase)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Restores the user's purchases from Google Play: connects, records every purchase the store
     * reports for both product types, then calls onComplete once on the main thread and closes the
     * connection. A billing error ends the flow too, with nothing recorded.
     */
    fun restorePurchases(activity: Activity, onComplete: () -> Unit) {
        // Any exception while building or wiring the connector is swallowed, and onComplete is
        // then never called.
        try {
            val subscriptionIds = mutableListOf("weekly_premium", "monthly_premium", "yearly_premium")
            val productIds = MyAppIsland.getPremiumProductIds()
            val connector = BillingConnector(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY", null)
                .setSubscriptionIds(subscriptionIds)
                .setProductIds(productIds)
                .build()
            // One purchase report comes per product type that has ids
            var pendingTypes = if (productIds.isEmpty()) 1 else 2
            // The finished flag makes release and onComplete run once, even when an error arrives
            // along with purchase reports.
            var finished = false
            val finish = {
                if (!finished) {
                    finished = true
                    connector.release()
                    onComplete()
                }
            }
            connector.setUpdateListener(object : BillingListener {
                override fun onProductDetails(productDetails: List<ProductInfo>) {}

                override fun onPurchasesUpdated(productType: ProductType, purchases: List<PurchaseInfo>) {
                    handlePurchases(activity, purchases)
                    // With non-empty productIds, pendingTypes starts at 2: the first report lowers
                    // it to 1 and the second to 0, which calls finish. With empty productIds it
                    // starts at 1, so one report finishes.
                    pendingTypes--
                    if (pendingTypes <= 0) finish()
                }

                override fun onPurchasesRestored(purchases: List<PurchaseInfo>) {}

                override fun onPurchaseRestored(purchase: PurchaseInfo) {}

                override fun onPurchaseFailed(purchase: PurchaseInfo) {}

                // An error finishes at once, so reports that come later are ignored by the
                // finished guard.
                override fun onBillingError(billingConnector: BillingConnector, response: BillingResponse) {
                    finish()
                }
            })
        } catch (e: Exception) {
        }
    }

    // ============ HELPERS ============

    private fun matchesProductId(productId: String, productInfo: ProductInfo): Boolean {
        // The comparison ignores case, so "Weekly_Premium" matches "weekly_premium".
        return productInfo.productId.equals(productId, ignoreCase = true)
    }

    private fun parseIsoPeriodDays(period: String): Long {
        return try {
            // Only the first number-and-unit pair is read. "P2W" gives 14, "P1M" gives 30, and
            // "P1Y2M" stops at "P1Y", giving 365. A string with no match gives 0.
            val match = Regex("P(\\d+)([DWMY])").find(period) ?: return 0L
            // An overflowing number makes toLong throw, and the catch below turns that into 0.
            val value = match.groupValues[1].toLong()
            when (match.groupValues[2]) {
                "D" -> value
                "W" -> value * 7
                "M" -> value * 30
                "Y" -> value * 365
                else -> 0L
            }
        } catch (e: Exception) {
            0L
        }
    }


    // ============ ANALYTICS ============

    fun trackPurchaseEvent(purchaseInfo: PurchaseInfo, context: Context) {
        // Sends at most one Firebase event per purchase token, with the price taken from
        // MyAppIsland for the plan.
        try {
            val purchaseId = purchaseInfo.purchaseToken
            if (!NotchPreferences.isLoggedIn(context, purchaseId)) {
                val productid = purchaseInfo.product
                // The token is marked as logged before the event is built, so an unknown id or a
                // later exception still counts as logged and is never retried.
                NotchPreferences.setLoggedIn(context, purchaseId)

                // Establish event name and price based on productid
                val (eventName, price) = when {
                    // Substring checks run in order, so an id containing both "monthly" and
                    // "yearly" is reported as monthly. Lifetime ids need an exact match, ignoring
                    // case.
                    productid.contains("monthly", ignoreCase = true) ->
                        "SuccessNew_Monthly" to MyAppIsland.getMonthlyPrice()

                    productid.contains("yearly", ignoreCase = true) ->
                        "SuccessNew_Yearly" to MyAppIsland.getYearlyPrice()

                    productid.contains("weekly", ignoreCase = true) ->
                        "SuccessNew_Weekly" to MyAppIsland.getWeeklyPrice()

                    productid.equals("lifetime_premium", ignoreCase = true) ->
                        "SuccessNew_Lifetime" to MyAppIsland.getLifetimePrice(productid)

                    productid.equals("lifetime_35_percent_premium", ignoreCase = true) ->
                        "SuccessNew_Lifetime_35" to MyAppIsland.getLifetimePrice(productid)

                    productid.equals("lifetime_50_percent_premium", ignoreCase = true) ->
                        "SuccessNew_Lifetime_50" to MyAppIsland.getLifetimePrice(productid)

                    else -> null to null
                }

                // Ids that match none of the cases give null to null and log nothing.
                if (eventName != null && price != null) {
                    val params = Bundle().apply {
                        // The currency is always INR, whatever price the store showed.
                        putString(FirebaseAnalytics.Param.CURRENCY, "INR")
                        putDouble(FirebaseAnalytics.Param.VALUE, price)
                    }
                    Firebase.analytics.logEvent(eventName, params)
                }
            }
        } catch (e: Exception) {}
    }

    // ============ LOGGING ============


    private fun logPurchaseAcknowledge(context: Context, purchase: PurchaseInfo) {
        try {
            // The event name carries the product id as-is, for example
            // PurchaseAcknowledge_lifetime_premium.
            MyAppIsland.logEvent(context, "PremiumScreen", "PurchaseAcknowledge_${purchase.product}")
        } catch (e: Exception) {}
    }

    private fun logWeeklyAcknowledge(context: Context) {
        try {
            MyAppIsland.logEvent(context, "PremiumScreen", "PurchaseAcknowledge_weekly_premium")
        } catch (e: Exception) {}
    }

    private fun logMonthlyAcknowledge(context: Context) {
        try {
            MyAppIsland.logEvent(context, "PremiumScreen", "PurchaseAcknowledge_monthly_premium")
        } catch (e: Exception) {}
    }

    private fun logYearlyAcknowledge(context: Context) {
        try {
            MyAppIsland.logEvent(context, "PremiumScreen", "PurchaseAcknowledge_yearly_premium")
        } catch (e: Exception) {}
    }

    // ============ PURCHASE LISTENER ============

    private class PurchaseUpdateListener(private val context: Context) : BillingListener {

        override fun onBillingError(billingConnector: BillingConnector, response: BillingResponse) {
            // Billing errors are not handled here
        }

        /**
         * Each detail goes to cacheProductDetails under its own productId, which replaces earlier
         * cached entries for that id.
         */
        override fun onProductDetails(productDetails: List<ProductInfo>) {
            try {
                if (productDetails.isNotEmpty()) {
                    for (productInfo in productDetails) {
                        cacheProductDetails(productInfo.productId, productInfo)
                    }
                }
            } catch (e: Exception) {
            }
        }

        override fun onPurchasesUpdated(
            productType: ProductType,
            purchases: List<PurchaseInfo>
        ) {
            // Updated purchases go through tracking, deduplication and recording, but are not
            // acknowledged in the log.
            handlePurchases(context, purchases)
        }

        override fun onPurchaseFailed(purchase: PurchaseInfo) {
            // Purchase failed, nothing to do
        }

        override fun onPurchaseRestored(purchase: PurchaseInfo) {
            // A single restored purchase takes the handlePurchase path, including the acknowledge
            // log for Activity contexts.
            handlePurchase(context, purchase)
        }

        /**
         * Restored lists are tracked and recorded but, unlike in handlePurchases, not added to
         * purchaseList.
         */
        override fun onPurchasesRestored(purchases: List<PurchaseInfo>) {
            if (purchases.isNotEmpty()) {
                for (purchase in purchases) {
                    trackPurchaseEvent(purchase, context)
                    recordPurchase(context, purchase)
                }
            }
        }
    }


}
