/*
 * Shows a discount offer screen that sells a lifetime product at a percentage read from
 * NotchPreferences, next to a yearly subscription, and runs purchases through a BillingConnector.
 * onCreate sets up the window and views and fills prices from the product list cached in
 * SplashActivity. It then builds the connector, whose onProductDetails callback fills the same
 * price views again from fresh data. The plan choice is kept in the companion's selectedPlan:
 * applyPlanSelection highlights that plan and labels the claim button, and updateUiState forces
 * lifetime once premium is owned. Back press first shows an exit offer, and only a later back
 * press releases the connector and closes the screen.
 */
package com.zentenix.notchscreenviex.discountscreens

import android.animation.Animator
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.airbnb.lottie.LottieAnimationView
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
import app.recorder.StringResolver
import app.dialogs.PremiumDialogManager
import app.ads.ConnectionDialog
import app.dialogs2.OfferExitDialog
import app.dialogs2.PremiumActivatedDialog
import discount.DiscountBarBinder
import discount.DiscountBarManager
import connector.BillingConnector
import enums.ProductType
import listeners.BillingListener

/**
 * Every view property is found lazily with findViewById, so none may be read before setContentView
 * in onCreate. A null result returned through the non-null TextView or layout return types of the
 * finder helpers throws at first access. confettiAnimation is the one exception, because its type
 * is nullable.
 */
class DiscountFridayPlansActivity : AppCompatActivity() {
    /**
     * Defaults to 35 and is replaced in onCreate by NotchPreferences.getDailyPercent. Only 35 and
     * 50 are told apart. For any other value, for example 40, the label reads "50%" and
     * claimPremium buys lifetime_50_percent_premium, but neither discounted price branch fills the
     * price views.
     */
    private var discountPercent = 35
    /**
     * Read once in onCreate from the "confetti_show" intent extra and decides whether the confetti
     * animation plays.
     */
    var confettiShow: Boolean = false
    /**
     * Stays null until setupBilling runs at the end of onCreate, so every use checks for null
     * first. It is released both in exitScreen and in onDestroy.
     */
    private var billingConnector: BillingConnector? = null
    /**
     * elapsedRealtime of the last purchase or subscribe launch. claimPremium ignores taps that
     * come less than 1500 ms after it.
     */
    private var lastClickTime: Long = 0L
    /**
     * The stop-premium dialog that is currently built. showStopPremiumDialog replaces it, and the
     * dialog click handlers dismiss it.
     */
    private var dialog: Dialog? = null
    /**
     * Set by the first back press, so that the next back press skips the exit offer and leaves the
     * screen.
     */
    private var exiting = false

    // Navbar
    private val faqButton: TextView by lazy { findFaqView(this) }
    private val restoreButton: TextView by lazy { findRestoreView(this) }
    private val helpButton: TextView by lazy { findHelpView(this) }
    private val waveView: View by lazy { findWaveView(this) }

    // Offer views
    private val closeButton: ImageView by lazy { findCloseButton(this) }
    private val claimNowButton: TextView by lazy { findClaimNowView(this) }
    private val congratsText: TextView by lazy { findCongratsView(this) }
    private val claimOfferButton: LinearLayout by lazy { findClaimOfferView(this) }
    /**
     * Nullable, so a layout without lottieConfetti only skips the confetti, through the safe calls
     * in onCreate.
     */
    private val confettiAnimation: LottieAnimationView? by lazy { findConfettiView(this) }
    private val percentageText: TextView by lazy { findPercentageView(this) }
    private val originalPriceText: TextView by lazy { findOriginalPriceView(this) }
    private val originalPrice2Text: TextView by lazy { findOriginalPrice2View(this) }
    private val discountedPriceText: TextView by lazy { findDiscountedPriceView(this) }

    // Second pricing block
    private val discountedPrice2Text: TextView by lazy { findDiscountedPrice2View(this) }
    private val yearlyPriceText: TextView by lazy { findYearlyPriceView(this) }

    /**
     * Visible only while NotchPreferences reports an owned yearly plan. updateUiState toggles it.
     */
    private val activeYearText: TextView by lazy { findActiveYearView(this) }

    // Plan selection buttons
    private val yearlyPlanButton: RelativeLayout by lazy { findYearlyPlanView(this) }
    private val lifetimePlanButton: LinearLayout by lazy { findLifetimePlanView(this) }

    /**
     * The first back press shows OfferExitDialog with DiscountBarManager.storyKey. Its first
     * callback does nothing, and its second calls handleBackPress, which leaves through
     * exitScreen. The return stops the screen from closing underneath the dialog. Close, restore
     * and claim for an existing premium user also call onBackPressed, so they pass through this
     * same offer step.
     */
    override fun onBackPressed() {
        if (!exiting) {
            exiting = true
            OfferExitDialog.showExitOffer(
                this,
                DiscountBarManager.storyKey,
                { noOpCallback() },
            ) { handleBackPress(this) }
            return
        }
        exitScreen()
    }

    /**
     * Releases the connector and ignores any failure, so that closing always goes ahead. The
     * release runs again in onDestroy. super.onBackPressed then does the default back handling.
     */
    private fun exitScreen() {
        try {
            billingConnector?.release()
        } catch (ignored: Exception) {
        }
        super.onBackPressed()
    }

    /**
     * Measures the current text width in pixels with the view's own Paint, so one span of the
     * two-colour horizontal gradient covers the text exactly, and REPEAT tiles any overflow. With
     * null positions the two colours are spread evenly. If the text changes later, the width is
     * stale until this runs again.
     */
    private fun updateCongratsGradient() {
        val textWidth = congratsText.getPaint().measureText(congratsText.getText().toString())

        val textShader: Shader = LinearGradient(
            0f, 0f, textWidth, 0f,
            intArrayOf(
                Color.parseColor("#7A0099"),
                Color.parseColor("#007099")
            ),
            null, Shader.TileMode.REPEAT
        )
        congratsText.getPaint().setShader(textShader)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_friday_plans)
        // Edge-to-edge lets content draw under the system bars. The listener below pads the root
        // by the system bar insets, so the content stays clear of them, and it returns the insets
        // unconsumed.
        enableEdgeToEdge()
        val root = findViewById<View>(R.id.main)
        ViewCompat.setOnApplyWindowInsetsListener(
            root,
            OnApplyWindowInsetsListener { v: View, insets: WindowInsetsCompat ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                insets
            })
        try {
            // On API 30 and above the status bar is shown through WindowInsetsController. The
            // second argument of setSystemBarsAppearance is the mask, so only the
            // APPEARANCE_LIGHT_STATUS_BARS bit is affected. Older versions use the deprecated
            // flags, which include the light status bar flag. Any failure is swallowed and the
            // window keeps its defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getWindow().setDecorFitsSystemWindows(false)
                val controller = getWindow().getInsetsController()
                if (controller != null) {
                    controller.show(WindowInsets.Type.statusBars())
                }
                if (controller != null) {
                    controller.setSystemBarsAppearance(
                        8, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS

                    )
                }
            } else {
                this.window.decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                )
            }
        } catch (ignored: Exception) {
        }
        confettiShow = getIntent().getBooleanExtra("confetti_show", false)
        discountPercent = NotchPreferences.getDailyPercent(this)
        // Default plan is Lifetime
        selectedPlan = "lifetime"
        // The event name carries the percent, for example "DiscountScreenShow_Per_50".
        MyAppIsland.logAnalyticsEvent(
            this,
            "FridayPlansScreen",
            "DiscountScreenShow_Per_" + discountPercent
        )
        // Plays once when the extra asks for it. The listener hides the view on end or cancel, so
        // it does not stay over the offer. It is added right after playAnimation on the same
        // thread, so the end event still reaches it.
        if (confettiShow) {
            confettiAnimation?.setVisibility(View.VISIBLE)
            confettiAnimation?.playAnimation()
            confettiAnimation?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    confettiAnimation?.setVisibility(View.INVISIBLE)
                }

                override fun onAnimationCancel(animation: Animator) {
                    confettiAnimation?.setVisibility(View.INVISIBLE)
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        findViewById<TextView>(R.id.ppText).setOnClickListener { v -> onPrivacyClick(this, v) }
        faqButton.setOnClickListener { v -> onFaqClick(this, v) }
        restoreButton.setOnClickListener { v -> onRestoreClick(this, v) }
        helpButton.setOnClickListener { v -> onHelpClick(this, v) }
        // 35 shows "35%" and every other value shows "50%".
        percentageText.setText(if (discountPercent == 35) "35%" else "50%")
        updateCongratsGradient()
        DiscountBarBinder().bind(waveView)
        closeButton.setOnClickListener { v -> onCloseClick(this, v) }
        claimOfferButton.setOnClickListener { v -> onClaimOfferClick(this, v) }
        // Runs before the click listeners are attached, so the screen opens with lifetime
        // highlighted and the claim button already labelled.
        applyPlanSelection()
        // Plan selection click listeners
        yearlyPlanButton.setOnClickListener { v -> onYearlyPlanClick(this, v) }
        lifetimePlanButton.setOnClickListener { v -> onLifetimeClick(this, v) }
        // Fills prices at once from the product list cached by SplashActivity, without waiting for
        // the connector. An exception outside the yearly branch's own try stops the loop, and
        // products that come after it in the list are left unfilled.
        try {
            val productDetailsList = SplashActivity.productList()
            if (!productDetailsList.isEmpty() && productDetailsList.size >= 1) {
                for (productDetails in productDetailsList) {
                    if (productDetails.productId == "yearly_premium") {
                        try {
                            // Uses the first offer's first pricing phase. If that phase is empty
                            // or reads "Free", the second offer's first phase is used instead. For
                            // example, "Free" followed by "$19.99" shows "$19.99". If both are
                            // empty, continue moves on to the next product. A product with only
                            // one offer throws on index 1, the inner catch absorbs it, and the
                            // text stays unchanged.
                            var yearPrice =
                                productDetails.offerDetails[0].pricingPhases[0].formattedPrice
                            if (yearPrice == null || yearPrice.isEmpty() || yearPrice.equals(
                                    "Free",
                                    ignoreCase = true
                                )
                            ) {
                                yearPrice =
                                    productDetails.offerDetails[1].pricingPhases[0].formattedPrice
                                if (yearPrice == null || yearPrice.isEmpty()) continue
                            }
                            yearlyPriceText.setText(yearPrice)
                            // setPriceText replaces the plain text just set with a version whose
                            // decimal part is shrunk.
                            setPriceText(yearlyPriceText, yearPrice)
                        } catch (ignored: Exception) {
                        }
                    } else if (productDetails.productId == "lifetime_premium") {
                        // The full lifetime price goes into both original price views, the main
                        // block and the second block.
                        val lifetimePrice: String? = productDetails.price
                        if (lifetimePrice != null && lifetimePrice.length > 0) {
                            originalPriceText.setText(lifetimePrice)
                            originalPrice2Text.setText(lifetimePrice)
                            setPriceText(originalPriceText, lifetimePrice)
                            setPriceText(originalPrice2Text, lifetimePrice)
                        }
                    } else if (discountPercent == 35 && productDetails.productId == ("lifetime_35_percent_premium")) {
                        val discounted: String? = productDetails.price
                        if (discounted != null && discounted.length > 0) {
                            discountedPriceText.setText(discounted)
                            discountedPrice2Text.setText(discounted)
                            setPriceText(discountedPriceText, discounted)
                            setPriceText(discountedPrice2Text, discounted)
                        }
                    } else if (discountPercent == 50 && productDetails.productId == ("lifetime_50_percent_premium")) {
                        val discounted: String? = productDetails.price
                        if (discounted != null && discounted.length > 0) {
                            discountedPriceText.setText(discounted)
                            discountedPrice2Text.setText(discounted)
                            setPriceText(discountedPriceText, discounted)
                            setPriceText(discountedPrice2Text, discounted)
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        // Builds the connector, which may later refill the prices, and then applies the premium
        // state to the views.
        setupBilling()
        updateUiState()
    }

    /**
     * A null check guards the release, and any exception is swallowed so that super.onDestroy
     * always runs.
     */
    override fun onDestroy() {
        try {
            if (billingConnector != null) {
                billingConnector!!.release()
            }
        } catch (ignored: Exception) {
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads premium state after the user returns from billing, restore, or other screens
        // this one opened.
        updateUiState()
    }

    // Shrinks the decimal part of the price
    fun setPriceText(textView: TextView, fullText: String) {
        try {
            val startIndex = fullText.indexOf('.')
            if (startIndex == -1) {
                textView.setText(fullText)
            } else {
                val spannable: Spannable = SpannableString(fullText)
                spannable.setSpan(
                    RelativeSizeSpan(0.6f),
                    startIndex, fullText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                textView.setText(spannable, TextView.BufferType.SPANNABLE)
            }
        } catch (e: Exception) {
            textView.setText(fullText)
        }
    }

    /**
     * Resets both plan buttons to unselected, then highlights the one named in selectedPlan. For
     * yearly, the claim label is "unsubscribe" when a yearly plan is owned. Otherwise it depends
     * on BillingManager.yearlyPeriodDays: 0 gives get_premium_now, 1 gives the singular trial
     * string, and any other count, such as 3, goes into the plural trial string. For lifetime, the
     * label is already_activated for premium users and claim_offer for everyone else.
     */
    private fun applyPlanSelection() {
        // Reset all buttons to unselected
        yearlyPlanButton.setBackgroundResource(R.drawable.bg_border_unselected)
        yearlyPlanButton.setElevation(0f)
        lifetimePlanButton.setBackgroundResource(R.drawable.bg_border_unselected)
        lifetimePlanButton.setElevation(0f)

        // Highlight the selected plan
        if (selectedPlan == "yearly") {
            yearlyPlanButton.setBackgroundResource(R.drawable.border_selected_15)
            yearlyPlanButton.setElevation(
                getResources().getDimension(com.intuit.sdp.R.dimen._5sdp)
            )
            if (NotchPreferences.hasYearlyPlan(this)) {
                claimNowButton.setText(StringResolver.getString(this, R.string.unsubscribe_now))
            } else {
                val trialDays = BillingManager.yearlyPeriodDays
                val text = when {
                    trialDays == 0L -> StringResolver.getString(this, R.string.get_premium_now)
                    trialDays == 1L -> StringResolver.getFormattedString(this, R.string.start_day_trial, trialDays)
                    else -> StringResolver.getFormattedString(this, R.string.start_days_trial, trialDays)
                }
                claimNowButton.setText(text)
            }
        } else if (selectedPlan == "lifetime") {
            lifetimePlanButton.setBackgroundResource(R.drawable.friday_dr_bg2)
            lifetimePlanButton.setElevation(
                getResources().getDimension(com.intuit.sdp.R.dimen._5sdp)
            )
            if (AppSettings.alwaysEnabled(this) || NotchPreferences.isAlwaysAllowed(this)) {
                claimNowButton.setText(StringResolver.getString(this, R.string.already_activated))
            } else {
                claimNowButton.setText(StringResolver.getString(this, R.string.claim_offer))
            }
        }

        // Runs last so that the premium override in updateUiState wins. For a premium user who
        // picked yearly, it hides the yearly button and highlights lifetime again.
        updateUiState()
    }

    /**
     * Called from onCreate, onResume, applyPlanSelection, claimOffer and the billing callbacks.
     * Premium means either AppSettings.alwaysEnabled or NotchPreferences.isAlwaysAllowed. Only the
     * premium case changes the plan views, while the active-year label follows the yearly plan
     * alone.
     */
    fun updateUiState() {
        val isYearlyActive = NotchPreferences.hasYearlyPlan(this)
        activeYearText.setVisibility(if (isYearlyActive) View.VISIBLE else View.GONE)

        // If the user is already premium, only the lifetime plan is shown.
        if (AppSettings.alwaysEnabled(this) || NotchPreferences.isAlwaysAllowed(this)) {
            yearlyPlanButton.setVisibility(View.GONE)
            selectedPlan = "lifetime"
            lifetimePlanButton.setBackgroundResource(R.drawable.friday_dr_bg2)
            lifetimePlanButton.setElevation(
                getResources().getDimension(com.intuit.sdp.R.dimen._5sdp)
            )
        }
    }

    /**
     * Needs the cached product list. If it is missing or empty, the general premium screen opens
     * instead. For yearly, a missing yearly_premium product also opens that screen, and an owned
     * subscription opens the stop dialog instead of buying. For lifetime, a premium user gets a
     * toast and goes through onBackPressed, and otherwise the product matching discountPercent is
     * bought.
     */
    private fun claimPremium() {
        val productDetailsList = SplashActivity.productList()
        if (productDetailsList != null && !productDetailsList.isEmpty()) {
            if (selectedPlan == "yearly") {
                val hasYearly = productDetailsList.any { it.productId == "yearly_premium" }
                if (!hasYearly) {
                    PremiumDialogManager.openPremiumScreen(this, source = "PremiumScreen")
                    return
                }
                if (NotchPreferences.hasYearlyPlan(this)) {
                    showStopPremiumDialog("yearly_premium")
                    return
                }
                // Debounce: with lastClickTime at 10000, a tap at 11000 (1000 ms later) is
                // dropped, while a tap at 11600 sets lastClickTime and subscribes.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()
                if (billingConnector != null) {
                    billingConnector!!.subscribe(this, "yearly_premium", 0)
                }
            } else {
                if (AppSettings.alwaysEnabled(this) || NotchPreferences.isAlwaysAllowed(this)) {
                    Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()
                    onBackPressed()
                    return
                }
                MyAppIsland.logAnalyticsEvent(
                    this,
                    "FridayPlansScreen",
                    "ClaimLifetimeButton_Per_" + this.discountPercent
                )
                // 35 buys lifetime_35_percent_premium, and every other percent buys
                // lifetime_50_percent_premium.
                val productId = if (this.discountPercent == 35) "lifetime_35_percent_premium" else "lifetime_50_percent_premium"
                val hasProduct = productDetailsList.any { it.productId == productId }
                if (!hasProduct) {
                    PremiumDialogManager.openPremiumScreen(this, source = "PremiumScreen")
                    return
                }
                // The same 1500 ms debounce as the yearly path, written as a positive check.
                // lastClickTime changes only when a purchase is actually launched.
                if (!AppSettings.alwaysEnabled(this) && SystemClock.elapsedRealtime() - lastClickTime >= 1500) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    if (billingConnector != null) {
                        billingConnector!!.purchase(this, productId)
                    }
                }
            }
        } else {
            PremiumDialogManager.openPremiumScreen(this, source = "PremiumScreen")
        }
    }

    /**
     * Any dialog already showing is dismissed before a new one is built, so only one stop dialog
     * is visible. The window is full width, centred and transparent, so the layout's own
     * background shows, and the activity behind is dimmed by 0.82. The close and cancel buttons
     * only dismiss it, while the positive button unsubscribes from the yearly plan.
     */
    private fun showStopPremiumDialog(subsType: String?) {
        try {
            if (dialog != null && dialog!!.isShowing()) {
                dialog!!.dismiss()
            }
        } catch (ignored: Exception) {
        }
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog_stop_premium)
        dialog!!.setCancelable(true)
        val window: Window? = dialog!!.getWindow()
        if (window != null) {
            window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            dialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params: WindowManager.LayoutParams? = window.getAttributes()
            if (params != null) {
                params.gravity = Gravity.CENTER
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.82f)
            window.setAttributes(params)
        }

        val btnCancel: TextView? = dialog!!.findViewById(R.id.btnDialogCancel)
        val btnPositive: TextView? = dialog!!.findViewById(R.id.btnDialogPositive)
        val closeDialog: ImageView? = dialog!!.findViewById(R.id.imgCloseDialog)
        closeDialog?.setOnClickListener { v -> onDialogDismissClick(this, v) }
        btnCancel?.setOnClickListener { v -> onDialogCancelClick(this, v) }
        btnPositive?.setOnClickListener { v -> onUnsubscribeClick(this, v) }
        try {
            // The dialog is not shown while the activity is finishing, and any exception from show
            // is ignored.
            if (!this.isFinishing) {
                dialog!!.show()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The one-time ids come from MyAppIsland.getPremiumProducts, and the subscription ids are the
     * weekly, monthly and yearly ones. Auto-acknowledge is turned on in the builder. The listener
     * must be attached before refreshPurchaseState reads purchases from the connector.
     */
    private fun setupBilling() {
        val premiumPlans = MyAppIsland.getPremiumProducts()
        val subscriptions: MutableList<String> = ArrayList<String>()
        subscriptions.add("weekly_premium")
        subscriptions.add("monthly_premium")
        subscriptions.add("yearly_premium")
        billingConnector = BillingConnector(
            this,
            "YOUR_BASE64_LICENSE_KEY",
            null
        ).setProductIds(premiumPlans)
            .setSubscriptionIds(subscriptions)
            .enableAutoAcknowledge()
            .build()
        billingConnector?.setUpdateListener(object : BillingListener {
            // Caches every product in BillingManager and then refills the price views with the
            // same rules as onCreate. Lifetime and yearly ids are matched ignoring case, while
            // discounted ids must match exactly. An exception is caught per product, so one bad
            // product does not stop the others.
            override fun onProductDetails(products: List<ProductInfo>) {
                if (!products.isEmpty()) {
                    for (product in products) {
                        val productId: String = product.productId
                        BillingManager.cacheProductDetails(productId, product)

                        try {
                            // 1. Lifetime Premium (Main Block)
                            if (productId.equals("lifetime_premium", ignoreCase = true)) {
                                val price: String? = product.price
                                if (price != null && !price.isEmpty()) {
                                    originalPriceText.setText(price)
                                    originalPrice2Text.setText(price)
                                    setPriceText(originalPriceText, price)
                                    setPriceText(originalPrice2Text, price)
                                }
                            }
                            // 2. Discounted Lifetime (Main Block + Second Block)
                            else if (discountPercent == 35 && product.productId == ("lifetime_35_percent_premium")) {
                                val discounted: String? = product.price
                                if (discounted != null && discounted.length > 0) {
                                    discountedPriceText.setText(discounted)
                                    discountedPrice2Text.setText(discounted)
                                    setPriceText(discountedPriceText, discounted)
                                    setPriceText(discountedPrice2Text, discounted)
                                }
                            } else if (discountPercent == 50 && product.productId == ("lifetime_50_percent_premium")) {
                                val discounted: String? = product.price
                                if (discounted != null && discounted.length > 0) {
                                    discountedPriceText.setText(discounted)
                                    discountedPrice2Text.setText(discounted)
                                    setPriceText(discountedPriceText, discounted)
                                    setPriceText(discountedPrice2Text, discounted)
                                }
                            }
                            // 3. Yearly Premium (Second Block)
                            else if (productId.equals("yearly_premium", ignoreCase = true)) {
                                var yearPrice: String? =
                                    product.offerDetails[0].pricingPhases[0].formattedPrice
                                if (yearPrice == null || yearPrice.isEmpty() || yearPrice.equals(
                                        "Free",
                                        ignoreCase = true
                                    )
                                ) {
                                    yearPrice =
                                        product.offerDetails[1].pricingPhases[0].formattedPrice
                                    // continue moves on to the next product and leaves the yearly
                                    // price unchanged when neither offer has a usable price.
                                    if (yearPrice == null || yearPrice.isEmpty()) continue
                                }
                                yearlyPriceText.setText(yearPrice)
                                setPriceText(yearlyPriceText, yearPrice)
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                }
                updateUiState()
            }

            override fun onPurchaseFailed(purchaseInfo: PurchaseInfo) {
            }

            // A single restored purchase is handed to BillingManager, and the premium views are
            // then refreshed.
            override fun onPurchaseRestored(purchaseInfo: PurchaseInfo) {
                BillingManager.handlePurchase(this@DiscountFridayPlansActivity, purchaseInfo)
                updateUiState()
            }

            override fun onPurchasesUpdated(type: ProductType, purchases: List<PurchaseInfo>) {
                BillingManager.handlePurchases(this@DiscountFridayPlansActivity, purchases)
                updateUiState()
            }

            override fun onBillingError(billingConnector: BillingConnector, response: BillingResponse) {
                BillingManager.handleBillingResponse(
                    this@DiscountFridayPlansActivity,
                    response
                )
            }

            // Each restored purchase is tracked and recorded. Only ids listed in
            // MyAppIsland.getPremiumProducts, the one-time ones, also log a purchase event with
            // their price and show the premium-activated dialog on the UI thread. Subscription
            // purchases are only recorded.
            override fun onPurchasesRestored(purchases: List<PurchaseInfo>) {
                var productId: String? = null
                if (!purchases.isEmpty()) {
                    for (purchase in purchases) {
                        BillingManager.trackPurchaseEvent(
                            purchase,
                            this@DiscountFridayPlansActivity
                        )
                        productId = purchase.product
                        BillingManager.recordPurchase(this@DiscountFridayPlansActivity, purchase)
                        if (MyAppIsland.getPremiumProducts().contains(productId)) {
                            this@DiscountFridayPlansActivity.runOnUiThread(Runnable {
                                try {
                                    MyAppIsland.logPurchaseEvent(
                                        "FridayPlansScreen",
                                        "PurchaseSuccess_" + productId,
                                        MyAppIsland.getProductPrice(productId)
                                    )
                                } catch (ignored: Exception) {
                                }
                                PremiumActivatedDialog.showPremiumActivated(this@DiscountFridayPlansActivity)
                            })
                        }
                    }
                }
                updateUiState()
            }
        })
        refreshPurchaseState()
    }

    /**
     * Skipped when AppSettings.alwaysEnabled already holds. Otherwise the connector is asked for a
     * purchase for each cached product, and the result is recorded even when it is null. An
     * exception stops the whole loop.
     */
    private fun refreshPurchaseState() {
        try {
            if (!AppSettings.alwaysEnabled(this)) {
                val productDetailsList = SplashActivity.productList()
                for (productDetails in productDetailsList) {
                    val purchaseInfo: PurchaseInfo? =
                        if (billingConnector != null) billingConnector!!.findPurchase(productDetails) else null
                    BillingManager.recordPurchase(this, purchaseInfo)
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Holds the plan choice and the click handlers. The handlers take the activity as an explicit
     * argument and reach its private members from there.
     */
    companion object {
        /**
         * Shared by every instance of the screen. Only "yearly" and "lifetime" are ever assigned,
         * and onCreate resets it.
         */
        private var selectedPlan = "lifetime" // "yearly" or "lifetime"
        private fun openFaq(activity: DiscountFridayPlansActivity, v: View) {
            MyAppIsland.logAnalyticsEvent(activity, "FridayPlansScreen", "FAQPress")
            activity.startActivity(Intent(activity, FAQActivity::class.java))
        }

        private fun openHelp(activity: DiscountFridayPlansActivity, v: View) {
            MyAppIsland.logAnalyticsEvent(activity, "FridayPlansScreen", "HelpPress")
            activity.startActivity(Intent(activity, HelpActivity::class.java))
        }

        /**
         * A premium user gets a toast and the back path, including the exit offer on the first
         * press. Without a network the connection dialog is shown. Otherwise BillingManager
         * restores the purchases and then re-applies the plan selection.
         */
        private fun restorePurchase(activity: DiscountFridayPlansActivity, v: View) {
            MyAppIsland.logAnalyticsEvent(activity, "FridayPlansScreen", "Restore3")
            if (AppSettings.alwaysEnabled(activity) || NotchPreferences.isAlwaysAllowed(activity)) {
                Toast.makeText(activity, "You are already premium user.", Toast.LENGTH_SHORT)
                    .show()
                activity.onBackPressed()
            } else if (NetworkUtils.isNetworkConnected(activity)) {
                BillingManager.restorePurchases(activity) { refreshPlanUi(activity) }
            } else {
                ConnectionDialog.showDialog(activity)
            }
        }

        /**
         * The exit offer dialog's second callback. Because exiting is already set, it goes
         * straight to exitScreen.
         */
        private fun handleBackPress(activity: DiscountFridayPlansActivity) {
            activity.exitScreen()
        }

        /**
         * Goes through onBackPressed, so the first tap on close shows the exit offer instead of
         * closing.
         */
        private fun closeScreen(activity: DiscountFridayPlansActivity, v: View) {
            MyAppIsland.logAnalyticsEvent(activity, "FridayPlansScreen", "Close")
            activity.onBackPressed()
        }

        /**
         * The event name carries the plan, for example "ClaimOffer_yearly". Without a network
         * nothing is bought and the connection dialog is shown.
         */
        private fun claimOffer(activity: DiscountFridayPlansActivity, v: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FridayPlansScreen",
                "ClaimOffer_" + selectedPlan
            )
            if (!NetworkUtils.isNetworkConnected(activity)) {
                ConnectionDialog.showDialog(activity)
                return
            }
            activity.claimPremium()
            activity.updateUiState()
        }

        /**
         * Sets the shared plan before applyPlanSelection reads it.
         */
        private fun selectYearly(activity: DiscountFridayPlansActivity, v: View) {
            selectedPlan = "yearly"
            activity.applyPlanSelection()
            MyAppIsland.logAnalyticsEvent(activity, "FridayPlansScreen", "YearlyButton")
        }

        private fun selectLifetime(activity: DiscountFridayPlansActivity, v: View) {
            selectedPlan = "lifetime"
            activity.applyPlanSelection()
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FridayPlansScreen",
                "LifetimeButton_Per_" + activity.discountPercent
            )
        }

        /**
         * A missing or blank privacy URL shows a toast. Chrome is tried first. If Chrome is not
         * installed, the package is cleared and any handler is tried. If that second start also
         * fails, the exception leaves its catch block and the outer catch shows the unable_to_open
         * toast.
         */
        private fun openPrivacyPolicy(activity: DiscountFridayPlansActivity, v: View) {
            MyAppIsland.logAnalyticsEvent(activity, "FridayPlansScreen", "PrivacyPolicyButton")
            try {
                if (MyAppIsland.getAppInstance()?.getAppDetails() == null || MyAppIsland.getAppInstance()
                        ?.getAppDetails()?.privacy == null || MyAppIsland.getAppInstance()
                        ?.getAppDetails()?.privacy?.trim()?.length == 0
                ) {
                    Toast.makeText(
                        activity,
                        StringResolver.getString(activity, R.string.unable_to_open),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                val browserIntent = Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        MyAppIsland.getAppInstance()?.getAppDetails()?.privacy
                    )
                )
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                browserIntent.setPackage("com.android.chrome")
                try {
                    activity.startActivity(browserIntent)
                } catch (ex: ActivityNotFoundException) {
                    browserIntent.setPackage(null)
                    activity.startActivity(browserIntent)
                } catch (ignored: Exception) {
                }
            } catch (e: Exception) {
                Toast.makeText(activity, StringResolver.getString(activity, R.string.unable_to_open), Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Only dismisses the dialog. The dialog field keeps the dismissed instance until the next
         * showStopPremiumDialog replaces it.
         */
        private fun dismissDialog(activity: DiscountFridayPlansActivity, v: View) {
            if (activity.dialog != null) {
                activity.dialog!!.dismiss()
            }
        }

        private fun dismissDialogOnCancel(activity: DiscountFridayPlansActivity, v: View) {
            dismissDialog(activity, v)
        }

        /**
         * Passed to the exit offer dialog as its first callback, where nothing needs to happen.
         */
        private fun noOpCallback() {
            noOp()
        }

        private fun noOp() {
        }

        /**
         * The finder helpers back the lazy view properties. Each one works only after
         * setContentView has run.
         */
        private fun findFaqView(activity: DiscountFridayPlansActivity): TextView {
            return activity.findViewById<TextView>(R.id.txtFAQButton)
        }

        private fun findRestoreView(activity: DiscountFridayPlansActivity): TextView {
            return activity.findViewById<TextView>(R.id.restore3Btn)
        }

        private fun findHelpView(activity: DiscountFridayPlansActivity): TextView {
            return activity.findViewById<TextView>(R.id.helpButton)
        }

        private fun findWaveView(activity: DiscountFridayPlansActivity): View {
            return activity.findViewById<View>(R.id.wave_friday_plans)
        }

        private fun findCloseButton(activity: DiscountFridayPlansActivity): ImageView {
            return activity.findViewById<ImageView>(R.id.btn_close)
        }

        private fun findClaimNowView(activity: DiscountFridayPlansActivity): TextView {
            return activity.findViewById<TextView>(R.id.txtClaimNow)
        }

        private fun findCongratsView(activity: DiscountFridayPlansActivity): TextView {
            return activity.findViewById<TextView>(R.id.txt_congrats)
        }

        private fun findClaimOfferView(activity: DiscountFridayPlansActivity): LinearLayout {
            return activity.findViewById<LinearLayout>(R.id.btnClaimOffer)
        }

        private fun findConfettiView(activity: DiscountFridayPlansActivity): LottieAnimationView? {
            return activity.findViewById<LottieAnimationView>(R.id.lottieConfetti)
        }

        private fun findPercentageView(activity: DiscountFridayPlansActivity): TextView {
            return activity.findViewById<TextView>(R.id.txt_percentage_discount)
        }

        private fun findOriginalPriceView(activity: DiscountFridayPlansActivity): TextView {
            return activity.findViewById<TextView>(R.id.txtOriginalPrice)
        }

        private fun findOriginalPrice2View(activity: DiscountFridayPlansActivity): TextView {
            return activity.findViewById<TextView>(R.id.txtOriginalPrice2)
        }

        private fun findDiscountedPriceView(activity: DiscountFridayPlansActivity): TextView {
            return activity.findViewById<TextView>(R.id.txtDiscountedPrice)
        }

        private fun findDiscountedPrice2View(activity: DiscountFridayPlansActivity): TextView {
            return activity.findViewById<TextView>(R.id.txtDiscountedPrice2)
        }

        private fun findYearlyPriceView(activity: DiscountFridayPlansActivity): TextView {
            return activity.findViewById<TextView>(R.id.txtYearlyPrice)
        }

        private fun findActiveYearView(activity: DiscountFridayPlansActivity): TextView {
            return activity.findViewById<TextView>(R.id.activeLayoutYear)
        }

        private fun findYearlyPlanView(activity: DiscountFridayPlansActivity): RelativeLayout {
            return activity.findViewById<RelativeLayout>(R.id.planBtnYearly)
        }

        private fun findLifetimePlanView(activity: DiscountFridayPlansActivity): LinearLayout {
            return activity.findViewById<LinearLayout>(R.id.planBtnLifetime)
        }

        /**
         * The click handlers forward to the matching action, so every listener in onCreate passes
         * the activity explicitly.
         */
        private fun onFaqClick(activity: DiscountFridayPlansActivity, v: View) {
            openFaq(activity, v)
        }

        private fun onHelpClick(activity: DiscountFridayPlansActivity, v: View) {
            openHelp(activity, v)
        }

        private fun onRestoreClick(activity: DiscountFridayPlansActivity, v: View) {
            restorePurchase(activity, v)
        }

        private fun onCloseClick(activity: DiscountFridayPlansActivity, v: View) {
            closeScreen(activity, v)
        }

        private fun onClaimOfferClick(activity: DiscountFridayPlansActivity, v: View) {
            claimOffer(activity, v)
        }

        private fun onYearlyPlanClick(activity: DiscountFridayPlansActivity, v: View) {
            selectYearly(activity, v)
        }

        private fun onLifetimeClick(activity: DiscountFridayPlansActivity, v: View) {
            selectLifetime(activity, v)
        }

        private fun onPrivacyClick(activity: DiscountFridayPlansActivity, v: View) {
            openPrivacyPolicy(activity, v)
        }

        private fun onDialogDismissClick(activity: DiscountFridayPlansActivity, v: View) {
            dismissDialog(activity, v)
        }

        private fun onDialogCancelClick(activity: DiscountFridayPlansActivity, v: View) {
            dismissDialogOnCancel(activity, v)
        }

        /**
         * Dismisses the dialog before calling unsubscribe on yearly_premium. The event is logged
         * under the "PremiumScreen" category, not this screen's category. Without a connector
         * nothing is unsubscribed.
         */
        private fun onUnsubscribeClick(activity: DiscountFridayPlansActivity, v: View) {
            if (activity.dialog != null) {
                activity.dialog!!.dismiss()
            }
            MyAppIsland.logAnalyticsEvent(activity, "PremiumScreen", "UnsubscribeButton_Yearly")
            if (activity.billingConnector != null) {
                activity.billingConnector!!.unsubscribe(activity, "yearly_premium")
            }
        }

        /**
         * The restore completion callback. applyPlanSelection itself ends with updateUiState, so
         * the premium state is applied as well.
         */
        private fun refreshPlanUi(activity: DiscountFridayPlansActivity) {
            activity.applyPlanSelection()
        }
    }
}
