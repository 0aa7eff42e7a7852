/*
 * Shows a scratch-card discount screen whose prices come first from the product list cached by
 * SplashActivity and then from live billing callbacks. onCreate sets up insets, buttons and cached
 * prices, then calls setupBillingConnector, which builds the connector, registers its listener and
 * refreshes recorded purchases. Scratching at least 40% of the card reveals it. The reveal then
 * either sends a premium user through the back flow, or records the discount, opens
 * DiscountFridayPlansActivity and finishes. discountPercent, read from preferences in onCreate,
 * decides which discounted product fills discountedPrice. The connector is released on the reveal,
 * back and destroy paths.
 */
package com.zentenix.notchscreenviex.discountscreens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.airbnb.lottie.LottieAnimationView
import com.anupkumarpanwar.scratchview.ScratchView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.FAQActivity
import com.zentenix.notchscreenviex.activity.HelpActivity
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.iapmodels.BillingResponse
import com.zentenix.notchscreenviex.iapmodels.ProductInfo
import com.zentenix.notchscreenviex.iapmodels.PurchaseInfo
import com.zentenix.notchscreenviex.utils.BillingManager
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import connector.BillingConnector
import listeners.BillingListener
import enums.ProductType
import app.ads.ConnectionDialog
import app.dialogs2.OfferExitDialog
import app.dialogs2.PremiumActivatedDialog
import app.recorder.StringResolver
import discount.DiscountBarManager
import discount.GradientTextHelper

class DiscountFridayScratchActivity : AppCompatActivity() {
    /**
     * Null until setupBillingConnector runs; release calls elsewhere use safe calls, so they do
     * nothing when it was never built.
     */
    var billingConnector: BillingConnector? = null
    /**
     * Set by the first back press, so a second press skips the exit offer and closes at once.
     */
    private var exitPending = false

    private fun setupBillingConnector() {
        // Built with the premium product ids plus three subscription ids and auto acknowledgement;
        // the listener registered below receives every billing result for this screen.
        billingConnector =
            BillingConnector(
                this,
                "YOUR_BASE64_LICENSE_KEY",
                null
            )
                .setProductIds(MyAppIsland.getPremiumProducts())
                .setSubscriptionIds(arrayListOf("weekly_premium", "monthly_premium", "yearly_premium"))
                .enableAutoAcknowledge()
                .build()
        if (this.billingConnector != null) {
            billingConnector!!.setUpdateListener(object : BillingListener {
                override fun onProductDetails(productDetails: List<ProductInfo>) {
                    // Each product is cached in BillingManager by id. An id starting with
                    // lifetime_premium (any case) fills originalPrice, and only the discounted id
                    // matching discountPercent fills discountedPrice. For example, with
                    // discountPercent 50, lifetime_35_percent_premium is cached but not shown.
                    // This repeats the onCreate loop, which instead requires an exact
                    // lifetime_premium match.
                    if (productDetails.isNotEmpty()) {
                        for (productInfo in productDetails) {
                            val productId = productInfo.productId
                            BillingManager.cacheProductDetails(productId, productInfo)
                            // The try sits inside the loop, so a failure on one product is
                            // swallowed and the next product is still handled.
                            try {
                                if (productId.startsWith("lifetime_premium", ignoreCase = true)) {
                                    val lifePrice = productInfo.price
                                    if (lifePrice != null && lifePrice.isNotEmpty()) {
                                        originalPrice.setText(lifePrice)
                                        setPriceText(originalPrice, lifePrice)
                                    }
                                } else {
                                    if (discountPercent == 35 && productInfo.productId == "lifetime_35_percent_premium") {
                                        val p35 = productInfo.price
                                        if (p35 != null && p35.isNotEmpty()) {
                                            discountedPrice.setText(p35)
                                            setPriceText(discountedPrice, p35)
                                        }
                                    } else if (discountPercent == 50 && productInfo.productId == "lifetime_50_percent_premium") {
                                        val p50 = productInfo.price
                                        if (p50 != null && p50.isNotEmpty()) {
                                            discountedPrice.setText(p50)
                                            setPriceText(discountedPrice, p50)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }

                override fun onPurchaseRestored(purchase: PurchaseInfo) {
                    BillingManager.handlePurchase(this@DiscountFridayScratchActivity, purchase)
                }

                override fun onPurchasesUpdated(productType: ProductType, purchases: List<PurchaseInfo>) {
                    BillingManager.handlePurchases(this@DiscountFridayScratchActivity, purchases)
                }

                override fun onBillingError(billingConnector: BillingConnector, response: BillingResponse) {
                    BillingManager.handleBillingResponse(this@DiscountFridayScratchActivity, response)
                }

                override fun onPurchaseFailed(purchase: PurchaseInfo) {}

                override fun onPurchasesRestored(purchases: List<PurchaseInfo>) {
                    // Shared across iterations; the posted runnable reads the value when it runs
                    var restoredProductId: String? = null
                    if (purchases.isNotEmpty()) {
                        for (restored in purchases) {
                            BillingManager.trackPurchaseEvent(restored, this@DiscountFridayScratchActivity)
                            restoredProductId = restored.product
                            BillingManager.recordPurchase(this@DiscountFridayScratchActivity, restored)
                            // Only ids in the premium product list lead to the success dialog;
                            // other restored purchases are still tracked and recorded above.
                            if (MyAppIsland.getPremiumProducts().contains(restoredProductId)) {
                                // Posted with runOnUiThread so the dialog is shown from the UI
                                // thread.
                                runOnUiThread(Runnable {
                                    handlePurchaseSuccess(
                                        restoredProductId,
                                        this@DiscountFridayScratchActivity
                                    )
                                })
                            }
                        }
                    }
                }

                // Logs the purchase with its id and price before showing the activation dialog; a
                // logging failure is ignored so the dialog still appears.
                private fun handlePurchaseSuccess(productId: String?, activity: DiscountFridayScratchActivity) {
                    try {
                        MyAppIsland.logPurchaseEvent(
                            "OfferFridayScratchScreen",
                            "PurchaseSuccess_" + productId,
                            MyAppIsland.getProductPrice(productId)
                        )
                    } catch (_: Exception) {
                    }
                    PremiumActivatedDialog.showPremiumActivated(activity)
                }
            })
        }

        // Runs even if the listener was not attached, and reads the product list cached by
        // SplashActivity rather than fresh billing details.
        refreshPurchaseStates()
    }

    /**
     * Lazy lookups resolve on first access, so they must not be touched before setContentView in
     * onCreate; billing callbacks arrive only after that point.
     */
    val percentageDiscount: TextView by lazy { findViewById<TextView>(R.id.txt_percentage_discount) }
    val originalPrice: TextView by lazy { findViewById<TextView>(R.id.txtOriginalPrice) }
    val discountedPrice: TextView by lazy { findViewById<TextView>(R.id.txtDiscountedPrice) }
    val scratchView: ScratchView by lazy { findViewById<ScratchView>(R.id.scratch_view) }
    val scratchText: TextView by lazy { findViewById<TextView>(R.id.txt_scratch) }
    val scratchLottie: LottieAnimationView by lazy { findViewById<LottieAnimationView>(R.id.scratch_lottie) }
    val fridayText: TextView by lazy { findViewById<TextView>(R.id.txt_friday) }
    val saleText: TextView by lazy { findViewById<TextView>(R.id.txt_sale) }
    val closeButton: ImageView by lazy { findViewById<ImageView>(R.id.btn_close) }
    val faqButton: TextView by lazy { findViewById<TextView>(R.id.txtFAQButton) }
    val restoreButton: TextView by lazy { findViewById<TextView>(R.id.restore3Btn) }
    val helpButton: TextView by lazy { findViewById<TextView>(R.id.helpButton) }
    /**
     * Stays 35 until onCreate replaces it with the stored daily percent.
     */
    var discountPercent = 35

    /**
     * Shrinks everything from the first '.' to the end to 60% size. For example, with "$4.99"
     * dotPos is 2, so ".99" is drawn smaller. A price without '.', such as "4,99", is set as plain
     * text, and any error also falls back to plain text.
     */
    fun setPriceText(textView: TextView, price: String) {
        try {
            val dotPos: Int = price.indexOf('.')
            if (dotPos == -1) {
                textView.setText(price)
                return
            }
            val span = SpannableString(price)
            span.setSpan(RelativeSizeSpan(0.6f), dotPos, price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.setText(span, TextView.BufferType.SPANNABLE)
        } catch (e: Exception) {
            textView.setText(price)
        }
    }

    /**
     * Each click handler forwards to a method that logs an OfferFridayScratchScreen analytics
     * event and then acts.
     */
    fun onCloseClicked(v: View?) {
        closeScreen(v)
    }

    fun closeScreen(v: View?) {
        MyAppIsland.logAnalyticsEvent(this, "OfferFridayScratchScreen", "Close")
        // Closing goes through onBackPressed, so the exit offer runs on the first close.
        onBackPressed()
    }

    fun onFaqClicked(v: View?) {
        openFaq(v)
    }

    fun openFaq(v: View?) {
        MyAppIsland.logAnalyticsEvent(this, "OfferFridayScratchScreen", "FAQPress")
        startActivity(Intent(this, FAQActivity::class.java))
    }

    fun onRestoreClicked(v: View?) {
        restorePurchases(v)
    }

    fun restorePurchases(v: View?) {
        MyAppIsland.logAnalyticsEvent(this, "OfferFridayScratchScreen", "Restore3")
        // Only users who are neither alwaysEnabled nor isAlwaysAllowed can restore. Such a user
        // gets the connection dialog when offline, and BillingManager.restorePurchases with an
        // empty callback when online. Premium users get a toast and leave through the back flow.
        if (!AppSettings.alwaysEnabled(this) && !NotchPreferences.isAlwaysAllowed(this)) {
            if (NetworkUtils.isNetworkConnected(this)) {
                BillingManager.restorePurchases(
                    this
                ) {  }
            } else {
                ConnectionDialog.showDialog(this)
            }
        } else {
            Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()
            onBackPressed()
        }
    }

    fun onPrivacyPolicyClicked(v: View?) {
        openPrivacyPolicy(v)
    }

    fun openPrivacyPolicy(v: View?) {
        MyAppIsland.logAnalyticsEvent(this, "OfferFridayScratchScreen", "PrivacyPolicyButton")
        try {
            val privacyUrl = MyAppIsland.getAppInstance()?.appDetails?.privacy
            // A null URL, or one that is blank once characters up to space are trimmed, shows the
            // unable_to_open toast instead of launching.
            if (privacyUrl == null || privacyUrl.trim { it <= ' ' }.isEmpty()) {
                Toast.makeText(this, StringResolver.getString(this, R.string.unable_to_open), Toast.LENGTH_SHORT).show()
                return
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The first launch targets one browser package. If that app is missing,
            // ActivityNotFoundException retries with the package cleared so any handler can open
            // the link. Other errors from the first launch are dropped silently. An error from the
            // retry reaches the outer catch and shows the toast.
            intent.setPackage("com.android.chrome")
            try {
                startActivity(intent)
            } catch (_: ActivityNotFoundException) {
                intent.setPackage(null)
                startActivity(intent)
            } catch (_: Exception) {
            }
        } catch (_: Exception) {
            Toast.makeText(this, StringResolver.getString(this, R.string.unable_to_open), Toast.LENGTH_SHORT).show()
        }
    }

    fun onHelpClicked(v: View?) {
        openHelp(v)
    }

    fun openHelp(v: View?) {
        MyAppIsland.logAnalyticsEvent(this, "OfferFridayScratchScreen", "HelpPress")
        startActivity(Intent(this, HelpActivity::class.java))
    }

    override fun onBackPressed() {
        // The first press runs the exit flow, which closes the screen when it is done
        if (!exitPending) {
            exitPending = true
            // Shows the exit offer keyed by DiscountBarManager.superFridayKey. The first lambda
            // does nothing, and the trailing one releases the connector and finishes the back
            // press.
            OfferExitDialog.showExitOffer(
                this,
                DiscountBarManager.superFridayKey,
                {  }
            ) {
                try {
                    billingConnector?.let { connector -> connector.release() }
                } catch (e: Exception) {
                }
                super.onBackPressed()
            }
        } else {
            // Second press while the offer flow is pending: release and close directly without
            // showing the dialog again.
            try {
                billingConnector?.let { connector -> connector.release() }
            } catch (e: Exception) {
            }
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_friday_scratch)
        enableEdgeToEdge()
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Apply padding to ensure UI isn't obscured by system bars
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            // Returning the insets unconsumed lets child views still receive them after the root
            // takes its padding.
            insets
        }

        try {
            // On API 30 and up, content is laid out behind the bars, the status bar is kept
            // visible and its icons are set dark for a light background. Older versions get the
            // same look through legacy flags. Any failure here leaves the default window styling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // -------- Android 11+ (new API) ----------
                getWindow().setDecorFitsSystemWindows(false)
                val controller = getWindow().getInsetsController()
                if (controller != null) {
                    controller.show(WindowInsets.Type.statusBars())
                }

                if (controller != null) {
                    controller.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                }
            } else {
                // -------- Android 10 and below (old API) ----------
                getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                )
            }
        } catch (_: Exception) {
        }
        // Any stored value other than 35 is labelled "50%" below. Only 35 or 50 matches a
        // discounted product, so any other value leaves discountedPrice as the layout text.
        discountPercent = NotchPreferences.getDailyPercent(this)
        MyAppIsland.logAnalyticsEvent(this, "OfferFridayScratchScreen", "DiscountScreenShow_Per_" + discountPercent)
        val ppText = findViewById<TextView>(R.id.ppText)
        ppText.setOnClickListener { v: View? -> onPrivacyPolicyClicked(v) }


        faqButton.setOnClickListener { v: View? -> onFaqClicked(v) }
        restoreButton.setOnClickListener { v: View? -> onRestoreClicked(v) }
        helpButton.setOnClickListener { v: View? -> onHelpClicked(v) }
        GradientTextHelper.applyGradient(
            fridayText,
            "#7A0099", "#007099"
        )
        GradientTextHelper.applyGradient(
            saleText,
            "#7A0099", "#007099"
        )

        closeButton?.setOnClickListener { v: View? -> onCloseClicked(v) }
        percentageDiscount.setText(if (discountPercent == 35) "35%" else "50%")
        try {
            // Seeds prices from the SplashActivity cache so they show before billing callbacks
            // arrive; onProductDetails later overwrites them with live values.
            if (SplashActivity.Companion.getProductList().isNotEmpty() && SplashActivity.Companion.getProductList().size >= 1) {
                for (productInfo in SplashActivity.Companion.getProductList()) {
                    if ("lifetime_premium" == productInfo.productId) {
                        val lifePrice = productInfo.price
                        if (lifePrice != null && lifePrice.isNotEmpty()) {
                            originalPrice.setText(lifePrice)
                            setPriceText(originalPrice, lifePrice)
                        }
                    } else {
                        if (discountPercent == 35 && productInfo.productId == "lifetime_35_percent_premium") {
                            val p35 = productInfo.price
                            if (p35 != null && p35.isNotEmpty()) {
                                discountedPrice.setText(p35)
                                setPriceText(discountedPrice, p35)
                            }
                        } else if (discountPercent == 50 && productInfo.productId == "lifetime_50_percent_premium") {
                            val p50 = productInfo.price
                            if (p50 != null && p50.isNotEmpty()) {
                                discountedPrice.setText(p50)
                                setPriceText(discountedPrice, p50)
                            }
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }

        // Called after the cached prices are applied, so live billing details replace them rather
        // than the reverse.
        setupBillingConnector()

        scratchView.setRevealListener(object : ScratchView.IRevealListener {
            override fun onRevealed(view: ScratchView?) {
                scratchLottie.pauseAnimation()
                scratchLottie.cancelAnimation()
                scratchLottie.clearAnimation()
                scratchView.setVisibility(View.GONE)
                // A premium user is sent back with a toast. Otherwise the scratch, daily discount
                // time, exclusive timer and Friday notch flags are all recorded before the plans
                // screen opens with confetti_show set to true.
                if (AppSettings.alwaysEnabled(this@DiscountFridayScratchActivity) || NotchPreferences.isAlwaysAllowed(
                        this@DiscountFridayScratchActivity
                    )
                ) {
                    Toast.makeText(
                        this@DiscountFridayScratchActivity,
                        "You are already premium user.",
                        Toast.LENGTH_SHORT
                    ).show()
                    onBackPressed()
                } else {
                    AppSettings.markFridayScratchUsed(this@DiscountFridayScratchActivity)
                    NotchPreferences.recordDailyDiscountTime(this@DiscountFridayScratchActivity)
                    NotchPreferences.startExclusiveDiscountTimer(this@DiscountFridayScratchActivity)
                    AppSettings.markFridayNotchShown(this@DiscountFridayScratchActivity)
                    startActivity(
                        Intent(
                            this@DiscountFridayScratchActivity,
                            DiscountFridayPlansActivity::class.java
                        ).putExtra("confetti_show", true)
                    )
                    // Disables the transition so the plans screen replaces this one without
                    // animation.
                    overridePendingTransition(0, 0)
                    try {
                        // Released before finish. onDestroy will call release again, and its try
                        // swallows any error from that second call.
                        billingConnector?.let { connector -> connector.release() }
                    } catch (e: Exception) {
                    }
                    finish()
                }
            }

            // Percent is compared as a fraction, so 0.4 or more forces a full reveal. Any scratch
            // progress, even below the threshold, stops and hides the animation and the hint text.
            override fun onRevealPercentChangedListener(view: ScratchView?, percent: Float) {
                if (percent >= 0.4) {
                    scratchView.reveal()
                }
                scratchLottie.pauseAnimation()
                scratchLottie.cancelAnimation()
                scratchLottie.clearAnimation()
                scratchLottie.setVisibility(View.GONE)
                scratchText.setVisibility(View.GONE)
            }
        })
    }

    /**
     * Release errors are swallowed, and finally guarantees super.onDestroy runs even if release
     * throws.
     */
    override fun onDestroy() {
        try {
            try {
                billingConnector?.let { connector -> connector.release() }
            } catch (e: Exception) {
            }
        } finally {
            super.onDestroy()
        }
    }

    /**
     * Skipped only when AppSettings.alwaysEnabled is true. For each cached product, the purchase
     * found by the connector is passed to recordPurchase; this is null when the connector is null.
     * Any exception silently ends the whole loop.
     */
    private fun refreshPurchaseStates() {
        try {
            val isDefault = AppSettings.alwaysEnabled(this)
            if (!isDefault) {
                for (p in SplashActivity.Companion.getProductList()) {
                    val pi = billingConnector?.findPurchase(p)
                    BillingManager.recordPurchase(this, pi)
                }
            }
        } catch (_: Exception) {
        }
    }

}
