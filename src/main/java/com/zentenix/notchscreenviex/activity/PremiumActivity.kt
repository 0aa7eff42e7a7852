/*
 * Shows the premium purchase screen, with four plans and their store prices, buy and restore
 * buttons, testimonials and a rotating carousel of user moments. Prices first come from
 * SplashActivity's cached product list and are replaced when the billing connector delivers
 * product details. Purchase results pass to BillingManager, and updateUiState then marks the owned
 * plans and relabels the buy button. Moment images are preloaded with Glide and counted down on a
 * latch; once all have finished, the four slots are filled and a handler swaps one slot every
 * three seconds. The coroutine scope, the handler and the connector are torn down in onDestroy.
 */
package com.zentenix.notchscreenviex.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.ConnectionDialog
import app.adapters.TestimonialAdapter
import app.dialogs2.PremiumActivatedDialog
import com.google.gson.Gson
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.iapmodels.BillingResponse
import com.zentenix.notchscreenviex.iapmodels.ProductInfo
import com.zentenix.notchscreenviex.iapmodels.PurchaseInfo
import com.zentenix.notchscreenviex.utils.BillingManager
import com.zentenix.notchscreenviex.utils.NotchPreferences
import connector.BillingConnector
import enums.ProductType
import listeners.BillingListener

import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.modelpremium.UserMoment
import com.zentenix.notchscreenviex.modelpremium.UserTestimonial
import com.google.android.material.imageview.ShapeableImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import androidx.media3.common.Player
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zentenix.notchscreenviex.R

import java.util.Comparator
import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

class PremiumActivity : Activity() {

    /** Image URLs of the moments in the carousel slots, in display order. */
    val pendingUrls = ArrayList<Any>()

    /** Image URLs already loaded once (Glide has them cached). */
    val loadedUrls = HashSet<Any>()

    /** Moments whose image finished loading. */
    val loadedMoments = ArrayList<UserMoment>()

    /**
     * Built in setupBilling and released in onDestroy; while it is null, a buy tap that passed its
     * checks does nothing.
     */
    private var billingConnector: BillingConnector? = null
    /**
     * Time of the last buy tap that reached the store call, in elapsedRealtime milliseconds.
     */
    private var lastClickTime: Long = 0L

    /** Opened from the first-run route (splash, language, welcome, push): closing goes on to MainActivity. */
    private var comesFromNew = false

    /** "weekly", "monthly", "yearly" or "lifetime". */
    private var selectedPlan = "yearly"

    /**
     * Runs the wait for the image preloads; it is cancelled in onDestroy, which interrupts a wait
     * still pending.
     */
    private val scope = MainScope()
    /**
     * Drives the moment rotation; onDestroy removes its callbacks so the self-posting loop stops.
     */
    private val momentHandler = Handler(Looper.getMainLooper())
    /**
     * Counts rotations; taken modulo the slot count, it picks the slots in turn: 0, 1, 2, 3, 0 and
     * so on.
     */
    private var nextMomentSlot = 0

    private val weeklyPlanButton: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.planBtnWeekly) }
    private val monthlyPlanButton: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.planBtnMonthly) }
    private val yearlyPlanButton: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.planBtnYearly) }
    private val lifetimePlanButton: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.planBtnLifetime) }
    private val weeklyPriceText: TextView by lazy { findViewById<TextView>(R.id.textWeeklyPrice) }
    private val monthlyPriceText: TextView by lazy { findViewById<TextView>(R.id.textMonthlyPrice) }
    private val yearlyPriceText: TextView by lazy { findViewById<TextView>(R.id.textYearlyPrice) }
    private val lifetimePriceText: TextView by lazy { findViewById<TextView>(R.id.textLifetimesPrice) }
    private val activeWeekText: TextView by lazy { findViewById<TextView>(R.id.activeLayoutWeek) }
    private val activeMonthText: TextView by lazy { findViewById<TextView>(R.id.activeLayoutMonth) }
    private val activeYearText: TextView by lazy { findViewById<TextView>(R.id.activeLayoutYear) }
    private val activeLifetimeText: TextView by lazy { findViewById<TextView>(R.id.activeLayoutLifetime) }
    private val buyButton: TextView by lazy { findViewById<TextView>(R.id.getPremButton) }

    /** The four moment slots of the carousel and their images. */
    private val momentSlots: List<RelativeLayout> by lazy {
        listOf(
            findViewById<RelativeLayout>(R.id.rel_user1),
            findViewById<RelativeLayout>(R.id.rel_user2),
            findViewById<RelativeLayout>(R.id.rel_user3),
            findViewById<RelativeLayout>(R.id.rel_user4)
        )
    }
    /**
     * Index i in this list belongs to slot i of momentSlots; both lists are always read with the
     * same index.
     */
    private val momentImages: List<ShapeableImageView> by lazy {
        listOf(
            findViewById<ShapeableImageView>(R.id.ig_user1),
            findViewById<ShapeableImageView>(R.id.ig_user2),
            findViewById<ShapeableImageView>(R.id.ig_user3),
            findViewById<ShapeableImageView>(R.id.ig_user4)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_new)
        comesFromNew = intent.getBooleanExtra("comesfrom_new", false)
        // Dated as shown on the launch route, so the review interval counts from this showing.
        if (comesFromNew) NotchPreferences.markPremiumShownDate(this)
        MyAppIsland.logAnalyticsEvent(this, "PremiumScreen", "PremiumScreenShow")

        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            MyAppIsland.logAnalyticsEvent(this, "PremiumScreen", "Close")
            closeScreen()
        }
        weeklyPlanButton.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(this, "PremiumScreen", "PlanSelected_weekly")
            selectPlan("weekly")
        }
        monthlyPlanButton.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(this, "PremiumScreen", "PlanSelected_monthly")
            selectPlan("monthly")
        }
        yearlyPlanButton.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(this, "PremiumScreen", "PlanSelected_yearly")
            selectPlan("yearly")
        }
        lifetimePlanButton.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(this, "PremiumScreen", "PlanSelected_lifetime")
            selectPlan("lifetime")
        }
        buyButton.setOnClickListener { onBuyClick() }
        findViewById<TextView>(R.id.restoreBtn).setOnClickListener { onRestoreClick() }

        // Prices cached at splash time fill the plans at once; fresh product details overwrite them.
        try {
            showPrices(SplashActivity.productList())
        } catch (ignored: Exception) {
        }
        // Highlights the default yearly plan and sets the buy label before billing starts, so the
        // connector's callbacks only refresh a screen that is already filled.
        selectPlan(selectedPlan)
        setupBilling()
        setupTestimonials()
        loadMoments()
    }

    /**
     * Ownership is read again each time the screen comes back, since a purchase or restore may
     * have changed it in the meantime.
     */
    override fun onResume() {
        super.onResume()
        updateUiState()
    }

    override fun onBackPressed() {
        closeScreen()
    }

    override fun onDestroy() {
        // Removing the handler's messages ends the rotation loop, which would otherwise repost
        // itself every 3000 ms. Cancelling the scope interrupts a preload wait still blocked on
        // the latch.
        momentHandler.removeCallbacksAndMessages(null)
        scope.cancel()
        try {
            billingConnector?.release()
        } catch (ignored: Exception) {
        }
        super.onDestroy()
    }

    /** From the first-run route there is no screen below this one, so MainActivity is opened. */
    private fun closeScreen() {
        if (comesFromNew) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    /**
     * Only the chosen plan gets the selected border. For example, "monthly" gives the monthly
     * button border_selected_15 and the other three bg_border_unselected.
     */
    private fun selectPlan(plan: String) {
        selectedPlan = plan
        val buttons = mapOf(
            "weekly" to weeklyPlanButton,
            "monthly" to monthlyPlanButton,
            "yearly" to yearlyPlanButton,
            "lifetime" to lifetimePlanButton
        )
        for ((name, button) in buttons) {
            button.setBackgroundResource(
                if (name == plan) R.drawable.border_selected_15 else R.drawable.bg_border_unselected
            )
        }
        updateUiState()
    }

    /** Marks the plans the user already owns; the buy button says so for an owned plan. */
    private fun updateUiState() {
        val lifetime = AppSettings.alwaysEnabled(this)
        val weekly = NotchPreferences.hasActiveWeeklyPlan(this)
        val monthly = NotchPreferences.isMonthlyPlanActive(this)
        val yearly = NotchPreferences.hasYearlyPlan(this)
        activeWeekText.visibility = if (weekly) View.VISIBLE else View.GONE
        activeMonthText.visibility = if (monthly) View.VISIBLE else View.GONE
        activeYearText.visibility = if (yearly) View.VISIBLE else View.GONE
        activeLifetimeText.visibility = if (lifetime) View.VISIBLE else View.GONE
        // Owning lifetime counts as owning any plan. Example: with yearly active and weekly
        // selected, the button says get premium. A selected lifetime plan counts as owned only
        // through the lifetime flag.
        val owned = lifetime || when (selectedPlan) {
            "weekly" -> weekly
            "monthly" -> monthly
            "yearly" -> yearly
            else -> false
        }
        buyButton.text = getString(if (owned) R.string.already_activated else R.string.get_premium_now)
    }

    /**
     * Any name other than the three subscriptions, "lifetime" included, maps to the lifetime
     * product.
     */
    private fun productIdOf(plan: String): String = when (plan) {
        "weekly" -> "weekly_premium"
        "monthly" -> "monthly_premium"
        "yearly" -> "yearly_premium"
        else -> "lifetime_premium"
    }

    /**
     * Buys the selected plan through the billing connector; premium is granted only when the store
     * reports the purchase (see setupBilling). Taps are throttled to one per 1500 ms.
     */
    private fun onBuyClick() {
        MyAppIsland.logAnalyticsEvent(this, "PremiumScreen", "BuyButton_" + selectedPlan)
        // The checks run in order: already premium, network, then whether the product is in the
        // cached list. Only a tap that passes all three is throttled. Example: two passing taps
        // 1000 ms apart means the second is dropped.
        if (AppSettings.alwaysEnabled(this)) {
            Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()
            return
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            ConnectionDialog.showDialog(this)
            return
        }
        val productId = productIdOf(selectedPlan)
        val products = SplashActivity.productList()
        if (products.none { it.productId == productId }) {
            app.dialogs.PremiumDialogManager.showNoPlansDialog(this, screenName = "PremiumScreen")
            return
        }
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) return
        lastClickTime = SystemClock.elapsedRealtime()
        val connector = billingConnector ?: return
        // Lifetime is a one-time purchase. The other plans go through subscribe, after a check
        // that the chosen plan isn't already active.
        if (selectedPlan == "lifetime") {
            connector.purchase(this, productId)
        } else {
            val owned = when (selectedPlan) {
                "weekly" -> NotchPreferences.hasActiveWeeklyPlan(this)
                "monthly" -> NotchPreferences.isMonthlyPlanActive(this)
                else -> NotchPreferences.hasYearlyPlan(this)
            }
            if (owned) {
                Toast.makeText(this, getString(R.string.already_activated), Toast.LENGTH_SHORT).show()
                return
            }
            connector.subscribe(this, productId, 0)
        }
    }

    private fun onRestoreClick() {
        MyAppIsland.logAnalyticsEvent(this, "PremiumScreen", "Restore")
        // Either premium flag counts as premium; the restore callback refreshes the plan badges
        // and the button.
        if (AppSettings.alwaysEnabled(this) || NotchPreferences.isAlwaysAllowed(this)) {
            Toast.makeText(this, "You are already premium user.", Toast.LENGTH_SHORT).show()
        } else if (NetworkUtils.isNetworkConnected(this)) {
            BillingManager.restorePurchases(this) { updateUiState() }
        } else {
            ConnectionDialog.showDialog(this)
        }
    }

    /** Writes each product's store price into its plan; a subscription shows its first paid phase. */
    private fun showPrices(products: List<ProductInfo>) {
        // Each product has its own try block, so one bad entry doesn't stop the rest.
        for (product in products) {
            try {
                // The first pricing phase with a price above zero is taken, so a free trial phase
                // is skipped. For phases of 0 and 4990000 micros, the second one's formatted price
                // is shown.
                val price: String? = if (product.productType == ProductType.SUBS) {
                    product.offerDetails.flatMap { it.pricingPhases }
                        .firstOrNull { it.priceAmountMicros > 0L }?.formattedPrice
                } else {
                    product.price
                }
                // An empty price leaves the current text in place, and unknown product ids are
                // ignored.
                if (price.isNullOrEmpty()) continue
                when (product.productId) {
                    "weekly_premium" -> weeklyPriceText.text = price
                    "monthly_premium" -> monthlyPriceText.text = price
                    "yearly_premium" -> yearlyPriceText.text = price
                    "lifetime_premium" -> lifetimePriceText.text = price
                }
            } catch (ignored: Exception) {
            }
        }
    }

    private fun setupBilling() {
        // These three are subscriptions; the one-time products come from
        // MyAppIsland.getPremiumProducts().
        val subscriptions = mutableListOf("weekly_premium", "monthly_premium", "yearly_premium")
        billingConnector = BillingConnector(this, "YOUR_BASE64_LICENSE_KEY", null)
            .setProductIds(MyAppIsland.getPremiumProducts())
            .setSubscriptionIds(subscriptions)
            .enableAutoAcknowledge()
            .build()
        billingConnector?.setUpdateListener(object : BillingListener {
            override fun onProductDetails(productDetails: List<ProductInfo>) {
                // Each product's details are cached in BillingManager before the prices are shown.
                for (product in productDetails) {
                    BillingManager.cacheProductDetails(product.productId, product)
                }
                showPrices(productDetails)
                updateUiState()
            }

            override fun onPurchasesUpdated(productType: ProductType, purchases: List<PurchaseInfo>) {
                // The updated purchases go to BillingManager, and then the badges and button are
                // refreshed.
                BillingManager.handlePurchases(this@PremiumActivity, purchases)
                updateUiState()
            }

            override fun onPurchasesRestored(purchases: List<PurchaseInfo>) {
                // Purchases just completed in the purchase flow.
                for (purchase in purchases) {
                    BillingManager.trackPurchaseEvent(purchase, this@PremiumActivity)
                    BillingManager.recordPurchase(this@PremiumActivity, purchase)
                    MyAppIsland.logPurchaseEvent(
                        "PremiumScreen",
                        "PurchaseSuccess_" + purchase.product,
                        MyAppIsland.getProductPrice(purchase.product)
                    )
                }
                updateUiState()
                // The activation dialog appears only when something was bought and the activity is
                // still alive to host it.
                if (purchases.isNotEmpty() && !isFinishing && !isDestroyed) {
                    PremiumActivatedDialog.showPremiumActivated(this@PremiumActivity)
                }
            }

            override fun onPurchaseRestored(purchase: PurchaseInfo) {
                // A single restored purchase goes to BillingManager, and then the state is
                // refreshed.
                BillingManager.handlePurchase(this@PremiumActivity, purchase)
                updateUiState()
            }

            override fun onPurchaseFailed(purchase: PurchaseInfo) {
            }

            override fun onBillingError(billingConnector: BillingConnector, response: BillingResponse) {
                BillingManager.handleBillingResponse(this@PremiumActivity, response)
            }
        })
    }

    /** Testimonials from remote config, those from the user's own country first. */
    private fun setupTestimonials() {
        val list = findViewById<RecyclerView>(R.id.rvTestimonials)
        // Copied into a list of Any to match the comparator's type; an empty list hides the row.
        val testimonials = ArrayList<Any>(RemoteUtils.getUserTestimonialListFromRemoteConfig())
        if (testimonials.isEmpty()) {
            list.visibility = View.GONE
            return
        }
        val countryCode = NetworkUtils.detectCountryCode(this)
        // The sort is stable, so country matches move to the front in their remote order, and the
        // rest keep their order too.
        testimonials.sortWith(TestimonialNameComparator(countryCode))
        val items = testimonials.map { it as UserTestimonial }
        list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = TestimonialAdapter(this, items) { position ->
            val item = items[position]
            MyAppIsland.logAnalyticsEvent(this, "PremiumScreen", "TestimonialPress")
            try {
                startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(item.userVideo), "video/*"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, getString(R.string.unable_to_open), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Parses the remote-config moments, preloads their images off the main thread and then fills the
     * four slots; afterwards one slot at a time swaps to a moment not shown yet.
     */
    private fun loadMoments() {
        // Missing, empty or unparsable JSON gives an empty list, which hides all four slots.
        val moments = try {
            val json = MyAppIsland.getAppInstance()?.getUserMomentDetails()
            if (json.isNullOrEmpty()) emptyList()
            else Gson().fromJson(json, Array<UserMoment>::class.java)?.toList() ?: emptyList()
        } catch (e: Exception) {
            emptyList<UserMoment>()
        }
        if (moments.isEmpty()) {
            momentSlots.forEach { it.visibility = View.GONE }
            return
        }
        // The latch holds one count per moment, and each moment releases exactly one. An image
        // already in loadedUrls releases at once; the others release through MomentImageListener
        // on load or failure. Failed images never reach loadedMoments.
        val latch = CountDownLatch(moments.size)
        for (moment in moments) {
            if (loadedUrls.contains(moment.userImage)) {
                loadedMoments.add(moment)
                latch.countDown()
                continue
            }
            Glide.with(this).load(moment.userImage)
                .listener(MomentImageListener(latch, this, moment.userImage.toString(), moment))
                .preload()
        }
        // The latch wait blocks, so it runs on IO; awaitThenCallback moves back to the main thread
        // to fill the slots.
        scope.launch(Dispatchers.IO) {
            awaitThenCallback(latch) { showFirstMoments() }
        }
    }

    /**
     * loadedMoments is in the order the loads finished. Slots past the loaded count are hidden.
     * For example, 3 moments hide slot 4 and start no rotation, while 6 moments fill all four
     * slots and start it.
     */
    private fun showFirstMoments() {
        if (isFinishing || isDestroyed) return
        for (i in momentSlots.indices) {
            val moment = loadedMoments.getOrNull(i)
            if (moment == null) {
                momentSlots[i].visibility = View.GONE
                continue
            }
            swapMoment(i, null, moment)
        }
        if (loadedMoments.size > momentSlots.size) scheduleNextMoment()
    }

    /**
     * Every 3000 ms, this takes the first loaded moment that isn't on screen (not in pendingUrls)
     * and swaps it into the next slot; the outgoing image is found through the slot's tag. Example
     * with moments A to F: the slots hold A, B, C and D. The first tick puts E into slot 0, and
     * pendingUrls becomes B, C, D, E. The next tick picks A for slot 1. The loop stops reposting
     * once the activity is finishing or destroyed.
     */
    private fun scheduleNextMoment() {
        momentHandler.postDelayed({
            if (isFinishing || isDestroyed) return@postDelayed
            val next = loadedMoments.firstOrNull { !pendingUrls.contains(it.userImage) }
            if (next != null) {
                val slot = nextMomentSlot % momentSlots.size
                nextMomentSlot++
                val index = pendingUrls.indexOf(momentImages[slot].tag)
                swapMoment(slot, if (index >= 0) index else null, next)
            }
            scheduleNextMoment()
        }, 3000L)
    }

    /** Fades the slot out, swaps the moment in (MomentAnimatorListener) and fades it back in. */
    private fun swapMoment(slot: Int, positionParent: Int?, moment: UserMoment) {
        val imageView = momentImages[slot]
        val layout = momentSlots[slot]
        // The swap runs in the listener when the 250 ms fade-out ends, and the end action then
        // fades the slot back in. setListener(null) on the fade-in stops the swap listener from
        // firing again, since a view's animator keeps a listener once it is set.
        layout.animate().alpha(0f).setDuration(250L)
            .setListener(MomentAnimatorListener(positionParent, this, imageView, moment, layout))
            .withEndAction { layout.animate().alpha(1f).setDuration(250L).setListener(null) }
            .start()
    }

    /** Shows the moment's user name and country in its slot layout. */
    fun bindMomentDetails(layoutParent: RelativeLayout, userName: String, countryName: String) {
        // All four id pairs are tried inside the given slot. Ids the slot doesn't contain return
        // null and are skipped, so one method serves every slot.
        val nameIds = intArrayOf(R.id.user_nm1, R.id.user_nm2, R.id.user_nm3, R.id.user_nm4)
        val countryIds = intArrayOf(R.id.user_cn1, R.id.user_cn2, R.id.user_cn3, R.id.user_cn4)
        for (i in nameIds.indices) {
            layoutParent.findViewById<TextView>(nameIds[i])?.text = userName
            layoutParent.findViewById<TextView>(countryIds[i])?.text = countryName
        }
    }

    /**
     * Runs the content swap at the end of a slot's fade-out. positionParent is the outgoing
     * image's index in pendingUrls, or null for the first fill.
     */
    class MomentAnimatorListener(
        private val positionParent: Int?,
        private val activity: PremiumActivity,
        private val imageView: ShapeableImageView,
        private val userMoments: UserMoment,
        private val layoutParent: RelativeLayout,
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (positionParent != null) {
                // The outgoing URL is removed before the new one is added, so pendingUrls keeps
                // matching the images on screen.
                activity.pendingUrls.removeAt(positionParent)
            }
            if (!activity.isFinishing && !activity.isDestroyed) {
                // Glide is skipped once the activity is finishing or destroyed. Moments only get
                // here after a successful preload or an earlier load.
                Glide.with(imageView.context)
                    .load(userMoments.userImage)
                    .apply(RequestOptions())
                    .into(imageView)
            }
            // The tag lets the next rotation find this image's index in pendingUrls.
            imageView.tag = userMoments.userImage
            activity.pendingUrls.add(userMoments.userImage)
            activity.bindMomentDetails(
                layoutParent, userMoments.userName, userMoments.countryName
            )

            if (!activity.loadedUrls.contains(userMoments.userImage)) {
                activity.loadedUrls.add(userMoments.userImage.toString())
            }
        }
    }

    /**
     * Hides the given view once the player reports STATE_READY.
     */
    class PlaybackStateListener(private val exoPlayerIdleViewClean: View) : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            if (state == Player.STATE_READY) {
                exoPlayerIdleViewClean.visibility = View.GONE
            }
        }
    }

    /**
     * Puts testimonials whose country code contains the query first. compareValues(d2, d1) returns
     * -1 when only o1 matches, because true ranks above false; two matches or two misses compare
     * as equal.
     */
    class TestimonialNameComparator(private val query: String) : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {

            val pos1 = o1 as UserTestimonial

            val pos2 = o2 as UserTestimonial
            val d1 = pos1.countryCode.contains(query, ignoreCase = true)
            val d2 = pos2.countryCode.contains(query, ignoreCase = true)


            return compareValues(d2, d1)
        }
    }

    /**
     * Orders the same way as TestimonialNameComparator.
     */
    class TestimonialNameComparatorReverse(private val query: String) : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {

            val pos1 = o1 as UserTestimonial

            val pos2 = o2 as UserTestimonial
            val d1 = pos1.countryCode.contains(query, ignoreCase = true)
            val d2 = pos2.countryCode.contains(query, ignoreCase = true)


            return compareValues(d2, d1)
        }
    }

    /**
     * Both outcomes count the latch down once, so the wait in loadMoments ends even when images
     * fail. Only a successful load adds the moment and its URL. Returning false lets Glide finish
     * the request in its usual way.
     */
    class MomentImageListener(
        private val latch: CountDownLatch,
        private val activity: PremiumActivity,
        private val urlToCache: Any,
        private val userMoment: UserMoment,
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            latch.countDown()
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            activity.loadedUrls.add(urlToCache as String)
            activity.loadedMoments.add(userMoment)
            latch.countDown()
            return false
        }
    }

    private suspend fun awaitThenCallback(
        latch: CountDownLatch,
        onComplete: () -> Unit,
    ) {
        // runInterruptible turns cancellation of the scope into an interrupt of the blocking
        // await. onComplete then runs on the main thread, where it may touch views.
        runInterruptible { latch.await() }
        withContext(Dispatchers.Main) {
            onComplete()
        }
    }

}
