/*
 * Runs a free-trial flow as three modal dialogs, each kept in its own field of one shared object
 * so that a new one replaces any earlier one of its kind. showExtendTrialDialog shows progress
 * toward seven earned days, and its watch-ad button opens a rewarded ad. onReward records the
 * grant in rewardGranted. onDismiss then reopens either the success dialog (at exactly 7 days) or
 * a rebuilt progress dialog. A failed ad opens the failure dialog, whose retry repeats the ad
 * flow. trialExpiryMillis holds a wall-clock deadline that keeps the watch-ad button disabled
 * behind a countdown driven by countDownTimer.
 */
package app.dialogs

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.nativead.InterstitialAds
import app.nativead.RewardCallback
import app.notch2.FlagStore
import app.recorder.StringResolver
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.PremiumActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.helpers.RewardedAdManager2
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.SharedPrefer
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * As an object, the dialog references, the countdown and the reward flag live for the whole
 * process and are shared by every Activity that calls in. Each show method overwrites its own
 * field, and dismissAllDialogs clears all three.
 */
object FreeTrialDialogs {

    /**
     * Holds the most recent progress dialog. showExtendTrialDialog dismisses a still-showing one
     * before creating a new Dialog tied to the Activity passed in, and the watch-ad, upgrade and
     * close handlers dismiss it through this field.
     */
    private var extendTrialDialog: Dialog? = null
    /**
     * Latest success dialog. Its close, extend and explore handlers dismiss it through this field
     * rather than through a captured local.
     */
    private var freeTrialSuccessDialog: Dialog? = null
    /**
     * Latest failure dialog. The retry and close handlers dismiss whatever instance this field
     * holds when they run.
     */
    private var rewardFailedDialog: Dialog? = null


    /**
     * At most one countdown is referenced at a time. A new progress dialog cancels the previous
     * timer before assigning a new one, and the progress dialog's dismiss listener cancels it as
     * well.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Epoch milliseconds until which the watch-ad button stays disabled; 0 or any past value means
     * no wait. It is set to now + 60000 by the success dialog's extend button, to now + 15000
     * after a granted reward (only if no later deadline is pending), and back to 0 when a
     * countdown finishes.
     */
    private var trialExpiryMillis: Long = 0L
    /**
     * Written true by onReward and read in onDismiss to choose between reopening a dialog and
     * showing the watch-full-ad toast. It is reset to false whenever the progress or failure
     * dialog is built, so a grant from an earlier ad is not counted for the next one.
     */
    private var rewardGranted = false

    //Free trial activated dialog
    private fun showFreeTrialSuccessDialog(activity: Activity, onDismissDialogCallback: () -> Unit) {
        // The callback runs immediately, before the success dialog is built or shown, so the
        // caller is notified even when the Activity is finishing and the dialog never appears.
        onDismissDialogCallback.invoke()
        try {
            // A still-visible success dialog from an earlier call is dismissed before the field is
            // replaced, so only one stays on screen. Exceptions from that dismissal are swallowed.
            if (freeTrialSuccessDialog != null && freeTrialSuccessDialog!!.isShowing) {
                freeTrialSuccessDialog!!.dismiss()
            }
        } catch (_: Exception) {
        }

        // A new Dialog is created on every call. requestWindowFeature has to run before
        // setContentView, and the order here keeps that.
        freeTrialSuccessDialog = Dialog(activity)
        freeTrialSuccessDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        freeTrialSuccessDialog?.setContentView(R.layout.dialog_activate_limited_premium)
        // Not cancelable, so back press does nothing and the only ways out are the close, extend
        // and explore buttons.
        freeTrialSuccessDialog?.setCancelable(false)

        val window = freeTrialSuccessDialog?.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        freeTrialSuccessDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The window is made full width, given a transparent background so the layout's own shape
        // shows, centered, and dimmed behind at 0.82. The attributes object is written back after
        // its gravity is changed so the new gravity takes effect.
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.82f)
        window?.attributes = layoutParams

        // Initialize views
        val imgClose =
            freeTrialSuccessDialog?.findViewById<ImageView>(R.id.dismissLimitedActivatedPopup)
        val txtDays =
            freeTrialSuccessDialog?.findViewById<TextView>(R.id.txtDialogFullPremiumStatus)
        val btnExtendMore =
            freeTrialSuccessDialog?.findViewById<LinearLayout>(R.id.btnDialogExtendPrimium)
        val btnExplore =
            freeTrialSuccessDialog?.findViewById<TextView>(R.id.btnExplorePremium)

        val txtDialogActivatedTitle =
            freeTrialSuccessDialog?.findViewById<TextView>(R.id.txtDialogActivatedTitle)

        val txtWantMoreFreeTrial =
            freeTrialSuccessDialog?.findViewById<TextView>(R.id.txtWantMoreDays)

        // The confetti is made visible and started at once. The listener hides it again on end or
        // cancel, so it does not remain on screen after it stops.
        val lottieConfetti = freeTrialSuccessDialog?.findViewById<LottieAnimationView?>(R.id.lottieConfetti)
        lottieConfetti?.visibility = View.VISIBLE
        lottieConfetti?.playAnimation()

        lottieConfetti?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                lottieConfetti?.visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                lottieConfetti?.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        txtDialogActivatedTitle?.text =
            StringResolver.getString(activity, R.string.free_trial_extended)

        txtWantMoreFreeTrial?.text =
            StringResolver.getString(activity, R.string.want_to_extend_more_days_of_free_trial)


        // getTrialDaysInfo returns a pair. totalDays goes into the message text, and addedDays
        // goes into the analytics event name; for example, 7 logs "Show_7_DayAdded".
        val (totalDays, addedDays) = NotchPreferences.getTrialDaysInfo(activity)

        txtDays?.text =
            "${StringResolver.getString(activity, R.string.enjoy_your_free_trial_for_the_next)} $totalDays."

        MyAppIsland.logAnalyticsEvent(activity, "FreeTrialSuccessDialog", "Show_${addedDays}_DayAdded")


        // Each button delegates to a named handler. All of them dismiss this dialog through the
        // freeTrialSuccessDialog field.
        imgClose?.setOnClickListener {
            onFreeTrialCloseClick(activity, it)
        }

        // Extending passes the same dismiss callback on to the progress dialog, so a later
        // dismissal of that dialog notifies the caller again.
        btnExtendMore?.setOnClickListener {
            onFreeTrialExtendClick(
                activity,
                onDismissDialogCallback,
                it
            )
        }

        btnExplore?.setOnClickListener {
            onFreeTrialExploreClick(activity, it)
        }

        // Showing is skipped while the Activity is finishing, and exceptions from show are
        // swallowed. A call late in the Activity's life therefore leaves no dialog on screen
        // instead of failing.
        try {
            if (!activity.isFinishing) {
                freeTrialSuccessDialog?.show()
            }
        } catch (_: Exception) {
        }
    }


    /**
     * Logs the close press and dismisses the success dialog; the view argument is not read.
     */
    private fun onFreeTrialCloseClick(activity: Activity, it: View?) {
        MyAppIsland.logAnalyticsEvent(activity, "FreeTrialSuccessDialog", "CloseButton")
        freeTrialSuccessDialog?.dismiss()
    }


    /**
     * Dismisses the success dialog, then sets a 60-second deadline, overwriting any pending one,
     * before rebuilding the progress dialog. That dialog therefore opens with the watch-ad button
     * disabled and a countdown starting at (00:59), because the first tick sees just under 60000
     * ms and truncates to 59.
     */
    private fun onFreeTrialExtendClick(
        activity: Activity, onDismissDialogCallback: () -> Unit, it: View?
    ) {
        MyAppIsland.logAnalyticsEvent(activity, "FreeTrialSuccessDialog", "ExtendMore")
        freeTrialSuccessDialog?.dismiss()
        trialExpiryMillis = System.currentTimeMillis() + 60000L
        showExtendTrialDialog(activity, false ,onDismissDialogCallback)
    }

    /**
     * Logs the explore press and only dismisses the success dialog. Nothing else is opened here.
     */
    fun onFreeTrialExploreClick(activity: Activity, it: View?) {
        MyAppIsland.logAnalyticsEvent(activity, "FreeTrialSuccessDialog", "Explore")
        freeTrialSuccessDialog?.dismiss()
    }


    /**
     * Opens PremiumActivity only when NetworkUtils reports a connection, dismissing the progress
     * dialog first, which fires its dismiss listener. When offline, it shows a toast and leaves
     * the dialog open.
     */
    fun onUpgradePremiumClick(activity: Activity, view: View?) {
        MyAppIsland.logAnalyticsEvent(activity, "Home", "ExtendTrialDialog_UpgradePremiumPress")

        if (NetworkUtils.isNetworkConnected(activity)) {
            extendTrialDialog?.dismiss()
            activity.startActivity(
                Intent(
                    activity, PremiumActivity::class.java
                )
            )
        } else {
            Toast.makeText(activity, StringResolver.getString(activity, R.string.check_internet_connection), Toast.LENGTH_SHORT).show()
        }
    }



    //Extend trial dialog
    @SuppressLint("SetTextI18n")
    fun showExtendTrialDialog(
        activity: Activity,
        isNoPlans: Boolean,
        onDismissDialogCallback: () -> Unit
    ) {

        // Dismiss existing dialog safely
        try {
            // Every call rebuilds the progress dialog from scratch. Dismissing a still-showing
            // earlier one fires that dialog's dismiss listener, so the earlier caller's callback
            // runs and its countdown is cancelled before the new one is set up.
            if (extendTrialDialog?.isShowing == true) {
                extendTrialDialog?.dismiss()
            }
        } catch (e: Exception) {
        }

        // Create new dialog
        extendTrialDialog = Dialog(activity)
        // The not-null assertion holds because the field was assigned on the line before.
        // requestWindowFeature precedes setContentView, as the platform requires.
        with(extendTrialDialog!!) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_no_plans_found)
            // Not cancelable, so the dialog closes only through its close, watch-ad or upgrade
            // buttons, or through a rebuild.
            setCancelable(false)
        }

        val window = extendTrialDialog!!.window
        // Same window treatment as the success dialog: full width, transparent background,
        // centered, 0.82 dim behind.
        window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layoutParams = attributes
            layoutParams?.gravity = Gravity.CENTER
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.82f)
            attributes = layoutParams
        }

        // Find views
        val imgCloseDialog = extendTrialDialog?.findViewById<ImageView>(R.id.dismissNoPlanPopup)
        val txtDialogTitle = extendTrialDialog?.findViewById<TextView>(R.id.txtDialogTitle)
        val txt2AdsTo1DayUnlock = extendTrialDialog?.findViewById<TextView>(R.id.txt2AdsTo1DayUnlock)
        // The seven tick images are the slots of the progress row. Slot n is shown once addedDays
        // reaches n.
        val img1of7Day = extendTrialDialog?.findViewById<ImageView>(R.id.img1AdTick)
        val img2of7Day = extendTrialDialog?.findViewById<ImageView>(R.id.img2AdTick)
        val img3of7Day = extendTrialDialog?.findViewById<ImageView>(R.id.img3AdTick)
        val img4of7Day = extendTrialDialog?.findViewById<ImageView>(R.id.img4AdTick)
        val img5of7Day = extendTrialDialog?.findViewById<ImageView>(R.id.img5AdTick)
        val img6of7Day = extendTrialDialog?.findViewById<ImageView>(R.id.img6AdTick)
        val img7of7Day = extendTrialDialog?.findViewById<ImageView>(R.id.img7AdTick)

        // Six completed views, one fewer than the slots. Connector n is shown alongside slot n, so
        // all six are visible from 6 earned days upward.
        val imgCompleted1 = extendTrialDialog?.findViewById<View>(R.id.viewCompleted1)
        val imgCompleted2 = extendTrialDialog?.findViewById<View>(R.id.viewCompleted2)
        val imgCompleted3 = extendTrialDialog?.findViewById<View>(R.id.viewCompleted3)
        val imgCompleted4 = extendTrialDialog?.findViewById<View>(R.id.viewCompleted4)
        val imgCompleted5 = extendTrialDialog?.findViewById<View>(R.id.viewCompleted5)
        val imgCompleted6 = extendTrialDialog?.findViewById<View>(R.id.viewCompleted6)
        val btnDialogWatchAd = extendTrialDialog?.findViewById<LinearLayout>(R.id.btnDialogWatchAd)
        val txtDialog15SecondTimer = extendTrialDialog?.findViewById<TextView>(R.id.txtDialog15SecondTimer)
        val lay7DayAdLayout = extendTrialDialog?.findViewById<LinearLayout>(R.id.lay7DayAdLayout)
        val btnUpgradeToPremium = extendTrialDialog?.findViewById<RelativeLayout>(R.id.btnUpgradeToPremium)
        val linHintAdAndExtend = extendTrialDialog?.findViewById<LinearLayout>(R.id.linHintAdAndExtend)
        val linPremiumUnlockedCount = extendTrialDialog?.findViewById<LinearLayout>(R.id.linPremiumUnlockedCount)
        val txtDaysExtendedCount = extendTrialDialog?.findViewById<TextView>(R.id.txtDaysExtendedCount)
        val txtDialogCollect7Days = extendTrialDialog?.findViewById<TextView>(R.id.txtCollect7Days)

        val txtDialogDate1 = extendTrialDialog?.findViewById<TextView>(R.id.txtDate1)
        val txtDialogDate2 = extendTrialDialog?.findViewById<TextView>(R.id.txtDate2)
        val txtDialogDate3 = extendTrialDialog?.findViewById<TextView>(R.id.txtDate3)
        val txtDialogDate4 = extendTrialDialog?.findViewById<TextView>(R.id.txtDate4)
        val txtDialogDate5 = extendTrialDialog?.findViewById<TextView>(R.id.txtDate5)
        val txtDialogDate6 = extendTrialDialog?.findViewById<TextView>(R.id.txtDate6)
        val txtDialogDate7 = extendTrialDialog?.findViewById<TextView>(R.id.txtDate7)

        val txtPremiumUnlocked = extendTrialDialog?.findViewById<TextView>(R.id.txtPremiumUnlocked)

        val ivGift = extendTrialDialog?.findViewById<ImageView>(R.id.ivGift)

        // The gift icon pulses between scale 1 and 1.12 on both axes every 1.2 seconds and repeats
        // without end. Any failure to build or start the animators is swallowed so the dialog
        // still shows.
        try {
            // Pulse animation on the gift icon
            val shakeX = ObjectAnimator.ofFloat(ivGift, "scaleX", 1f, 1.12f, 1f)
            val shakeY = ObjectAnimator.ofFloat(ivGift, "scaleY", 1f, 1.12f, 1f)

            shakeX.duration = 1200
            shakeY.duration = 1200

            shakeX.repeatCount = ObjectAnimator.INFINITE
            shakeY.repeatCount = ObjectAnimator.INFINITE

            shakeX.interpolator = AccelerateDecelerateInterpolator()
            shakeY.interpolator = AccelerateDecelerateInterpolator()

            shakeX.start()
            shakeY.start()
        } catch (e: Exception) {
        }

        // Set dates
        val formatter = DateTimeFormatter.ofPattern("dd/MM")

        // The seven slot labels show today through today plus six as day/month. LocalDate handles
        // month and year rollover; for example, from the 30th of a 31-day month they read 30, 31,
        // then 01 to 05 of the next month.
        val today = LocalDate.now()

        txtDialogDate1?.text = today.plusDays(0).format(formatter)
        txtDialogDate2?.text = today.plusDays(1).format(formatter)
        txtDialogDate3?.text = today.plusDays(2).format(formatter)
        txtDialogDate4?.text = today.plusDays(3).format(formatter)
        txtDialogDate5?.text = today.plusDays(4).format(formatter)
        txtDialogDate6?.text = today.plusDays(5).format(formatter)
        txtDialogDate7?.text = today.plusDays(6).format(formatter)

        MyAppIsland.logAnalyticsEvent(activity, "Home", "Show_ExtendTrialDialog")

        txtPremiumUnlocked?.text = StringResolver.getString(activity, R.string.total_free_trial)

        // Set days added
        val (totalDays, addedDays) = NotchPreferences.getTrialDaysInfo(activity)

        // With no days earned, the earned-total row is hidden and the hint is shown. Otherwise
        // both keep their layout-defined visibility, unless the no-ad branch below hides the hint.
        if(addedDays<=0){
            linPremiumUnlockedCount?.visibility = View.GONE
            linHintAdAndExtend?.visibility = View.VISIBLE
        }

        // The text switches at 7 earned days; any count above 7 uses the same text as exactly 7.
        if(addedDays>=7){
            txtDialogCollect7Days?.text = StringResolver.getString(activity, R.string.collect_more_than_7_day_trial)
        }else{
            txtDialogCollect7Days?.text = StringResolver.getString(activity, R.string.collect_7_day_free_trial)
        }

        // The count shows totalDays from the pair, not addedDays.
        txtDaysExtendedCount?.text = totalDays.toString()
        txt2AdsTo1DayUnlock?.text = StringResolver.getString(activity, R.string.watch_1_ad_extend_1_day_trial)
        // The one-ad text starts hidden. It is shown again only when addedDays is below 1, or
        // reused for the premium message when no ad is offered.
        txt2AdsTo1DayUnlock?.visibility = View.GONE

        // One earned day or more picks the want-more title; 0 or a negative count shows the one-ad
        // text and the extend title.
        if (addedDays >= 1) {
            txtDialogTitle?.text = StringResolver.getString(activity, R.string.want_more_free_trial_days)
        } else {
            txt2AdsTo1DayUnlock?.visibility = View.VISIBLE
            txtDialogTitle?.text = StringResolver.getString(activity, R.string.want_to_extend_free_trial)
        }

        // isNoPlans only hides the upgrade button; the rest of the dialog is unaffected by it.
        if (isNoPlans) {
            btnUpgradeToPremium?.visibility = View.GONE
        }

        //reset completed and not completed images
        rewardGranted = false
        // Before the when below lights the earned slots, every connector and tick is forced
        // hidden, whatever the layout default. rewardGranted is cleared just above so that only a
        // grant from this dialog's next ad counts.
        imgCompleted1?.visibility = View.INVISIBLE
        imgCompleted2?.visibility = View.INVISIBLE
        imgCompleted3?.visibility = View.INVISIBLE
        imgCompleted4?.visibility = View.INVISIBLE
        imgCompleted5?.visibility = View.INVISIBLE
        imgCompleted6?.visibility = View.INVISIBLE


        img1of7Day?.visibility = View.INVISIBLE
        img2of7Day?.visibility = View.INVISIBLE
        img3of7Day?.visibility = View.INVISIBLE
        img4of7Day?.visibility = View.INVISIBLE
        img5of7Day?.visibility = View.INVISIBLE
        img6of7Day?.visibility = View.INVISIBLE
        img7of7Day?.visibility = View.INVISIBLE

        // Dark mode comes from MyAppIsland.getDarkThemeFlag when that returns non-null, and
        // otherwise from SharedPrefer's stored theme. The chosen colour is applied only to the
        // dates of earned slots, so unearned dates keep the layout's colour.
        val isDark = MyAppIsland.getDarkThemeFlag() ?: SharedPrefer.isCurrentThemeDark(activity)

        val textColor = if (isDark) Color.WHITE else Color.BLACK

        // Case n lights slots 1 to n: their dates are recoloured and their ticks shown, along with
        // connectors 1 to min(n, 6). Case 0 changes nothing. Any value outside 0 to 6, including a
        // negative one, takes the else branch and lights all seven.
        when (addedDays) {
            0 -> {
            }

            // For example, addedDays 3 takes the case below this one: dates 1–3 are recoloured,
            // ticks 1–3 and connectors 1–3 are shown, and slots 4–7 stay hidden.
            1 -> {
                txtDialogDate1?.setTextColor(textColor)

                imgCompleted1?.visibility = View.VISIBLE

                img1of7Day?.visibility = View.VISIBLE
            }

            2 -> {
                txtDialogDate1?.setTextColor(textColor)
                txtDialogDate2?.setTextColor(textColor)

                imgCompleted1?.visibility = View.VISIBLE
                imgCompleted2?.visibility = View.VISIBLE

                img1of7Day?.visibility = View.VISIBLE
                img2of7Day?.visibility = View.VISIBLE
            }

            3 -> {
                txtDialogDate1?.setTextColor(textColor)
                txtDialogDate2?.setTextColor(textColor)
                txtDialogDate3?.setTextColor(textColor)

                imgCompleted1?.visibility = View.VISIBLE
                imgCompleted2?.visibility = View.VISIBLE
                imgCompleted3?.visibility = View.VISIBLE

                img1of7Day?.visibility = View.VISIBLE
                img2of7Day?.visibility = View.VISIBLE
                img3of7Day?.visibility = View.VISIBLE
            }

            4 -> {
                txtDialogDate1?.setTextColor(textColor)
                txtDialogDate2?.setTextColor(textColor)
                txtDialogDate3?.setTextColor(textColor)
                txtDialogDate4?.setTextColor(textColor)

                imgCompleted1?.visibility = View.VISIBLE
                imgCompleted2?.visibility = View.VISIBLE
                imgCompleted3?.visibility = View.VISIBLE
                imgCompleted4?.visibility = View.VISIBLE

                img1of7Day?.visibility = View.VISIBLE
                img2of7Day?.visibility = View.VISIBLE
                img3of7Day?.visibility = View.VISIBLE
                img4of7Day?.visibility = View.VISIBLE
            }

            5 -> {
                txtDialogDate1?.setTextColor(textColor)
                txtDialogDate2?.setTextColor(textColor)
                txtDialogDate3?.setTextColor(textColor)
                txtDialogDate4?.setTextColor(textColor)
                txtDialogDate5?.setTextColor(textColor)

                imgCompleted1?.visibility = View.VISIBLE
                imgCompleted2?.visibility = View.VISIBLE
                imgCompleted3?.visibility = View.VISIBLE
                imgCompleted4?.visibility = View.VISIBLE
                imgCompleted5?.visibility = View.VISIBLE

                img1of7Day?.visibility = View.VISIBLE
                img2of7Day?.visibility = View.VISIBLE
                img3of7Day?.visibility = View.VISIBLE
                img4of7Day?.visibility = View.VISIBLE
                img5of7Day?.visibility = View.VISIBLE
            }

            6 -> {
                txtDialogDate1?.setTextColor(textColor)
                txtDialogDate2?.setTextColor(textColor)
                txtDialogDate3?.setTextColor(textColor)
                txtDialogDate4?.setTextColor(textColor)
                txtDialogDate5?.setTextColor(textColor)
                txtDialogDate6?.setTextColor(textColor)

                imgCompleted1?.visibility = View.VISIBLE
                imgCompleted2?.visibility = View.VISIBLE
                imgCompleted3?.visibility = View.VISIBLE
                imgCompleted4?.visibility = View.VISIBLE
                imgCompleted5?.visibility = View.VISIBLE
                imgCompleted6?.visibility = View.VISIBLE

                img1of7Day?.visibility = View.VISIBLE
                img2of7Day?.visibility = View.VISIBLE
                img3of7Day?.visibility = View.VISIBLE
                img4of7Day?.visibility = View.VISIBLE
                img5of7Day?.visibility = View.VISIBLE
                img6of7Day?.visibility = View.VISIBLE
            }

            else -> {
                // Seven or more earned days: every date is recoloured, all seven ticks are shown,
                // and all six connectors are shown.
                txtDialogDate1?.setTextColor(textColor)
                txtDialogDate2?.setTextColor(textColor)
                txtDialogDate3?.setTextColor(textColor)
                txtDialogDate4?.setTextColor(textColor)
                txtDialogDate5?.setTextColor(textColor)
                txtDialogDate6?.setTextColor(textColor)
                txtDialogDate7?.setTextColor(textColor)
                imgCompleted1?.visibility = View.VISIBLE
                imgCompleted2?.visibility = View.VISIBLE
                imgCompleted3?.visibility = View.VISIBLE
                imgCompleted4?.visibility = View.VISIBLE
                imgCompleted5?.visibility = View.VISIBLE
                imgCompleted6?.visibility = View.VISIBLE

                img1of7Day?.visibility = View.VISIBLE
                img2of7Day?.visibility = View.VISIBLE
                img3of7Day?.visibility = View.VISIBLE
                img4of7Day?.visibility = View.VISIBLE
                img5of7Day?.visibility = View.VISIBLE
                img6of7Day?.visibility = View.VISIBLE
                img7of7Day?.visibility = View.VISIBLE
            }
        }

        // The upgrade handler dismisses this dialog through the field only when online, which also
        // triggers the dismiss listener below.
        btnUpgradeToPremium?.setOnClickListener { onUpgradePremiumClick(activity, it) }

        // Dismissal by any route (close, watch ad, upgrade online, or a later rebuild) invokes the
        // caller's callback and cancels the running countdown.
        extendTrialDialog?.setOnDismissListener { onExtendTrialDialogDismiss(onDismissDialogCallback,it) }

        // Check whether a rewarded ad can be offered
        val splashSubtitle  = MyAppIsland.splashSubtitle
        val promoTitle  = MyAppIsland.promoTitle

        // When the country check passes, an ad is offered only if promoTitle, the value later
        // handed to InterstitialAds.showWithReward, is non-empty. Otherwise a non-empty
        // splashSubtitle or promoTitle, or isNoSplashData being false, is enough.
        val isExtendTrialAdAvailable = if (MyAppIsland.isCountryAllowed(activity)) {
            !promoTitle.isNullOrEmpty()
        } else {
            (!splashSubtitle.isNullOrEmpty() ||
                    !promoTitle.isNullOrEmpty() ||
                    !MyAppIsland.isNoSplashData)
        }

        if (isExtendTrialAdAvailable) {
            //-------------REWARD LOGIC--------------------
            val now = System.currentTimeMillis()
            // The remaining wait is clamped at zero, so a deadline of 0 or one already past takes
            // the enabled path. For example, a deadline 15000 ms ahead gives a 15-second
            // countdown.
            val remainingMillis = maxOf(trialExpiryMillis - now,0L)

            if (remainingMillis > 0) {
                // Cooldown active → restore disabled state
                btnDialogWatchAd?.isEnabled = false
                btnDialogWatchAd?.setBackgroundResource(R.drawable.bg_gradient_disable)

                txtDialog15SecondTimer?.visibility = View.VISIBLE

                // The previous timer is cancelled before the field is replaced, so only the newest
                // countdown keeps ticking.
                countDownTimer?.cancel()
                countDownTimer = object : CountDownTimer(remainingMillis, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        try {
                            // Milliseconds are truncated to whole seconds and printed after a
                            // fixed "00:" minutes field; for example, 14600 ms shows (00:14).
                            val seconds = (millisUntilFinished / 1000).toInt()
                            txtDialog15SecondTimer?.text = String.format("(00:%02d)", seconds)
                        } catch (ignored: Exception) {
                        }

                    }

                    // On finish, the button is re-enabled and the deadline is reset to 0, so a
                    // later rebuild takes the no-wait path. Exceptions here are swallowed in case
                    // the views belong to a dialog already gone.
                    override fun onFinish() {
                        try {
                            // Cooldown finished
                            txtDialog15SecondTimer?.visibility = View.GONE
                            btnDialogWatchAd?.isEnabled = true
                            btnDialogWatchAd?.setBackgroundResource(R.drawable.bg_gradient_enabled)
                            trialExpiryMillis = 0L

                        } catch (ignored: Exception) {
                        }
                    }
                }.start()

            } else {
                // No cooldown → enabled state
                txtDialog15SecondTimer?.visibility = View.GONE
                btnDialogWatchAd?.isEnabled = true
                btnDialogWatchAd?.setBackgroundResource(R.drawable.bg_gradient_enabled)
            }
        } else {
            // No ad is offered, so the progress row, hint and watch-ad button are hidden. The
            // one-ad text is reused for the premium message, leaving close and upgrade, or close
            // alone when isNoPlans is true.
            lay7DayAdLayout?.visibility = View.GONE
            linHintAdAndExtend?.visibility = View.GONE
            btnDialogWatchAd?.visibility = View.GONE

            txt2AdsTo1DayUnlock?.visibility = View.VISIBLE
            txt2AdsTo1DayUnlock?.text =
                StringResolver.getString(activity, R.string.buy_premium_to_unlock_dynamic_island)
        }


// Set close button functionality
        imgCloseDialog?.setOnClickListener {
            // Closing logs the press and dismisses through the field, which fires the dismiss
            // listener set above.
            onExtendTrialCloseClick(activity, it)
        }

// Set watch ad button functionality
        btnDialogWatchAd?.setOnClickListener { onWatchAdClick(activity, onDismissDialogCallback, isNoPlans, it) }

// Show dialog safely
        try {
            // Show is skipped while the Activity is finishing, and exceptions from it are
            // swallowed, so no dialog appears in that case.
            if (!activity.isFinishing) {
                extendTrialDialog?.show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs from the progress dialog's dismiss listener. The caller's callback runs first, then the
     * countdown is cancelled so it stops updating views of a dialog no longer shown.
     */
    private fun onExtendTrialDialogDismiss(
        onDismissDialogCallback: () -> Unit,
        dialogInterface: DialogInterface
    ) {
        onDismissDialogCallback.invoke()

        try {
            countDownTimer?.cancel()
        } catch (_: Exception) {
        }
    }

    /**
     * Logs the close press and dismisses the progress dialog; dismissal notifies the caller and
     * stops the countdown.
     */
    private fun onExtendTrialCloseClick(activity: Activity, view: View?) {
        MyAppIsland.logAnalyticsEvent(activity, "Home", "ExtendTrialDialog_Close")
        extendTrialDialog?.dismiss()
    }

    /**
     * Needs a connection. The progress dialog is dismissed before the ad, which notifies the
     * caller and stops the countdown, and the ad's callbacks decide which dialog appears next.
     */
    private fun onWatchAdClick(
        activity: Activity,
        onDismissDialogCallback: () -> Unit,
        isNoPlans: Boolean,
        view: View?
    ) {
        MyAppIsland.logAnalyticsEvent(activity, "Home", "ExtendTrialDialog_WatchAdPress")

        if(NetworkUtils.isNetworkConnected(activity)) {
            // Dismiss current dialog
            extendTrialDialog?.dismiss()

            // onReward only records the grant and extends the stored trial end through
            // NotchPreferences. What the user sees next is decided in onDismiss, using the flag
            // set here.
            val rewardCallback = object : RewardCallback {
                override fun onReward(message: String) {
                    MyAppIsland.logAnalyticsEvent(activity, "Home", "ExtendTrialDialog_RewardGrant")
                    rewardGranted = true
                    NotchPreferences.extendExtensionEndTime(activity)
                }

                override fun onDismiss(message: String) {
                    if (rewardGranted) {
                        // Start the cooldown before the next ad can be watched
                        val now = System.currentTimeMillis()

                        // A new 15-second wait starts only when no later deadline is pending, so a
                        // longer remaining wait is kept. For example, at now = 100000 with a
                        // deadline of 0, the new deadline is 115000, and the rebuilt dialog counts
                        // down from (00:14).
                        if (trialExpiryMillis <= now ) {
                            trialExpiryMillis = now + 15000L
                        }

                        val (totalDays, addedDays) = NotchPreferences.getTrialDaysInfo(activity)
                        // Exactly 7 earned days opens the success dialog. Every other count,
                        // including 8 or more, rebuilds the progress dialog with the same
                        // isNoPlans.
                        if (addedDays == 7) {
                            showFreeTrialSuccessDialog(activity, onDismissDialogCallback)
                        }else{
                            showExtendTrialDialog(activity, isNoPlans, onDismissDialogCallback)
                        }
                        try {
                            // The premium status refresh runs after the next dialog is opened, and
                            // its exceptions are swallowed.
                            MyAppIsland.onPremiumStatusChanged(activity)
                        } catch (_: Exception) {
                        }
                    } else {
                        // Closing the ad without a grant only shows a toast. No dialog is
                        // reopened, so the flow stops here.
                        Toast.makeText(activity, StringResolver.getString(activity, R.string.please_watch_full_ad), Toast.LENGTH_SHORT).show()
                    }
                }

                // A failed ad opens the failure dialog; the progress dialog was already dismissed
                // before the ad was requested.
                override fun onFailed(message: String) {
                    showRewardFailedDialog(activity, onDismissDialogCallback)
                }
            }

            // The ad source follows the same country check used for availability: InterstitialAds
            // with promoTitle when it passes, and RewardedAdManager2 with splashSubtitle
            // otherwise.
            if (MyAppIsland.isCountryAllowed(activity)) {
                InterstitialAds.showWithReward(activity, rewardCallback, MyAppIsland.promoTitle)
            } else {
                RewardedAdManager2.showRewardedAd(activity, rewardCallback, MyAppIsland.splashSubtitle)
            }
        }else{
            // When offline, only a toast is shown and the progress dialog stays open.
            Toast.makeText(activity, StringResolver.getString(activity, R.string.check_internet_connection), Toast.LENGTH_SHORT).show()
        }
    }

    //Function to show reward failed
    private fun showRewardFailedDialog(
        activity: Activity, onDismissDialogCallback: () -> Unit
    ) {

        // A still-showing failure dialog is dismissed before the field is replaced, so repeated
        // failures never stack dialogs.
        try {
            if (rewardFailedDialog != null && rewardFailedDialog!!.isShowing) {
                rewardFailedDialog!!.dismiss()
            }
        } catch (_: Exception) {
        }

        rewardFailedDialog = Dialog(activity)
        rewardFailedDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        rewardFailedDialog?.setContentView(R.layout.dialog_reward_load_failed)
        // Unlike the other two dialogs, this one is cancelable. No dismiss listener is set on it,
        // so closing it by back press logs nothing and does not run onDismissDialogCallback.
        rewardFailedDialog?.setCancelable(true)

        // Same full-width, transparent, centered window with 0.82 dim behind as the other dialogs.
        val window = rewardFailedDialog?.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        rewardFailedDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.82f)
        window?.attributes = layoutParams

        MyAppIsland.logAnalyticsEvent(activity, "Home", "RewardFailedDialog_Show")

        // Initialize views
        val imgCloseDialog = rewardFailedDialog?.findViewById<ImageView>(R.id.imgCloseDialog)
        val btnDialogRetry = rewardFailedDialog?.findViewById<TextView>(R.id.btnDialogRetry)

        // Close Dialog
        imgCloseDialog?.setOnClickListener { closeRewardFailedDialog(activity, it) }

        // Cleared so that onDismiss from the retry ad proceeds only after a fresh onReward.
        rewardGranted = false

        btnDialogRetry?.setOnClickListener { retryRewardFailedClick(activity, onDismissDialogCallback, it) }

        try {
            if (!activity.isFinishing) {
                rewardFailedDialog?.show()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Repeats the watch-ad flow from the failure dialog with the same 15-second rule and the same
     * 7-day branch. Events are logged under Home_RewardFailedDialog, and the progress dialog is
     * rebuilt with isNoPlans false, so the upgrade button is not hidden.
     */
    fun retryRewardFailedClick(
        activity: Activity,
        onDismissDialogCallback: () -> Unit,
        view: View?
    ) {
        MyAppIsland.logAnalyticsEvent(activity, "Home_RewardFailedDialog", "Retry")

        if (NetworkUtils.isNetworkConnected(activity)) {
            rewardFailedDialog?.dismiss()

            val rewardCallback = object : RewardCallback {
                override fun onReward(message: String) {
                    MyAppIsland.logAnalyticsEvent(activity, "Home_RewardFailedDialog", "RewardGrant")
                    rewardGranted = true
                    NotchPreferences.extendExtensionEndTime(activity)
                }

                override fun onDismiss(message: String) {
                    if (rewardGranted) {

                        // Start the cooldown before the next ad can be watched
                        val now = System.currentTimeMillis()

                        if (trialExpiryMillis <= now) {
                            trialExpiryMillis = now + 15000L
                        }

                        val (totalDays, addedDays) = NotchPreferences.getTrialDaysInfo(activity)
                        // Exactly 7 earned days opens the success dialog. Any other count rebuilds
                        // the progress dialog with the watch-ad button disabled behind the new
                        // countdown.
                        if (addedDays == 7) {
                            showFreeTrialSuccessDialog(activity, onDismissDialogCallback)
                        }else{
                            showExtendTrialDialog(activity, false, onDismissDialogCallback)
                        }
                        try {
                            MyAppIsland.onPremiumStatusChanged(activity)
                        } catch (_: Exception) {
                        }

                    } else {
                        Toast.makeText(
                            activity,
                            StringResolver.getString(activity, R.string.please_watch_full_ad),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Another failure rebuilds this same dialog, so retries can repeat for as long as
                // ads keep failing.
                override fun onFailed(message: String) {
                    showRewardFailedDialog(activity, onDismissDialogCallback)
                }
            }

            if (MyAppIsland.isCountryAllowed(activity)) {
                InterstitialAds.showWithReward(activity, rewardCallback, MyAppIsland.promoTitle)
            } else {
                RewardedAdManager2.showRewardedAd(activity, rewardCallback, MyAppIsland.splashSubtitle)
            }
        } else {
            // When offline, a toast is shown and the failure dialog stays open for another retry.
            Toast.makeText(activity, StringResolver.getString(activity, R.string.check_internet_connection), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Logs the close press and dismisses the failure dialog. No callback is invoked on this path.
     */
    fun closeRewardFailedDialog(activity: Activity, view: View?) {
        MyAppIsland.logAnalyticsEvent(activity, "Home_RewardFailedDialog", "Close")
        rewardFailedDialog?.dismiss()
    }

    /**
     * Dismisses any showing dialog and nulls all three fields, each inside its own try so one
     * failure does not skip the rest. countDownTimer, trialExpiryMillis and rewardGranted are left
     * as they are, although a dismissed progress dialog still runs its listener, which invokes the
     * callback and cancels the timer.
     */
    fun dismissAllDialogs() {
        try {
            if (extendTrialDialog?.isShowing == true) {
                extendTrialDialog?.dismiss()
            }
            extendTrialDialog = null
        } catch (e: Exception) {
        }

        try {
            if (freeTrialSuccessDialog?.isShowing == true) {
                freeTrialSuccessDialog?.dismiss()
            }
            freeTrialSuccessDialog = null
        } catch (e: Exception) {
        }

        try {
            if (rewardFailedDialog?.isShowing == true) {
                rewardFailedDialog?.dismiss()
            }
            rewardFailedDialog = null
        } catch (e: Exception) {
        }
    }

    /**
     * True when any of the three dialogs here, or FeatureUnlockDialog.dialog, is showing. Null
     * fields count as not showing, and any exception yields false.
     */
    fun isAnyDialogShowing(): Boolean {
        return try {
            (extendTrialDialog?.isShowing == true ||
             freeTrialSuccessDialog?.isShowing == true ||
             rewardFailedDialog?.isShowing == true ||
                    FeatureUnlockDialog.dialog?.isShowing == true)
        } catch (e: Exception) {
            false
        }
    }
}
