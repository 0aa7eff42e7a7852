/*
 * Drives the free-premium and rewarded-ad dialogs: a plan chooser, a "limited premium activated"
 * confirmation, a seven-day "no plans / watch ad" tracker and an ad-failed retry prompt. Each show
 * method dismisses its own earlier instance, inflates a fresh dim, centred dialog and shows it
 * only when the activity is not finishing. Watching an ad runs through the reward callbacks.
 * onReward sets rewardAdInProgress and increments the stored ad count. onDismiss then either
 * extends premium and shows the activated dialog or reopens the tracker, and onFailed opens the
 * retry dialog. Three object-level fields are shared across all of this: the countdown timer, the
 * premiumExtendTime cooldown and rewardAdInProgress.
 */
package app.dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.FeedbackActivity
import com.zentenix.notchscreenviex.activity.MainActivity
import com.zentenix.notchscreenviex.activity.PremiumActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountChristmasDealActivity
import com.zentenix.notchscreenview.discountscreens.DiscountEidAlFitrDealActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountExcusiveDealActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountFridayPagerActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountFridayPlansActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountFridayScratchActivity
import com.zentenix.notchscreenview.discountscreens.DiscountHoliDhuletiDealActivity
import com.zentenix.notchscreenview.discountscreens.DiscountInRepublicDayDealActivity
import com.zentenix.notchscreenview.discountscreens.DiscountLunarNewYearDealActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountMakarSankrantiDealActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountNewyearDealActivity
import com.zentenix.notchscreenview.discountscreens.DiscountPatricksDayDealActivity
import com.zentenix.notchscreenview.discountscreens.DiscountSuperSundayDealActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountUsPresidentDayDealActivity
import com.zentenix.notchscreenview.discountscreens.DiscountValentineDayDealActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountWelcomeGiftActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.helpers.RewardedAdManager2
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.zentenix.notchscreenview.utils.SharedPrefer

import app.notch2.NotchFlags
import app.nativead.InterstitialAds
import app.recorder.StringResolver

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlin.jvm.internal.Ref
import app.nativead.RewardCallback

object PremiumDialogManager {

    /**
     * Kept at object level so that a new tracker dialog can cancel the previous countdown, and so
     * onNoPlansDismissed can stop it. Otherwise it would keep updating views of a dialog that is
     * gone.
     */
    private var watchAdCountdown: CountDownTimer? = null
    /**
     * Holds the epoch millisecond until which Watch Ad stays disabled, with 0 or any past value
     * meaning no cooldown. The Extend button sets it to now plus 60 s. A dismissed rewarded ad
     * sets it to now plus 15 s only when no later deadline is pending. The countdown's onFinish
     * puts it back to 0.
     */
    private var premiumExtendTime = 0L
    /**
     * Set to true only by a reward callback's onReward, and reset to false whenever the tracker or
     * ad-failed dialog is built. onDismiss reads it to tell a fully watched ad from one closed
     * early.
     */
    private var rewardAdInProgress: Boolean = false

    /**
     * Each dialog kind has one slot, so showing a kind again dismisses the instance still
     * referenced there before replacing it.
     */
    private var noPlansDialog: Dialog? = null
    private var adFailedDialog: Dialog? = null
    private var chooseTrialDialog: Dialog? = null
    private var limitedActivatedDialog: Dialog? = null

    /**
     * Shows the "Choose Trial or Extend" dialog
     */
    fun showChooseTrialDialog(
        activity: Activity,
        isFullPremiumActive: Boolean,
        onDismissDialogCallback: () -> Unit
    ) {
        try {
            // Dismissing a still-visible earlier chooser stops two from stacking. The catch
            // absorbs errors from a window that is already detached.
            if (chooseTrialDialog != null && chooseTrialDialog!!.isShowing) chooseTrialDialog?.dismiss()
        } catch (_: Exception) {
        }
        // ── Dialog setup ──────────────────────────────────────────────────────
        chooseTrialDialog = Dialog(activity)
        chooseTrialDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        chooseTrialDialog?.setContentView(R.layout.dialog_choose_trial_or_full_extend)
        chooseTrialDialog?.setCancelable(false)
        // Unlike the other dialogs, which wrap their content height, the chooser fills the whole
        // screen in both directions.
        chooseTrialDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        chooseTrialDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutParams = chooseTrialDialog?.window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        chooseTrialDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        chooseTrialDialog?.window?.setDimAmount(0.82f)
        // Gravity was set on a copy of the window attributes; assigning them back is what applies
        // it.
        chooseTrialDialog?.window?.attributes = layoutParams

        // ── Views ─────────────────────────────────────────────────────────────
        val imgCloseDialog: ImageView? =
            chooseTrialDialog?.findViewById(R.id.dismissChoosePlanPopup)
        val layChoosePlan1: ConstraintLayout? = chooseTrialDialog?.findViewById(R.id.parentPlan1)
        val layChoosePlan2: ConstraintLayout? = chooseTrialDialog?.findViewById(R.id.parentPlan2)
        val txtPlanActive1: TextView? = chooseTrialDialog?.findViewById(R.id.txtPlanActive1)
        val txtPlanActive2: TextView? = chooseTrialDialog?.findViewById(R.id.txtPlanActive2)
        val btnContinueToPlan: TextView? = chooseTrialDialog?.findViewById(R.id.btnContinueToPlan)
        val btnUpgradeToPremium: RelativeLayout? =
            chooseTrialDialog?.findViewById(R.id.btnUpgradeToPremium)
        val lottieConfetti: LottieAnimationView? =
            chooseTrialDialog?.findViewById(R.id.lottieConfetti)
        val ivGiftView: ImageView? = chooseTrialDialog?.findViewById(R.id.ivGift)
        val viewSelected1: ConstraintLayout? = chooseTrialDialog?.findViewById(R.id.viewSelected1)
        val viewSelected2: ConstraintLayout? = chooseTrialDialog?.findViewById(R.id.viewSelected2)

        // ── Gift bounce animation ─────────────────────────────────────────────
        try {
            // The gift grows to 1.12 and back over 1200 ms, repeating forever. X and Y start
            // together so the scale stays uniform, and any failure here still lets the dialog
            // open.
            val scaleX =
                ObjectAnimator.ofFloat(ivGiftView, "scaleX", 1f, 1.12f, 1f).apply { duration = 1200 }
            val scaleY =
                ObjectAnimator.ofFloat(ivGiftView, "scaleY", 1f, 1.12f, 1f).apply { duration = 1200 }
            scaleX.repeatCount = ObjectAnimator.INFINITE
            scaleY.repeatCount = ObjectAnimator.INFINITE
            scaleX.interpolator = AccelerateDecelerateInterpolator()
            scaleY.interpolator = AccelerateDecelerateInterpolator()
            scaleX.start()
            scaleY.start()
        } catch (e: Exception) {
        }

        // ── Selection state ───────────────────────────────────────────────────
        MyAppIsland.logAnalyticsEvent(activity, "ChoosePlanTrial_FullDialog", "Show")

        val notchPrefs = NotchPreferences
        // Reads the stored plan as 0 for first time, 1 or 2. The Ref box is the one mutable
        // selection that the plan click listeners change and the Continue listener reads.
        val planRef = Ref.IntRef().apply { element = notchPrefs.getFreePlanStatus(activity) }

        // ── Default selection ─────────────────────────────────────────────────
        // planStatus = 0 (first time) → default to Plan 1 with celebration
        // planStatus = 1 or 2         → restore saved selection
        if (planRef.element == 0) {
            // The Plan 1 default is stored at once, so the confetti plays only the first time;
            // later openings read 1 and restore without celebration.
            planRef.element = 1
            AppSettings.setFreePlanStatus(activity, 1)

            lottieConfetti?.setVisibility(View.VISIBLE)
            lottieConfetti?.playAnimation()
            lottieConfetti?.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Hiding the view on end keeps the last confetti frame from covering the plan
                    // cards.
                    lottieConfetti?.setVisibility(View.GONE)
                }
            })
        }

        // Apply selection UI for both first-time default (Plan 1) and saved plan
        if (planRef.element == 1) {
            txtPlanActive1?.visibility = View.VISIBLE
            txtPlanActive2?.visibility = View.INVISIBLE
            viewSelected1?.visibility = View.VISIBLE
            viewSelected2?.visibility = View.GONE
        } else {
            txtPlanActive2?.visibility = View.VISIBLE
            txtPlanActive1?.visibility = View.INVISIBLE
            viewSelected2?.visibility = View.VISIBLE
            viewSelected1?.visibility = View.GONE
        }

        // ── Plan 1 click ──────────────────────────────────────────────────────
        layChoosePlan1?.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(activity, "ChoosePlanTrial_FullDialog", "Plan1")
            // Tapping a plan only changes the in-memory choice and the highlight. Nothing is
            // stored until Continue is pressed, so closing the dialog keeps the previously stored
            // plan.
            planRef.element = 1
            txtPlanActive1?.visibility = View.VISIBLE
            txtPlanActive2?.visibility = View.INVISIBLE
            viewSelected1?.visibility = View.VISIBLE
            viewSelected2?.visibility = View.GONE
        }

        // ── Plan 2 click ──────────────────────────────────────────────────────
        layChoosePlan2?.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(activity, "ChoosePlanTrial_FullDialog", "Plan2")
            planRef.element = 2
            txtPlanActive2?.visibility = View.VISIBLE
            txtPlanActive1?.visibility = View.INVISIBLE
            viewSelected2?.visibility = View.VISIBLE
            viewSelected1?.visibility = View.GONE
        }

        // ── Continue button ───────────────────────────────────────────────────
        btnContinueToPlan?.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "ChoosePlanTrial_FullDialog",
                "Continue_${planRef.element}Plan"
            )
            // Stores the choice before branching, so the next opening restores whichever plan was
            // continued with.
            AppSettings.setFreePlanStatus(activity, planRef.element)

            chooseTrialDialog?.dismiss()

            if (planRef.element == 1) {
                // Only this Plan 1 path passes on the caller's onDismissDialogCallback. The Plan 2
                // path gives the tracker an empty lambda and the fixed screen name Home.
                FreeTrialDialogs.showExtendTrialDialog(activity, isFullPremiumActive, onDismissDialogCallback)
            } else {
                showNoPlansDialog(
                    activity = activity,
                    isDealActivity = true,
                    screenName = "Home",
                    isVipEnabled = false,
                    onDismissDialogCallback = {})
            }
        }

        // ── Upgrade Premium button ────────────────────────────────────────────
        btnUpgradeToPremium?.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "ChoosePlanTrial_FullDialog",
                "UpgradePremium"
            )
            // Dismisses before starting PremiumActivity, so the chooser is not left on top when
            // the user returns.
            chooseTrialDialog?.dismiss()
            val intent = Intent(activity, PremiumActivity::class.java)
            activity.startActivity(intent)
        }

        // ── Close button ──────────────────────────────────────────────────────
        imgCloseDialog?.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(activity, "ChoosePlanTrial_FullDialog", "CloseButton")
            // Closing only dismisses the dialog. The chooser has no dismiss listener, so
            // onDismissDialogCallback is not run on this path.
            chooseTrialDialog?.dismiss()
        }

        // ── Show dialog ───────────────────────────────────────────────────────
        try {
            if (!activity.isFinishing) chooseTrialDialog?.show()
        } catch (e: Exception) {
        }
    }


    /**
     * Shows the "Limited Premium Activated" dialog with action buttons
     * and a confetti animation
     */
    fun showLimitedActivatedDialog(
        activity: Activity,
        screenName: String,
        isDealActivity: Boolean,
        onDismissDialogCallback: (() -> Unit)?
    ) {
        try {
            // Dismisses an activated dialog that is still on screen, so a repeat call shows one
            // instance.
            if (limitedActivatedDialog != null && limitedActivatedDialog!!.isShowing) limitedActivatedDialog?.dismiss()
        } catch (_: Exception) {
        }

        limitedActivatedDialog = Dialog(activity)

        // Remove the title bar
        limitedActivatedDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        limitedActivatedDialog?.setContentView(R.layout.dialog_activate_limited_premium)
        limitedActivatedDialog?.setCancelable(false)

        limitedActivatedDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        limitedActivatedDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Apply gravity first
        val layoutParams = limitedActivatedDialog?.window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        // Add FLAG_DIM_BEHIND after dialog is created
        limitedActivatedDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        limitedActivatedDialog?.window?.setDimAmount(0.82f)

        limitedActivatedDialog?.window?.attributes = layoutParams
        val imgDismissActivated: ImageView? =
            limitedActivatedDialog?.findViewById(R.id.dismissLimitedActivatedPopup)
        val txtDialogFullPremiumStatus: TextView? =
            limitedActivatedDialog?.findViewById(R.id.txtDialogFullPremiumStatus)
        val btnDialogExtendPremium: LinearLayout? =
            limitedActivatedDialog?.findViewById(R.id.btnDialogExtendPrimium)
        val btnExplorePremium: TextView? =
            limitedActivatedDialog?.findViewById(R.id.btnExplorePremium)

        // Title and description
        val txtDialogActivatedTitle: TextView? =
            limitedActivatedDialog?.findViewById(R.id.txtDialogActivatedTitle)
        val txtWantMoreDays: TextView? =
            limitedActivatedDialog?.findViewById(R.id.txtWantMoreDays)

        val lottieConfetti: LottieAnimationView? =
            limitedActivatedDialog?.findViewById(R.id.lottieConfetti)

        // Start the lottie animation to give immediate visual feedback when dialog shows.
        lottieConfetti?.setVisibility(View.VISIBLE)
        // Plays once on every opening, unlike the chooser's first-time-only confetti. The listener
        // hides the view when playback ends.
        lottieConfetti?.playAnimation()
        lottieConfetti?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                lottieConfetti?.setVisibility(View.GONE)
            }
        })

        txtDialogActivatedTitle?.setText(StringResolver.getString(activity, R.string.full_premium_activated))
        txtWantMoreDays?.setText(StringResolver.getString(activity, R.string.want_to_extend_more_days_of_full_premium))

        // Set the descriptive text that includes remaining days
        val (remainingText, days) = NotchPreferences.getLimitedPremiumRemaining(activity)
        txtDialogFullPremiumStatus?.setText("${StringResolver.getString(activity, R.string.enjoy_full_premium_access_for_the_next)} $remainingText.")

        // Track the dialog show event
        MyAppIsland.logAnalyticsEvent(activity, "${screenName}_LimitedActivatedPop", "Show_${days}_DayAdded")

        // Close button - dismiss dialog
        imgDismissActivated?.setOnClickListener { v ->
            MyAppIsland.logAnalyticsEvent(
                activity,
                "${screenName}_LimitedActivatedPop",
                "Close"
            )
            limitedActivatedDialog?.dismiss()
        }

        // Extend positive Button - open NoPlansDialog
        btnDialogExtendPremium?.setOnClickListener { v ->
            MyAppIsland.logAnalyticsEvent(
                activity,
                "${screenName}_LimitedActivatedPop",
                "ExtendMore"
            )
            // Sets the 60 s cooldown before opening the tracker, because showNoPlansDialog reads
            // premiumExtendTime while it builds. Opened this way, Watch Ad starts disabled with a
            // countdown from about one minute.
            limitedActivatedDialog?.dismiss()
            // Keep the Watch Ad button disabled for one minute
            premiumExtendTime = System.currentTimeMillis() + 60 * 1000
            showNoPlansDialog(activity, true, screenName, isDealActivity, onDismissDialogCallback)
        }

        // Explore Premium Button
        btnExplorePremium?.setOnClickListener { v ->
            MyAppIsland.logAnalyticsEvent(activity, "${screenName}_LimitedActivatedPop", "Explore")
            limitedActivatedDialog?.dismiss()
            // Only PremiumActivity and the listed discount screens react beyond the dismiss: deal
            // screens go to MainActivity and finish, and the rest just finish. From any other
            // activity, Explore only closes the dialog.
            if (activity is PremiumActivity || activity is DiscountValentineDayDealActivity || activity is DiscountPatricksDayDealActivity ||
                activity is DiscountEidAlFitrDealActivity || activity is DiscountHoliDhuletiDealActivity || activity is DiscountChristmasDealActivity ||
                activity is DiscountExcusiveDealActivity || activity is DiscountFridayPagerActivity || activity is DiscountFridayPlansActivity ||
                activity is DiscountFridayScratchActivity || activity is DiscountNewyearDealActivity || activity is DiscountSuperSundayDealActivity ||
                activity is DiscountWelcomeGiftActivity || activity is DiscountMakarSankrantiDealActivity || activity is DiscountInRepublicDayDealActivity ||
                activity is DiscountUsPresidentDayDealActivity || activity is DiscountLunarNewYearDealActivity
            ) {
                if (isDealActivity) {
                    val intent = Intent(activity, MainActivity::class.java)
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    activity.finish()
                }
            }
        }

        try {
            if (!activity.isFinishing) limitedActivatedDialog?.show()
        } catch (_: Exception) {
        }
    }

    /**
     * Shows the "No Plans Found / Watch Ad" dialog
     */
    fun showNoPlansDialog(
        activity: Activity,
        isDealActivity: Boolean = false,
        screenName: String,
        isVipEnabled: Boolean = false,
        onDismissDialogCallback: (() -> Unit)? = null
    ) {
        // Dismiss any existing no-plans dialog
        try {
            // Replacing a visible tracker first triggers its dismiss listener. That runs the
            // earlier onDismissDialogCallback and cancels the running countdown before the new
            // dialog starts its own.
            if (noPlansDialog != null && noPlansDialog!!.isShowing) noPlansDialog?.dismiss()
        } catch (_: Exception) {
        }

        noPlansDialog = Dialog(activity)
        noPlansDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        noPlansDialog?.setContentView(R.layout.dialog_no_plans_found)

        noPlansDialog?.setCancelable(false)
        noPlansDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        noPlansDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Apply gravity first
        val layoutParams = noPlansDialog?.window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        // Add FLAG_DIM_BEHIND after dialog is created
        noPlansDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        noPlansDialog?.window?.setDimAmount(0.82f)

        noPlansDialog?.window?.attributes = layoutParams

        // ── Views ─────────────────────────────────────────────────────────────
        val imgDismissNoPlanPopup: ImageView? =
            noPlansDialog?.findViewById(R.id.dismissNoPlanPopup)
        val txtDialogTitle: TextView? = noPlansDialog?.findViewById(R.id.txtDialogTitle)
        val txtDialogNoPurchaseDesc: TextView? =
            noPlansDialog?.findViewById(R.id.txtDialogNoPurchaseDesc)
        val txt2AdsTo1DayUnlock: TextView? = noPlansDialog?.findViewById(R.id.txt2AdsTo1DayUnlock)

        val img1AdTick: ImageView? = noPlansDialog?.findViewById(R.id.img1AdTick)
        val img2AdTick: ImageView? = noPlansDialog?.findViewById(R.id.img2AdTick)
        val img3AdTick: ImageView? = noPlansDialog?.findViewById(R.id.img3AdTick)
        val img4AdTick: ImageView? = noPlansDialog?.findViewById(R.id.img4AdTick)
        val img5AdTick: ImageView? = noPlansDialog?.findViewById(R.id.img5AdTick)
        val img6AdTick: ImageView? = noPlansDialog?.findViewById(R.id.img6AdTick)
        val img7AdTick: ImageView? = noPlansDialog?.findViewById(R.id.img7AdTick)

        val img1AdHalfTick: ImageView? = noPlansDialog?.findViewById(R.id.img1AdHalfTick)
        val img2AdHalfTick: ImageView? = noPlansDialog?.findViewById(R.id.img2AdHalfTick)
        val img3AdHalfTick: ImageView? = noPlansDialog?.findViewById(R.id.img3AdHalfTick)
        val img4AdHalfTick: ImageView? = noPlansDialog?.findViewById(R.id.img4AdHalfTick)
        val img5AdHalfTick: ImageView? = noPlansDialog?.findViewById(R.id.img5AdHalfTick)
        val img6AdHalfTick: ImageView? = noPlansDialog?.findViewById(R.id.img6AdHalfTick)
        val img7AdHalfTick: ImageView? = noPlansDialog?.findViewById(R.id.img7AdHalfTick)

        val viewCompleted1: View? = noPlansDialog?.findViewById(R.id.viewCompleted1)
        val viewCompleted2: View? = noPlansDialog?.findViewById(R.id.viewCompleted2)
        val viewCompleted3: View? = noPlansDialog?.findViewById(R.id.viewCompleted3)
        val viewCompleted4: View? = noPlansDialog?.findViewById(R.id.viewCompleted4)
        val viewCompleted5: View? = noPlansDialog?.findViewById(R.id.viewCompleted5)
        val viewCompleted6: View? = noPlansDialog?.findViewById(R.id.viewCompleted6)

        val btnWatchAd: LinearLayout? = noPlansDialog?.findViewById(R.id.btnDialogWatchAd)
        val txtDialog15SecondTimer: TextView? =
            noPlansDialog?.findViewById(R.id.txtDialog15SecondTimer)

        val btnDialogContactUs: LinearLayout? =
            noPlansDialog?.findViewById(R.id.btnDialogContactUs)
        val lay7DayAdLayout: LinearLayout? = noPlansDialog?.findViewById(R.id.lay7DayAdLayout)
        val btnDialogContactButton: LinearLayout? =
            noPlansDialog?.findViewById(R.id.btnDialogContactButton)
        val linContactBottom: LinearLayout? = noPlansDialog?.findViewById(R.id.linContactBottom)
        val btnUpgradeToPremium: RelativeLayout? =
            noPlansDialog?.findViewById(R.id.btnUpgradeToPremium)

        // Hint and unlocked-count views
        val linHintAdAndExtend: LinearLayout? = noPlansDialog?.findViewById(R.id.linHintAdAndExtend)
        val linPremiumUnlockedCount: LinearLayout? =
            noPlansDialog?.findViewById(R.id.linPremiumUnlockedCount)
        val txtDaysExtendedCount: TextView? = noPlansDialog?.findViewById(R.id.txtDaysExtendedCount)
        val txtCollect7Days: TextView? = noPlansDialog?.findViewById(R.id.txtCollect7Days)

        val txtDate1: TextView? = noPlansDialog?.findViewById(R.id.txtDate1)
        val txtDate2: TextView? = noPlansDialog?.findViewById(R.id.txtDate2)
        val txtDate3: TextView? = noPlansDialog?.findViewById(R.id.txtDate3)
        val txtDate4: TextView? = noPlansDialog?.findViewById(R.id.txtDate4)
        val txtDate5: TextView? = noPlansDialog?.findViewById(R.id.txtDate5)
        val txtDate6: TextView? = noPlansDialog?.findViewById(R.id.txtDate6)
        val txtDate7: TextView? = noPlansDialog?.findViewById(R.id.txtDate7)
        val txtPremiumUnlocked: TextView? = noPlansDialog?.findViewById(R.id.txtPremiumUnlocked)

        // ── Gift bounce animation ─────────────────────────────────────────────
        val ivGiftView: ImageView? = noPlansDialog?.findViewById(R.id.ivGift)
        try {
            val scaleX =
                ObjectAnimator.ofFloat(ivGiftView, "scaleX", 1f, 1.12f, 1f).apply { duration = 1200 }
            val scaleY =
                ObjectAnimator.ofFloat(ivGiftView, "scaleY", 1f, 1.12f, 1f).apply { duration = 1200 }
            scaleX.repeatCount = ObjectAnimator.INFINITE
            scaleY.repeatCount = ObjectAnimator.INFINITE
            scaleX.interpolator = AccelerateDecelerateInterpolator()
            scaleY.interpolator = AccelerateDecelerateInterpolator()
            scaleX.start()
            scaleY.start()
        } catch (e: Exception) {
        }

        // ── Populate date labels ──────────────────────────────────────────────
        val formatter = DateTimeFormatter.ofPattern("dd/MM")
        val today = LocalDate.now()
        txtDate1?.text = today.plusDays(0).format(formatter)
        txtDate2?.text = today.plusDays(1).format(formatter)
        txtDate3?.text = today.plusDays(2).format(formatter)
        txtDate4?.text = today.plusDays(3).format(formatter)
        txtDate5?.text = today.plusDays(4).format(formatter)
        txtDate6?.text = today.plusDays(5).format(formatter)
        txtDate7?.text = today.plusDays(6).format(formatter)


        var showBottomContactUs = false
        try {
            // On premium or discount screens the tracker records a purchase issue and swaps the
            // Upgrade button for the bottom contact row. Once recorded, hasPurchaseIssue makes
            // other screens hide Upgrade as well. An exception leaves the flag false.
            if (activity is PremiumActivity || activity is DiscountValentineDayDealActivity || activity is DiscountPatricksDayDealActivity ||
                activity is DiscountEidAlFitrDealActivity || activity is DiscountHoliDhuletiDealActivity || activity is DiscountChristmasDealActivity ||
                activity is DiscountExcusiveDealActivity || activity is DiscountFridayPagerActivity || activity is DiscountFridayPlansActivity ||
                activity is DiscountFridayScratchActivity || activity is DiscountNewyearDealActivity || activity is DiscountSuperSundayDealActivity ||
                activity is DiscountWelcomeGiftActivity || activity is DiscountMakarSankrantiDealActivity || activity is DiscountInRepublicDayDealActivity ||
                activity is DiscountUsPresidentDayDealActivity || activity is DiscountLunarNewYearDealActivity
            ) {
                NotchPreferences.markPurchaseIssue(activity)
                MyAppIsland.logAnalyticsEvent(
                    activity,
                    "${screenName}",
                    "NotSupportDialogShow"
                )
                linContactBottom?.setVisibility(View.VISIBLE)
                btnUpgradeToPremium?.setVisibility(View.GONE)
                showBottomContactUs = true
            } else {
                MyAppIsland.logAnalyticsEvent(
                    activity,
                    "${screenName}",
                    "ExtendLimitedPremiumDialogShow"
                )
                linContactBottom?.setVisibility(View.GONE)
                showBottomContactUs = NotchPreferences.hasPurchaseIssue(activity)
                if (showBottomContactUs) {
                    btnUpgradeToPremium?.setVisibility(View.GONE)
                }
            }
        } catch (_: Exception) {
            showBottomContactUs = false
        }

        val npPrefs = NotchPreferences
        // Counts ads watched toward the next day. Two ads trade for one day: the count is reset
        // and the day extension is celebrated with a delayed pulse and title slide-in.
        val adsWatched = npPrefs.getAdsWatchedCount(activity)
        if (adsWatched >= 2) {
            npPrefs.extendPremiumByDay(activity)
            // This runs while the dialog is being built, not after an ad, so reopening the tracker
            // with a stored count of 2 or more grants the day here.
            NotchFlags.resetFlags()
            npPrefs.resetAdsWatchedCount(activity)
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                pulseLinearLayout(linPremiumUnlockedCount)
            }, 1000)
            // The title starts transparent and 50 px low so that animateTextIn, one second later,
            // can fade and slide it into place.
            txtDialogTitle?.alpha = 0f
            txtDialogTitle?.translationY = 50f
            txtDialogTitle?.postDelayed({
                animateTextIn(txtDialogTitle)
            }, 1000)
        }

        txtPremiumUnlocked?.setText(StringResolver.getString(activity, R.string.premium_unlocked_crown))

        // Read after any extension above, so the labels and checkmarks already include a day
        // granted while building this dialog. The local adsWatched still holds the count from
        // before the reset.
        val (label, daysValue) = npPrefs.getLimitedPremiumRemaining(activity)

        // If no days are active, show the hint layout.
        if (daysValue <= 0) {
            linPremiumUnlockedCount?.setVisibility(View.GONE)
            linHintAdAndExtend?.setVisibility(View.VISIBLE)
        }

        if (daysValue >= 7) {
            // If user has reached 7 or more, show "collect more"
            txtCollect7Days?.setText(StringResolver.getString(activity, R.string.collect_more_than_7_day_premium))
        } else {
            txtCollect7Days?.setText(StringResolver.getString(activity, R.string.collect_7_day_full_premium))
        }
        txtDaysExtendedCount?.setText("+${label}")
        txt2AdsTo1DayUnlock?.setVisibility(View.GONE)
        // Chooses the title from days held and ads watched. With 3 days and 1 ad it asks for one
        // more ad for +1 day; with 0 days and 1 ad it asks for one more ad for 1 day. With 0 days
        // and no ads it shows a not-supported title and description on premium or discount
        // screens, and a free-premium offer elsewhere.
        if (daysValue >= 1) {
            txtDialogNoPurchaseDesc?.setVisibility(View.GONE)
            if (adsWatched == 1) {
                txtDialogTitle?.setText(StringResolver.getString(activity, R.string.one_more_ad_to_unlock_plus_1_day))
            } else {
                txtDialogTitle?.setText(StringResolver.getString(activity, R.string.want_to_unlock_more_days))
            }
        } else {
            if (adsWatched == 1) {
                txtDialogNoPurchaseDesc?.setVisibility(View.GONE)
                txtDialogTitle?.setText(StringResolver.getString(activity, R.string.one_more_ad_to_unlock_1_day))
            } else {
                txt2AdsTo1DayUnlock?.setVisibility(View.VISIBLE)
                if (activity is PremiumActivity || activity is DiscountValentineDayDealActivity || activity is DiscountPatricksDayDealActivity ||
                    activity is DiscountEidAlFitrDealActivity || activity is DiscountHoliDhuletiDealActivity || activity is DiscountChristmasDealActivity ||
                    activity is DiscountExcusiveDealActivity || activity is DiscountFridayPagerActivity || activity is DiscountFridayPlansActivity ||
                    activity is DiscountFridayScratchActivity || activity is DiscountNewyearDealActivity || activity is DiscountSuperSundayDealActivity ||
                    activity is DiscountWelcomeGiftActivity || activity is DiscountMakarSankrantiDealActivity || activity is DiscountInRepublicDayDealActivity ||
                    activity is DiscountUsPresidentDayDealActivity || activity is DiscountLunarNewYearDealActivity
                ) {
                    txtDialogNoPurchaseDesc?.setText(StringResolver.getString(activity, R.string.premium_not_support_but_eligible_for_extend))
                    txtDialogNoPurchaseDesc?.setVisibility(View.VISIBLE)
                    txtDialogTitle?.setText(StringResolver.getString(activity, R.string.premium_not_supported))
                } else {
                    txtDialogNoPurchaseDesc?.setVisibility(View.GONE)
                    txtDialogTitle?.setText(StringResolver.getString(activity, R.string.want_full_premium_for_free))
                }
            }
        }

        // Clears any flag left by an earlier reward, so that closing a later ad early gives the
        // toast instead of a dialog. All markers start hidden, and the progress switch below turns
        // on only those that apply.
        rewardAdInProgress = false
        viewCompleted1?.setVisibility(View.INVISIBLE)
        viewCompleted2?.setVisibility(View.INVISIBLE)
        viewCompleted3?.setVisibility(View.INVISIBLE)
        viewCompleted4?.setVisibility(View.INVISIBLE)
        viewCompleted5?.setVisibility(View.INVISIBLE)
        viewCompleted6?.setVisibility(View.INVISIBLE)
        img1AdTick?.setVisibility(View.INVISIBLE)
        img2AdTick?.setVisibility(View.INVISIBLE)
        img3AdTick?.setVisibility(View.INVISIBLE)
        img4AdTick?.setVisibility(View.INVISIBLE)
        img5AdTick?.setVisibility(View.INVISIBLE)
        img6AdTick?.setVisibility(View.INVISIBLE)
        img7AdTick?.setVisibility(View.INVISIBLE)
        img1AdHalfTick?.setVisibility(View.INVISIBLE)
        img2AdHalfTick?.setVisibility(View.INVISIBLE)
        img3AdHalfTick?.setVisibility(View.INVISIBLE)
        img4AdHalfTick?.setVisibility(View.INVISIBLE)
        img5AdHalfTick?.setVisibility(View.INVISIBLE)
        img6AdHalfTick?.setVisibility(View.INVISIBLE)
        img7AdHalfTick?.setVisibility(View.INVISIBLE)


        // Dark mode flag, falling back to the saved theme
        val darkMode =
            MyAppIsland.getDarkThemeFlag() ?: SharedPrefer.isCurrentThemeDark(activity)
        val dateTextColor = if (darkMode) Color.WHITE else Color.BLACK


        // For n days from 1 to 6, the first n dates get the theme colour and ticks, and the first
        // n connector bars are shown. When one ad of the pair has been watched, a half tick marks
        // slot n+1. With 0 days only that half tick can appear. Seven or more days, and any
        // negative value, fall to the last branch, which fills all seven slots and six bars.
        when (daysValue) {
            0 -> {
                if (adsWatched == 1) {
                    img1AdHalfTick?.setVisibility(View.VISIBLE)
                }
            }

            1 -> {
                txtDate1?.setTextColor(dateTextColor)
                viewCompleted1?.setVisibility(View.VISIBLE)
                img1AdTick?.setVisibility(View.VISIBLE)
                if (adsWatched == 1) {
                    img2AdHalfTick?.setVisibility(View.VISIBLE)
                }
            }

            2 -> {
                txtDate1?.setTextColor(dateTextColor)
                txtDate2?.setTextColor(dateTextColor)
                viewCompleted1?.setVisibility(View.VISIBLE)
                viewCompleted2?.setVisibility(View.VISIBLE)
                img1AdTick?.setVisibility(View.VISIBLE)
                img2AdTick?.setVisibility(View.VISIBLE)
                if (adsWatched == 1) {
                    img3AdHalfTick?.setVisibility(View.VISIBLE)
                }
            }

            3 -> {
                txtDate1?.setTextColor(dateTextColor)
                txtDate2?.setTextColor(dateTextColor)
                txtDate3?.setTextColor(dateTextColor)
                viewCompleted1?.setVisibility(View.VISIBLE)
                viewCompleted2?.setVisibility(View.VISIBLE)
                viewCompleted3?.setVisibility(View.VISIBLE)
                img1AdTick?.setVisibility(View.VISIBLE)
                img2AdTick?.setVisibility(View.VISIBLE)
                img3AdTick?.setVisibility(View.VISIBLE)
                if (adsWatched == 1) {
                    img4AdHalfTick?.setVisibility(View.VISIBLE)
                }
            }

            4 -> {
                txtDate1?.setTextColor(dateTextColor)
                txtDate2?.setTextColor(dateTextColor)
                txtDate3?.setTextColor(dateTextColor)
                txtDate4?.setTextColor(dateTextColor)
                viewCompleted1?.setVisibility(View.VISIBLE)
                viewCompleted2?.setVisibility(View.VISIBLE)
                viewCompleted3?.setVisibility(View.VISIBLE)
                viewCompleted4?.setVisibility(View.VISIBLE)
                img1AdTick?.setVisibility(View.VISIBLE)
                img2AdTick?.setVisibility(View.VISIBLE)
                img3AdTick?.setVisibility(View.VISIBLE)
                img4AdTick?.setVisibility(View.VISIBLE)
                if (adsWatched == 1) {
                    img5AdHalfTick?.setVisibility(View.VISIBLE)
                }
            }

            5 -> {
                txtDate1?.setTextColor(dateTextColor)
                txtDate2?.setTextColor(dateTextColor)
                txtDate3?.setTextColor(dateTextColor)
                txtDate4?.setTextColor(dateTextColor)
                txtDate5?.setTextColor(dateTextColor)
                viewCompleted1?.setVisibility(View.VISIBLE)
                viewCompleted2?.setVisibility(View.VISIBLE)
                viewCompleted3?.setVisibility(View.VISIBLE)
                viewCompleted4?.setVisibility(View.VISIBLE)
                viewCompleted5?.setVisibility(View.VISIBLE)
                img1AdTick?.setVisibility(View.VISIBLE)
                img2AdTick?.setVisibility(View.VISIBLE)
                img3AdTick?.setVisibility(View.VISIBLE)
                img4AdTick?.setVisibility(View.VISIBLE)
                img5AdTick?.setVisibility(View.VISIBLE)
                if (adsWatched == 1) {
                    img6AdHalfTick?.setVisibility(View.VISIBLE)
                }
            }

            6 -> {
                txtDate1?.setTextColor(dateTextColor)
                txtDate2?.setTextColor(dateTextColor)
                txtDate3?.setTextColor(dateTextColor)
                txtDate4?.setTextColor(dateTextColor)
                txtDate5?.setTextColor(dateTextColor)
                txtDate6?.setTextColor(dateTextColor)
                viewCompleted1?.setVisibility(View.VISIBLE)
                viewCompleted2?.setVisibility(View.VISIBLE)
                viewCompleted3?.setVisibility(View.VISIBLE)
                viewCompleted4?.setVisibility(View.VISIBLE)
                viewCompleted5?.setVisibility(View.VISIBLE)
                viewCompleted6?.setVisibility(View.VISIBLE)
                img1AdTick?.setVisibility(View.VISIBLE)
                img2AdTick?.setVisibility(View.VISIBLE)
                img3AdTick?.setVisibility(View.VISIBLE)
                img4AdTick?.setVisibility(View.VISIBLE)
                img5AdTick?.setVisibility(View.VISIBLE)
                img6AdTick?.setVisibility(View.VISIBLE)
                if (adsWatched == 1) {
                    img7AdHalfTick?.setVisibility(View.VISIBLE)
                }
            }

            else -> {
                txtDate1?.setTextColor(dateTextColor)
                txtDate2?.setTextColor(dateTextColor)
                txtDate3?.setTextColor(dateTextColor)
                txtDate4?.setTextColor(dateTextColor)
                txtDate5?.setTextColor(dateTextColor)
                txtDate6?.setTextColor(dateTextColor)
                txtDate7?.setTextColor(dateTextColor)
                viewCompleted1?.setVisibility(View.VISIBLE)
                viewCompleted2?.setVisibility(View.VISIBLE)
                viewCompleted3?.setVisibility(View.VISIBLE)
                viewCompleted4?.setVisibility(View.VISIBLE)
                viewCompleted5?.setVisibility(View.VISIBLE)
                viewCompleted6?.setVisibility(View.VISIBLE)
                img1AdTick?.setVisibility(View.VISIBLE)
                img2AdTick?.setVisibility(View.VISIBLE)
                img3AdTick?.setVisibility(View.VISIBLE)
                img4AdTick?.setVisibility(View.VISIBLE)
                img5AdTick?.setVisibility(View.VISIBLE)
                img6AdTick?.setVisibility(View.VISIBLE)
                img7AdTick?.setVisibility(View.VISIBLE)
            }
        }

        btnUpgradeToPremium?.setOnClickListener { v ->
            onNotSupportUpgradeClicked(activity, screenName, v)
        }

        // Every dismissal runs this listener, including ones made by Watch Ad, Upgrade or Contact
        // Us. The caller's callback therefore runs as the tracker closes, before any rewarded ad
        // is shown.
        noPlansDialog?.setOnDismissListener(DialogInterface.OnDismissListener { dialogInterface: DialogInterface? ->
            onNoPlansDismissed(onDismissDialogCallback, dialogInterface)
        })

        // Both values are read once per build and captured by the Watch Ad listener. The pair
        // switches to getSplashHeader and getPromoDescription when showBottomContactUs is true,
        // the same condition under which the retry dialog sets failedSecondRetry.
        var adTitle: String? = MyAppIsland.getSplashTitle()
        var adDesc: String? = MyAppIsland.getPromoCode()

        if (showBottomContactUs) {
            adTitle = MyAppIsland.getSplashHeader()
            adDesc = MyAppIsland.getPromoDescription()
        }
        // ── Watch Ad button visibility ────────────────────────────────────────
        if (MyAppIsland.isCountryAllowed(activity) && adDesc.isNullOrEmpty() == true) {

            txtDialogTitle?.setText(StringResolver.getString(activity, R.string.premium_not_supported))
            txt2AdsTo1DayUnlock?.setVisibility(View.GONE)
            lay7DayAdLayout?.setVisibility(View.GONE)
            linHintAdAndExtend?.setVisibility(View.GONE)
            btnWatchAd?.setVisibility(View.GONE)
            btnDialogContactButton?.setVisibility(View.VISIBLE)
            linContactBottom?.setVisibility(View.GONE)
            txtDialogNoPurchaseDesc?.setText(StringResolver.getString(activity, R.string.premium_not_support_des_only_contact))
            txtDialogNoPurchaseDesc?.setVisibility(View.VISIBLE)
        } else if (!MyAppIsland.isCountryAllowed(activity) && adTitle.isNullOrEmpty() &&
            MyAppIsland.getPromoTitle().isNullOrEmpty() && MyAppIsland.isNoSplashData()
        ) {
            txtDialogTitle?.setText(StringResolver.getString(activity, R.string.premium_not_supported))
            txt2AdsTo1DayUnlock?.setVisibility(View.GONE)
            lay7DayAdLayout?.setVisibility(View.GONE)
            linHintAdAndExtend?.setVisibility(View.GONE)
            btnWatchAd?.setVisibility(View.GONE)
            btnDialogContactButton?.setVisibility(View.VISIBLE)
            linContactBottom?.setVisibility(View.GONE)
            txtDialogNoPurchaseDesc?.setText(StringResolver.getString(activity, R.string.premium_not_support_des_only_contact))
            txtDialogNoPurchaseDesc?.setVisibility(View.VISIBLE)
        } else {
            // ── Timer resume logic ────────────────────────────────────────────────
            val timeRemaining = maxOf(premiumExtendTime - System.currentTimeMillis(), 0L)

            if (timeRemaining > 0) {
                btnWatchAd?.isEnabled = false
                btnWatchAd?.setBackgroundResource(R.drawable.bg_gradient_disable)
                txtDialog15SecondTimer?.visibility = View.VISIBLE
                // The earlier timer holds views from the previous dialog, so it is cancelled
                // before a new one is bound to this dialog's button and label.
                watchAdCountdown?.cancel()
                watchAdCountdown = CountdownTextTimer(timeRemaining, txtDialog15SecondTimer, btnWatchAd)
                watchAdCountdown?.start()
            } else {
                txtDialog15SecondTimer?.visibility = View.GONE
                btnWatchAd?.isEnabled = true
                btnWatchAd?.setBackgroundResource(R.drawable.bg_gradient_enabled)
            }
        }

        imgDismissNoPlanPopup?.setOnClickListener { v ->
            onNotSupportCloseClicked(activity, screenName, v)
        }


        // ── Watch Ad ──────────────────────────────────────────────────────────
        btnWatchAd?.setOnClickListener { v ->
            onNotSupportWatchAdClicked(
                activity,
                screenName,
                adTitle,
                adDesc,
                isVipEnabled,
                onDismissDialogCallback,
                isDealActivity,
                v
            )

        }

        // ── Contact Us ────────────────────────────────────────────────────────
        val packageName = activity.getString(R.string.app_name)
        val versionName = "5.6"

        btnDialogContactUs?.setOnClickListener { v ->
            onNotSupportContactUs1Clicked(activity, screenName, packageName, versionName, v)
        }
        btnDialogContactButton?.setOnClickListener { v ->
            onNotSupportContactUs2Clicked(activity, screenName, packageName, versionName, v)
        }

        // ── Show dialog ───────────────────────────────────────────────────────
        try {
            if (!activity.isFinishing) noPlansDialog?.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the ad-failed retry dialog
     */
    fun showAdFailedDialog(
        activity: Activity,
        isDealActivity: Boolean,
        screenName: String,
        isVipEnabled: Boolean,
        onDismissDialogCallback: (() -> Unit)?
    ) {
        try {
            if (adFailedDialog != null && adFailedDialog!!.isShowing()) {
                adFailedDialog?.dismiss()
            }
        } catch (_: Exception) {
        }

        // Initialize the dialog
        adFailedDialog = Dialog(activity)
        // Request the window feature to remove the title bar
        adFailedDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Set the layout for the dialog
        adFailedDialog?.setContentView(R.layout.dialog_reward_load_failed)

        // This is the only dialog here that can be cancelled with back or an outside tap. That
        // closes it without logging Close and without any callback.
        adFailedDialog?.setCancelable(true)

        adFailedDialog?.getWindow()?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adFailedDialog?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Apply gravity first
        val layoutParams = adFailedDialog?.getWindow()?.attributes
        layoutParams?.gravity = Gravity.CENTER
        // Add FLAG_DIM_BEHIND after dialog is created
        adFailedDialog?.getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        adFailedDialog?.getWindow()?.setDimAmount(0.82f)
        adFailedDialog?.getWindow()?.setAttributes(layoutParams)

        MyAppIsland.logAnalyticsEvent(
            activity,
            screenName + "_AdFailedDialog",
            "Show"
        ) // you can track if dialog shown


        // Initialize the dialog's views
        val btnDialogClose: ImageView? = adFailedDialog?.findViewById(R.id.imgCloseDialog)
        val btnDialogRetry: TextView? = adFailedDialog?.findViewById(R.id.btnDialogRetry)

        // Set click listeners
        btnDialogClose?.setOnClickListener { v ->
            onAdFailedCloseClicked(
                activity,
                screenName,
                v
            )
        }

        // Clears the reward flag, so a retried ad must earn its own reward before onDismiss treats
        // it as watched.
        rewardAdInProgress = false
        var failedSecondRetry = false
        try {
            // failedSecondRetry is true on premium and discount screens, and elsewhere only after
            // a purchase issue has been recorded. This mirrors showBottomContactUs in the tracker,
            // so a retry uses the same alternate ad pair the tracker would have used.
            val isOneDayLimitedUser =
                activity !is PremiumActivity && !(activity is DiscountValentineDayDealActivity || activity is DiscountPatricksDayDealActivity ||
                        activity is DiscountEidAlFitrDealActivity || activity is DiscountHoliDhuletiDealActivity || activity is DiscountChristmasDealActivity ||
                        activity is DiscountExcusiveDealActivity || activity is DiscountFridayPagerActivity || activity is DiscountFridayPlansActivity ||
                        activity is DiscountFridayScratchActivity || activity is DiscountNewyearDealActivity || activity is DiscountSuperSundayDealActivity ||
                        activity is DiscountWelcomeGiftActivity || activity is DiscountMakarSankrantiDealActivity || activity is DiscountInRepublicDayDealActivity ||
                        activity is DiscountUsPresidentDayDealActivity || activity is DiscountLunarNewYearDealActivity)
            if (isOneDayLimitedUser) {
                if (NotchPreferences.hasPurchaseIssue(activity)) {
                    failedSecondRetry = true
                }
            } else {
                failedSecondRetry = true
            }
        } catch (_: Exception) {
        }

        // failedSecondRetry and the other arguments are fixed when the dialog is built; the retry
        // handler does not work them out again.
        btnDialogRetry?.setOnClickListener { v ->
            onAdFailedRetryClicked(
                activity,
                screenName,
                failedSecondRetry,
                isVipEnabled,
                onDismissDialogCallback,
                isDealActivity,
                v
            )

        }

        try {
            if (!activity.isFinishing) adFailedDialog?.show()
        } catch (e: Exception) {
        }
    }

    /**
     * This null-safe entry point lets the delayed pulse run even if the view is missing. Any
     * animation exception is absorbed, so a pulse can never crash the posted runnable.
     */
    fun pulseLinearLayout(view: LinearLayout?) {
        if (view != null) {
            try {
                pulseView(view)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Reverses the start state set by the tracker: alpha to 1 and vertical offset to 0 over 700
     * ms. The overshoot makes the title slightly pass its resting position before settling.
     */
    private fun animateTextIn(txtDialogCongrats: TextView?) {
        try {
            val animator = txtDialogCongrats?.animate()
            ?.alpha(1f)
            ?.translationY(0f)
            ?.setDuration(700)
            ?.setInterpolator(OvershootInterpolator())
            animator?.start()
        } catch (_: Exception) {}
    }

    /**
     * Resets scale to 1 first so that a pulse started mid-animation begins from rest. The stages
     * are grow to 1.15 (220 ms), settle to 1 (260 ms), grow to 1.1 (190 ms) and release to 1 (260
     * ms), for about 930 ms in all.
     */
    fun pulseView(target: View) {
        target.scaleX = 1f
        target.scaleY = 1f

        // Stage 1: grow
        val popX = ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 1.15f).apply {
            duration = 220
        }
        val popY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 1.15f).apply {
            duration = 220
        }

        // Stage 2: Settling back to rest
        val settleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 1.15f, 1f).apply {
            duration = 260
        }
        val settleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1.15f, 1f).apply {
            duration = 260
        }

        // Stage 3: smaller grow
        val pressX = ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 1.1f).apply {
            duration = 190
        }
        val pressY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 1.1f).apply {
            duration = 190
        }

        // Stage 4: Release
        val releaseX = ObjectAnimator.ofFloat(target, View.SCALE_X, 1.1f, 1f).apply {
            duration = 260
        }
        val releaseY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1.1f, 1f).apply {
            duration = 260
        }

        // Overshoot on the settle and release stages
        val commonInterpolator = OvershootInterpolator(2.2f)
        settleX.interpolator = commonInterpolator
        settleY.interpolator = commonInterpolator
        releaseX.interpolator = commonInterpolator
        releaseY.interpolator = commonInterpolator

        // Each stage is chained after the X animator of the one before. Because each pair shares a
        // duration, Y stays in step with X.
        AnimatorSet().apply {
            play(popX).with(popY)
            play(settleX).with(settleY).after(popX)
            play(pressX).with(pressY).after(settleX)
            play(releaseX).with(releaseY).after(pressX)
            start()
        }
    }


    /**
     * onAdFailedCloseClicked() — dismiss ad failed dialog on close
     */
    fun onAdFailedCloseClicked(activity: Activity, screenName: String, view: View) {
        MyAppIsland.logAnalyticsEvent(
            activity,
            "" + screenName + "_AdFailedDialog",
            "Close"
        )
        // Dismissing leaves the tracker closed and opens nothing else. The ad-failed dialog has no
        // dismiss listener, so the caller's callback does not run here.
        if (adFailedDialog != null) {
            adFailedDialog?.dismiss()
        }
    }

    /**
     * onAdFailedRetryClicked() — re-attempt showing the rewarded ad
     */
    fun onAdFailedRetryClicked(
        activity: Activity,
        screenName: String,
        failedSecondRetry: Boolean,
        isVipEnabled: Boolean,
        onDismissDialogCallback: (() -> Unit)?,
        isDealActivity: Boolean,
        view: View
    ) {
        MyAppIsland.logAnalyticsEvent(
            activity,
            "" + screenName + "_AdFailedDialog",
            "Retry"
        )
        // When offline, only a toast appears and the failed dialog stays open, so the user can
        // retry after reconnecting.
        if (NetworkUtils.isNetworkConnected(activity)) {
            if (adFailedDialog != null) {
                adFailedDialog?.dismiss()
            }

            // Retries use the Alt callback, which passes fromNativeAd on to the tracker it
            // reopens; the first-attempt callback always passes true there. Constructor order maps
            // screenName to adShowedHow, isVipEnabled to forAd and isDealActivity to fromNativeAd.
            val callback = RewardAdCallbackAlt(
                activity,
                screenName,
                isVipEnabled,
                onDismissDialogCallback,
                isDealActivity
            )

            // The same country check as the tracker picks the ad path.
            // InterstitialAds.showWithReward gets the promo value and
            // RewardedAdManager2.showRewardedAd gets the splash value, each chosen by
            // failedSecondRetry.
            if (MyAppIsland.isCountryAllowed(activity)) {
                InterstitialAds.showWithReward(
                    activity,
                    callback,
                    if (failedSecondRetry) MyAppIsland.getPromoDescription() else MyAppIsland.getPromoCode(),
                )
            } else {
                RewardedAdManager2.showRewardedAd(
                    activity,
                    callback,
                    if (failedSecondRetry) MyAppIsland.getSplashHeader() else MyAppIsland.getSplashTitle(),
                )
            }
        } else {
            Toast.makeText(
                activity,
                StringResolver.getString(activity, R.string.check_internet_connection),
                Toast.LENGTH_SHORT
            ).show() // Shows a toast message on the screen
        }
    }

    /**
     * onNotSupportWatchAdClicked() — shows a rewarded ad from the no-plans dialog
     */
    fun onNotSupportWatchAdClicked(
        activity: Activity,
        screenName: String,
        adTitle: String?,
        adDesc: String?,
        isVipEnabled: Boolean,
        onDismissDialogCallback: (() -> Unit)?,
        isDealActivity: Boolean,
        view: View
    ) {
        MyAppIsland.logAnalyticsEvent(
            activity,
            "" + screenName + "_NotSupportDialog",
            "WatchAd"
        )
        if (NetworkUtils.isNetworkConnected(activity)) {
            // The tracker is dismissed before the ad starts. That fires its dismiss listener,
            // which runs the caller's callback and stops the countdown.
            if (noPlansDialog != null) {
                noPlansDialog?.dismiss()
            }

            // First-attempt callback. Its onDismiss always reopens the tracker with isDealActivity
            // set to true, whatever this call received.
            val callback = RewardAdCallback(
                activity,
                screenName,
                isVipEnabled,
                onDismissDialogCallback,
                isDealActivity
            )

            // adDesc and adTitle are the values captured when the tracker was built, including the
            // alternate pair when the contact row was shown.
            if (MyAppIsland.isCountryAllowed(activity)) {
                InterstitialAds.showWithReward(
                    activity,
                    callback,
                    adDesc
                )
            } else {
                RewardedAdManager2.showRewardedAd(
                    activity,
                    callback,
                    adTitle,
                )
            }
        } else {
            Toast.makeText(
                activity,
                StringResolver.getString(activity, R.string.check_internet_connection),
                Toast.LENGTH_SHORT
            ).show() // Shows a toast message on the screen
        }
    }

    /**
     * onNoPlansDismissed() — runs the dismiss callback and cancels the CountDownTimer
     */
    fun onNoPlansDismissed(onDismissDialogCallback: (() -> Unit)?, dialog: DialogInterface?) {
        // The caller's callback runs before the timer is cancelled, on every dismissal path of the
        // tracker.
        onDismissDialogCallback?.invoke()
        try {
            if (watchAdCountdown != null) {
                watchAdCountdown?.cancel()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Opens the general premium screen (PremiumActivity). source is the analytics screen name of
     * the caller; the premium screen logs its own events.
     */
    fun openPremiumScreen(activity: Activity, source: String) {
        // Starts PremiumActivity with no extras. The source argument is not read here.
        activity.startActivity(Intent(activity, PremiumActivity::class.java))
    }

    /**
     * onNotSupportUpgradeClicked() — opens PremiumActivity
     */
    fun onNotSupportUpgradeClicked(activity: Activity, screenName: String, view: View) {
        MyAppIsland.logAnalyticsEvent(
            activity,
            "" + screenName + "_NotSupportDialog",
            "UpgradePremium"
        )
        // Offline taps get a toast and the tracker stays open, so Upgrade is attempted only with a
        // connection.
        if (NetworkUtils.isNetworkConnected(activity)) {
            if (noPlansDialog != null) {
                noPlansDialog?.dismiss()
            }
            val intent = Intent(activity, PremiumActivity::class.java)
            activity.startActivity(intent)
        } else {
            Toast.makeText(
                activity,
                StringResolver.getString(activity, R.string.check_internet_connection),
                Toast.LENGTH_SHORT
            ).show() // Shows a toast message on the screen
        }
    }

    /**
     * onNotSupportCloseClicked() — dismisses no-plans dialog
     */
    fun onNotSupportCloseClicked(activity: Activity, screenName: String, view: View) {
        MyAppIsland.logAnalyticsEvent(
            activity,
            "" + screenName + "_NotSupportDialog",
            "Close"
        )
        if (noPlansDialog != null) {
            noPlansDialog?.dismiss()
        }
    }

    /**
     * onNotSupportContactUs1Clicked() — opens email for "Contact Us" button
     */
    fun onNotSupportContactUs1Clicked(
        activity: Activity,
        screenName: String,
        packageName: String,
        versionName: String,
        view: View
    ) {
        // Both contact buttons dismiss the tracker, which runs its callback, and then open the
        // same feedback email. Only the analytics action differs.
        if (noPlansDialog != null) {
            noPlansDialog?.dismiss()
        }
        MyAppIsland.logAnalyticsEvent(
            activity,
            "" + screenName + "_NotSupportDialog",
            "ContactUs1"
        )
        sendFeedbackEmail(packageName, versionName, activity)
    }

    /**
     * onNotSupportContactUs2Clicked() — opens email for the second contact button
     */
    fun onNotSupportContactUs2Clicked(
        activity: Activity,
        screenName: String,
        packageName: String,
        versionName: String,
        view: View
    ) {
        if (noPlansDialog != null) {
            noPlansDialog?.dismiss()
        }
        MyAppIsland.logAnalyticsEvent(
            activity,
            "" + screenName + "_NotSupportDialog",
            "ContactUs2"
        )
        sendFeedbackEmail(packageName, versionName, activity)
    }

    /**
     * Sends feedback email via Gmail, with fallback to chooser or FeedbackActivity
     */
    fun sendFeedbackEmail(appName: String?, version: String?, context: Activity) {
        try {
            // Builds a plain-text body with the country, device maker and model, OS release and
            // the key from RemoteUtils.generateUniqueDeviceKey. If the country cannot be resolved,
            // that line is left out.
            val subject = "Feedback for " + appName + " (" + version + ")"
            val emailBody = StringBuilder()
            emailBody.append("Purchase not found :- \n\n\n")

            // Get Country Name
            try {
                val countryCode: String =
                    NetworkUtils.detectCountryCode(context).lowercase(Locale.ROOT)
                // A locale built with an empty language and only the region code lets
                // displayCountry turn the two-letter code into a country name in the device
                // language.
                val locale: Locale = Locale("", countryCode)
                val countryName = locale.displayCountry
                emailBody.append("Country: ").append(countryName).append("\n")
            } catch (_: Exception) {
            }

            // Get Phone Model
            val phoneModel = Build.MANUFACTURER + " " + Build.MODEL
            emailBody.append("Phone Model: ").append(phoneModel).append(" \n")

            // Get Android Version
            val androidVersion = Build.VERSION.RELEASE
            emailBody.append("OS Version: ").append(androidVersion).append(" \n")

            // Generate Device Specific Key
            emailBody.append("Manual Activation Code: ")
                .append(RemoteUtils.generateUniqueDeviceKey(context)).append(" ").append("\n\n")

            // Create the Intent
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            // An ACTION_SENDTO intent with a bare mailto: URI matches only apps that handle email.
            emailIntent.setData(Uri.parse("mailto:")) // Only email apps should handle this

            emailIntent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf<String?>("support@app-support.example")
            )
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString())

            // Try to open Gmail first
            val gmailIntent = Intent(emailIntent)
            // The Gmail app is tried first through an explicit package copy of the same intent. If
            // it does not resolve, the system chooser offers every matching email app.
            gmailIntent.setPackage("com.google.android.gm") // Explicitly set Gmail

            try {
                if (gmailIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(gmailIntent)
                } else {
                    context.startActivity(
                        Intent.createChooser(
                            emailIntent,
                            "Send feedback via"
                        )
                    )
                }
            } catch (e: Exception) {
                // If no activity can be started, the in-app FeedbackActivity opens instead.
                // PremiumActivity finishes so the feedback screen replaces it rather than sitting
                // above it.
                context.startActivity(Intent(context, FeedbackActivity::class.java))
                if (context is PremiumActivity) {
                    context.finish()
                }
            }
        } catch (e: Exception) {
            // The outer catch falls back the same way when building the body or intent fails.
            context.startActivity(Intent(context, FeedbackActivity::class.java))
            if (context is PremiumActivity) {
                context.finish()
            }
        }
    }


    /**
     * Ticks once per second and writes the remaining whole seconds. 14500 ms left shows (00:14),
     * and 5000 ms shows (00:05). When it finishes it re-enables the button and clears
     * premiumExtendTime, so the next tracker opens without a cooldown.
     */
    private class CountdownTextTimer(millisInFuture: Long, private val text: TextView?, private val layout: LinearLayout?) :
        CountDownTimer(millisInFuture, 1000) {
        override fun onFinish() {
            try {
                text?.visibility = View.GONE
                layout?.let {
                    it.isEnabled = true
                    it.setBackgroundResource(R.drawable.bg_gradient_enabled)
                }
                premiumExtendTime = 0L
            } catch (_: Exception) {}
        }
        override fun onTick(millisUntilFinished: Long) {
            try {
                val seconds = (millisUntilFinished / 1000).toInt()
                // Whole seconds come from integer division, and %02d pads single digits to two
                // places.
                text?.text = "(00:" + String.format("%02d", seconds) + ")"
            } catch (_: Exception) {}
        }
    }

    /**
     * Reward listener for the tracker's Watch Ad. Its order of use is onReward during the ad, then
     * onDismiss after it, or onFailed instead when the ad cannot be shown.
     */
    private class RewardAdCallback(
        private val activity: Activity,
        private val adShowedHow: String,
        private val forAd: Boolean,
        private val callback: (() -> Unit)?,
        private val fromNativeAd: Boolean
    ) : RewardCallback {
        override fun onDismiss(reason: String) {
            // Only an ad that reached onReward counts as watched. Closing earlier shows only the
            // toast and reopens no dialog, because the tracker was already dismissed before the
            // ad.
            if (rewardAdInProgress) {
                val now = System.currentTimeMillis()
                // Starts a 15 s cooldown unless a later deadline, such as the 60 s one from
                // Extend, is still pending.
                if (premiumExtendTime <= now) premiumExtendTime = now + 15000L

                val remaining = NotchPreferences.getLimitedPremiumRemaining(activity)
                val remainingText = remaining.first
                val remainingSeconds = remaining.second
                val adsWatched = NotchPreferences.getAdsWatchedCount(activity)

                // The day is granted here only when the count is 6 and two ads have been watched,
                // and the result is the activated dialog. In every other case the tracker reopens,
                // and its own check at two ads grants the day. For example, with 3 days and a
                // count of 2, the tracker extends and pulses instead.
                if (remainingSeconds == 6 && adsWatched >= 2) {
                    NotchPreferences.extendPremiumByDay(activity)
                    NotchPreferences.resetAdsWatchedCount(activity)
                    showLimitedActivatedDialog(activity, adShowedHow, forAd, callback)
                } else {
                    // Always reopens the tracker as a deal screen, and forAd fills its
                    // isVipEnabled parameter.
                    showNoPlansDialog(activity, true, adShowedHow, forAd, callback)
                }
            } else {
                Toast.makeText(activity, StringResolver.formatter.getString(activity, R.string.please_watch_full_ad), Toast.LENGTH_SHORT).show()
            }
        }
        override fun onFailed(reason: String) {
            // fromNativeAd becomes the ad-failed dialog's isDealActivity, so a retry carries it
            // forward to the Alt callback.
            showAdFailedDialog(activity, fromNativeAd, adShowedHow, forAd, callback)
        }
        /**
         * Runs before onDismiss. It sets the flag that onDismiss checks and adds to the ad count
         * the tracker turns into days.
         */
        override fun onReward(reason: String) {
            MyAppIsland.trackEvent(activity, "${adShowedHow}_NotSupportDialog", "RewardGrant")
            rewardAdInProgress = true
            NotchPreferences.incrementAdsWatchedCount(activity)
        }
    }

    /**
     * Retry counterpart of RewardAdCallback, with the same reward, cooldown and day logic. The one
     * difference is that it reopens the tracker with fromNativeAd instead of a fixed true.
     */
    private class RewardAdCallbackAlt(
        private val activity: Activity,
        private val adShowedHow: String,
        private val forAd: Boolean,
        private val callback: (() -> Unit)?,
        private val fromNativeAd: Boolean
    ) : RewardCallback {
        override fun onDismiss(reason: String) {
            if (rewardAdInProgress) {
                val now = System.currentTimeMillis()
                if (premiumExtendTime <= now) premiumExtendTime = now + 15000L

                val remaining = NotchPreferences.getLimitedPremiumRemaining(activity)
                val remainingText = remaining.first
                val remainingSeconds = remaining.second
                val adsWatched = NotchPreferences.getAdsWatchedCount(activity)

                if (remainingSeconds == 6 && adsWatched >= 2) {
                    NotchPreferences.extendPremiumByDay(activity)
                    NotchPreferences.resetAdsWatchedCount(activity)
                    showLimitedActivatedDialog(activity, adShowedHow, forAd, callback)
                } else {
                    showNoPlansDialog(activity, fromNativeAd, adShowedHow, forAd, callback)
                }
            } else {
                Toast.makeText(activity, StringResolver.formatter.getString(activity, R.string.please_watch_full_ad), Toast.LENGTH_SHORT).show()
            }
        }
        override fun onFailed(reason: String) {
            showAdFailedDialog(activity, fromNativeAd, adShowedHow, forAd, callback)
        }
        override fun onReward(reason: String) {
            MyAppIsland.trackEvent(activity, "${adShowedHow}_NotSupportDialog", "RewardGrant")
            rewardAdInProgress = true
            NotchPreferences.incrementAdsWatchedCount(activity)
        }
    }

    /**
     * Hides the Lottie view when its animation ends or is cancelled, so a finished or cancelled
     * animation does not leave the view showing.
     */
    private class HideViewAnimListener(private val view: LottieAnimationView) : android.animation.Animator.AnimatorListener {
        override fun onAnimationStart(animation: android.animation.Animator) {}
        override fun onAnimationEnd(animation: android.animation.Animator) { view.setVisibility(View.INVISIBLE) }
        override fun onAnimationCancel(animation: android.animation.Animator) { view.setVisibility(View.INVISIBLE) }
        override fun onAnimationRepeat(animation: android.animation.Animator) {}
    }

    /**
     * Has the same hide-on-end-or-cancel behaviour as HideViewAnimListener.
     */
    private class HideViewAnimListener2(private val view: LottieAnimationView) : android.animation.Animator.AnimatorListener {
        override fun onAnimationStart(animation: android.animation.Animator) {}
        override fun onAnimationEnd(animation: android.animation.Animator) { view.setVisibility(View.INVISIBLE) }
        override fun onAnimationCancel(animation: android.animation.Animator) { view.setVisibility(View.INVISIBLE) }
        override fun onAnimationRepeat(animation: android.animation.Animator) {}
    }
}
