/*
 * Shows a star-rating prompt: showReviewPrompt asks the Play in-app review API first and falls
 * back to a custom dialog when the request fails or the flow seems to end without showing
 * anything. The custom dialog plays a short star sweep, then on each user rating swaps the title,
 * one description line and the banner for the whole-star value. Its rate-now button, bound 1800 ms
 * after setup, bounces the bar at 0 stars, opens the store page at 5 and shows a completed layout
 * for 1 to 4. The singleton's fields carry the handler, preferences, last rating and timestamps
 * across dialogs.
 */
package app.recorder

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.FeedbackActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.google.android.gms.tasks.Task
import com.willy.ratingbar.BaseRatingBar
import com.willy.ratingbar.ScaleRatingBar

import androidx.core.content.ContextCompat

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * A Kotlin object, so its fields live for the process and carry over from one dialog or review
 * request to the next.
 */
object RateAppDialog {
    /**
     * Runs the sweep steps. Because it lives in the singleton, a user rating in any dialog clears
     * the posts queued by every dialog.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Replaced each time showRateDialog runs. onRateNowClicked writes the reviewIsComplete flag
     * through it, and the safe calls skip the write while it is still null.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Overwritten when the review request task completes. onReviewFinished measures the time from
     * that moment to the end of the launched flow.
     */
    private var reviewRequestTime = SystemClock.elapsedRealtime()
    /**
     * Whole-star value to restore when a user gesture leaves the bar below 1 star. It is reset to
     * 0 for each new dialog.
     */
    private var lastRating = 0f

    /**
     * Elapsed-realtime stamp of the last zero-rating rate-now click that passed the throttle.
     */
    private var lastRateNowTime = 0L

    /**
     * Builds, styles and shows the custom dialog. If an exception happens outside the inner try
     * blocks, the remaining steps are skipped, including dialog.show(), and nothing is reported.
     * Rating reactions and the rate-now action are handed to the helpers below.
     */
    fun showRateDialog(context: Activity) {
        try {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_rate_app)
            // Back presses and outside taps cannot close it. The close icon, skip, continue and
            // feedback buttons dismiss it, and so does the 5-star path.
            dialog.setCancelable(false)
            dialog.window?.apply {
                setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // A fully transparent background lets the layout's own shape show instead of the
                // default dialog background. The width fills the screen and the height wraps the
                // content.
                setBackgroundDrawable(ColorDrawable(0))

                val lp = attributes
                lp.gravity = Gravity.CENTER
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // Dims what is behind the dialog by 0.82. Reassigning attributes is what applies
                // the centred gravity set above.
                setDimAmount(0.82f)
                attributes = lp
            }

            // Opened on every call, so the writes in onRateNowClicked go to the preferences opened
            // by the most recently shown dialog.
            prefs = NotchPreferences(context).openPrefs("keyReviewManagement")

            val rateNowPop = dialog.findViewById<TextView>(R.id.buttonRateNowPop)
            val rateSkipPop = dialog.findViewById<TextView>(R.id.buttonSkipRatePop)
            val rateDialogBanner = dialog.findViewById<ImageView>(R.id.imgRateDBanner)

            val scaleRateBar = dialog.findViewById<ScaleRatingBar>(R.id.scaleRateBar)

            val rateDismissPop = dialog.findViewById<ImageView>(R.id.dismissRatePop)

            val layRateTitle5Star = dialog.findViewById<LinearLayout>(R.id.layRateTitle5Star)

            val txtRateDialogTitle = dialog.findViewById<TextView>(R.id.txtRateDialogTitle)
            val txtRateDialogDescInitial = dialog.findViewById<TextView>(R.id.txtRateDialogDescInitial)
            val txtRateDialogDesc1 = dialog.findViewById<TextView>(R.id.txtRateDialogDesc1)
            val txtRateDialogDesc2 = dialog.findViewById<TextView>(R.id.txtRateDialogDesc2)
            val txtRateDialogDesc3 = dialog.findViewById<TextView>(R.id.txtRateDialogDesc3)
            val txtRateDialogDesc4 = dialog.findViewById<TextView>(R.id.txtRateDialogDesc4)
            val txtRateDialogDesc5 = dialog.findViewById<TextView>(R.id.txtRateDialogDesc5)

            val parentRateRunning = dialog.findViewById<RelativeLayout>(R.id.parentRateRunning)
            val parentRateCompleted = dialog.findViewById<ConstraintLayout>(R.id.parentRateCompleted)
            val buttonContinueAfterRate = dialog.findViewById<TextView>(R.id.buttonContinueAfterRate)
            val buttonFeedbackAfterRate = dialog.findViewById<TextView>(R.id.buttonFeedbackAfterRate)
            val lottieRateCompleted =
                dialog.findViewById<LottieAnimationView>(R.id.lottieRateCompleted)

            // The dialog starts on the rating layout. onRateNowClicked swaps these two layouts for
            // ratings 1 to 4.
            parentRateRunning?.visibility = View.VISIBLE
            parentRateCompleted?.visibility = View.GONE
            // Starts the sweep at once. From an empty bar it reaches 1 immediately, then 2, 3, 4
            // and 5 at 200 ms steps (t = 800 ms). It resets to 0 about 600 ms later, near t = 1400
            // ms, which is before the rate-now button is bound at 1800 ms.
            animateRatingDelayed(scaleRateBar, delay = 0L)
            // Both close controls share one handler and log the same CloseButton event, so
            // analytics cannot tell them apart.
            listOf(rateDismissPop, rateSkipPop).forEach { click ->
                click.setOnClickListener {
                    MyAppIsland.logEvent3(context, "RateDialog", "CloseButton")
                    dialog.dismiss()
                }
            }

            buttonContinueAfterRate.setOnClickListener {
                MyAppIsland.logEvent3(context, "RateDialog", "ContinueButtonAfterRate")
                dialog.dismiss()
            }

            buttonFeedbackAfterRate.setOnClickListener {
                MyAppIsland.logEvent3(context, "RateDialog", "FeedbackButtonAfterRate")
                dialog.dismiss()
                // The dialog is dismissed before the feedback screen starts, so it is not still
                // showing when the user returns to this activity.
                context.startActivity(Intent(context, FeedbackActivity::class.java))
            }


            // Reset RatingBar last rating counter
            lastRating = 0f

            // A non-null app-wide flag takes priority, and the stored theme is read only when that
            // flag is null. True selects the dark empty-star drawable and the white_50 colour.
            // False selects the other drawable and black_50.
            val applicationWideTheme =
                MyAppIsland.darkThemeFlag ?: SharedPrefer.isCurrentThemeDark(context)

            try {
                val yellowStar =
                    if (!applicationWideTheme) R.drawable.star_blue_unselected else R.drawable.star_blue_unselected_dark
                val rating = ContextCompat.getDrawable(context, yellowStar)
                if (rating != null) {
                    scaleRateBar.emptyDrawable = rating
                }
            } catch (_: Exception) {
            }

            // Applied over the whole text of each description built below. The bold spans are
            // added on top of it.
            val whiteBlack50 =
                ContextCompat.getColor(
                    context,
                    if (applicationWideTheme) R.color.white_50 else R.color.black_50
                )

            try {
                // Each description block follows the same pattern. It formats the template with
                // its highlight words, colours the whole string, then bolds the first occurrence
                // of each highlight found by indexOf. If a translation no longer contains a
                // highlight word, indexOf returns -1 and that span is skipped. For example, a
                // highlight found at index 10 with length 7 is bolded over 10 to 17.
                val rateSupport = StringResolver.instance.getString(context, R.string.rate_support)
                val rateShineBright = StringResolver.instance.getString(context, R.string.rate_shining_bright)

                val description = StringResolver.instance.getString(
                    context,
                    R.string.description_rate_initial,
                    rateSupport,
                    rateShineBright
                )

                val spannable = SpannableString(description)

                spannable.setSpan(
                    ForegroundColorSpan(whiteBlack50),
                    0,
                    spannable.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val start1 = description.indexOf(rateSupport)
                if (start1 >= 0) {
                    spannable.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start1,
                        start1 + rateSupport.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                val start2 = description.indexOf(rateShineBright)
                if (start2 >= 0) {
                    spannable.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start2,
                        start2 + rateShineBright.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                // Shown only while no star is chosen. updateRatingViews hides it for ratings 1 to
                // 5.
                txtRateDialogDescInitial?.text = spannable
            } catch (_: Exception) {
            }

            // Builds the line shown for 1 star, bolding both inserted phrases the same way as
            // above.
            try {
                val rateIssueTellUs = StringResolver.instance.getString(context, R.string.rate_issue_tell_us)
                val rateIssueFix = StringResolver.instance.getString(context, R.string.rate_issue_fix)

                val description = StringResolver.instance.getString(
                    context,
                    R.string.description_rate_issue,
                    rateIssueTellUs,
                    rateIssueFix
                )

                val spannable = SpannableString(description)

                spannable.setSpan(
                    ForegroundColorSpan(whiteBlack50),
                    0,
                    spannable.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val start = description.indexOf(rateIssueTellUs)
                if (start >= 0) {
                    spannable.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start,
                        start + rateIssueTellUs.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                val start2 = description.indexOf(rateIssueFix)
                if (start2 >= 0) {
                    spannable.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start2,
                        start2 + rateIssueFix.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                txtRateDialogDesc1?.text = spannable
            } catch (_: Exception) {
            }

            // Builds the line for 3 stars, with one bold phrase. The 2-star and 4-star lines get
            // no text in this method.
            try {
                val rateMissingBold = StringResolver.instance.getString(context, R.string.rate_missing_bold)
                val description = StringResolver.instance.getString(
                    context,
                    R.string.description_rate_missing,
                    rateMissingBold
                )

                val spannable = SpannableString(description)

                spannable.setSpan(
                    ForegroundColorSpan(whiteBlack50),
                    0,
                    spannable.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val start1 = description.indexOf(rateMissingBold)
                if (start1 >= 0) {
                    spannable.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start1,
                        start1 + rateMissingBold.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                txtRateDialogDesc3?.text = spannable
            } catch (_: Exception) {
            }

            // Builds the line for 5 stars, with the inserted app name in bold.
            try {
                val rateAppName = StringResolver.instance.getString(context, R.string.rate_app_name)
                val description = StringResolver.instance.getString(
                    context,
                    R.string.description_rate_love_app,
                    rateAppName
                )

                val spannable = SpannableString(description)

                spannable.setSpan(
                    ForegroundColorSpan(whiteBlack50),
                    0,
                    spannable.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val start1 = description.indexOf(rateAppName)
                if (start1 >= 0) {
                    spannable.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start1,
                        start1 + rateAppName.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                txtRateDialogDesc5?.text = spannable
            } catch (_: Exception) {
            }

            // Logged before the isFinishing check, so it is recorded even when the dialog is never
            // shown.
            MyAppIsland.logEvent3(context, "RateDialog", "Shown")

            // updateRatingViews ignores any change whose fromUser flag is false.
            scaleRateBar.setOnRatingChangeListener { baseRatingBar, fl, fromUser ->
                updateRatingViews(
                    ratingBar = scaleRateBar,
                    layRateTitle5Star = layRateTitle5Star,
                    context = context,
                    txtRateDialogTitle = txtRateDialogTitle,
                    txtRateDialogDescInitial = txtRateDialogDescInitial,
                    txtRateDialogDesc1 = txtRateDialogDesc1,
                    txtRateDialogDesc2 = txtRateDialogDesc2,
                    txtRateDialogDesc3 = txtRateDialogDesc3,
                    txtRateDialogDesc4 = txtRateDialogDesc4,
                    txtRateDialogDesc5 = txtRateDialogDesc5,
                    imgRateDBanner = rateDialogBanner,
                    baseRatingBar = baseRatingBar,
                    fl = fl,
                    fromUser = fromUser
                )
            }

            // Enable the rate-now button after a short delay
            val handler = Handler(Looper.getMainLooper())
            // Posted on a separate handler rather than mainHandler, so clearing mainHandler on a
            // user rating does not cancel this binding. Until it runs, this code has set no click
            // listener on the rate-now button.
            handler.postDelayed({
                bindRateNowClick(
                    rateNowPop = rateNowPop,
                    scaleRateBar = scaleRateBar,
                    context = context,
                    dialog = dialog,
                    parentRateRunning = parentRateRunning,
                    parentRateCompleted = parentRateCompleted,
                    lottieRateCompleted = lottieRateCompleted
                )
            }, 1800)

            // Skipping show() on a finishing activity avoids opening a window on an activity that
            // is going away. The listeners and posted tasks above are still set up either way.
            if (!context.isFinishing) {
                dialog.show()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Picks a title, one description line and a banner for the whole-star value of a user rating.
     * Fractions are truncated, so 3.5 stars shows the 3-star texts.
     */
    private fun updateRatingViews(
        ratingBar: ScaleRatingBar,
        layRateTitle5Star: LinearLayout,
        context: Activity,
        txtRateDialogTitle: TextView,
        txtRateDialogDescInitial: TextView,
        txtRateDialogDesc1: TextView,
        txtRateDialogDesc2: TextView,
        txtRateDialogDesc3: TextView,
        txtRateDialogDesc4: TextView,
        txtRateDialogDesc5: TextView,
        imgRateDBanner: ImageView,
        baseRatingBar: BaseRatingBar,
        fl: Float,
        fromUser: Boolean,
    ) {
        if (fromUser) {
            // Cancels every pending post on the shared handler. This stops the intro sweep so it
            // cannot overwrite the user's choice.
            mainHandler.removeCallbacksAndMessages(null)
            val rating: Int = fl.toInt()

            try {
                // Restore the last rating when the bar is cleared
                var sanitizedRating = fl
                // Example: after choosing 3 stars, a gesture that lands at 0 puts the bar back to
                // 3 and shows the 3-star texts. With no earlier choice, lastRating is 0, so the
                // initial texts and banner come back.
                if (rating < 1) {
                    ratingBar.rating = lastRating
                    sanitizedRating = lastRating
                }
                // Reads the bar rather than fl, so the restored value is what gets remembered.
                lastRating = ratingBar.rating

                // Hidden for every user rating, including the case that is restored to 0.
                layRateTitle5Star.visibility = View.GONE

                // Values outside 1 to 5 fall to the else branch, which shows the opening question
                // again.
                when (sanitizedRating.toInt()) {
                    1 -> txtRateDialogTitle?.text =
                        StringResolver.instance.getString(context, R.string.oh_no_something_off)

                    2 -> txtRateDialogTitle?.text =
                        StringResolver.instance.getString(context, R.string.needs_boost)

                    3 -> txtRateDialogTitle?.text =
                        StringResolver.instance.getString(context, R.string.almost_there)

                    4 -> txtRateDialogTitle?.text =
                        StringResolver.instance.getString(context, R.string.so_close)

                    5 -> txtRateDialogTitle?.text =
                        StringResolver.instance.getString(context, R.string.you_re_amazing)

                    else -> txtRateDialogTitle?.text =
                        StringResolver.instance.getString(context, R.string.would_you_like_to_rate_us)
                }

                // All six lines are hidden first, so only the one picked by the next when ends up
                // visible.
                txtRateDialogDescInitial?.visibility = View.GONE

                txtRateDialogDesc1?.visibility = View.GONE

                txtRateDialogDesc2?.visibility = View.GONE

                txtRateDialogDesc3?.visibility = View.GONE

                txtRateDialogDesc4?.visibility = View.GONE

                txtRateDialogDesc5?.visibility = View.GONE

                when (sanitizedRating.toInt()) {
                    1 -> txtRateDialogDesc1?.visibility = View.VISIBLE
                    2 -> txtRateDialogDesc2?.visibility = View.VISIBLE
                    3 -> txtRateDialogDesc3?.visibility = View.VISIBLE
                    4 -> txtRateDialogDesc4?.visibility = View.VISIBLE
                    5 -> txtRateDialogDesc5?.visibility = View.VISIBLE
                    else -> txtRateDialogDescInitial?.visibility = View.VISIBLE
                }


                // The drawable is chosen on the same whole-star value, with the initial banner for
                // 0.
                val rateDialogBannerId = when (sanitizedRating.toInt()) {
                    1 -> R.drawable.i_banner_star_1
                    2 -> R.drawable.i_banner_star_2
                    3 -> R.drawable.i_banner_star_3
                    4 -> R.drawable.i_banner_star_4
                    5 -> R.drawable.i_banner_star_5
                    else -> R.drawable.i_banner_star_init
                }

                // Runs even when the banner id has not changed, so each user tap shrinks and
                // regrows the image.
                animateBannerChange(imgRateDBanner, rateDialogBannerId)

            } catch (_: Exception) {

            }
        }
    }

    /**
     * Runs one step of the intro sweep. Below 5 stars it schedules incrementRating after delay,
     * which adds a star and calls back here with 200 ms. At 5 or more it schedules a single reset
     * to 0 after 600 ms, which ends the chain because resetRating posts nothing further.
     */
    fun animateRatingDelayed(
        ratingBar: ScaleRatingBar,
        delay: Long
    ) {
        try {
            // All steps go through the shared main-thread handler and are removed only by a user
            // rating change, so the sweep keeps running on the bar if the dialog is dismissed first.
            if (ratingBar.rating < 5) {
                mainHandler.postDelayed({
                    incrementRating(ratingBar)
                }, delay)
            } else {
                mainHandler.postDelayed({
                    resetRating(ratingBar)
                }, 600)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shrinks the banner to zero scale over 120 ms and swaps the image only at the end, so the
     * change happens while the banner is not visible. setBannerImage then grows it back over 180
     * ms.
     */
    fun animateBannerChange(
        banner: ImageView,
        @DrawableRes resId: Int
    ) {
        banner.animate()
            .scaleX(0f)
            .scaleY(0f)
            .setDuration(120)
            .withEndAction {
                setBannerImage(banner, resId)
            }
            .start()
    }

    private fun setBannerImage(
        banner: ImageView,
        @DrawableRes resId: Int
    ) {
        banner.setImageResource(resId)
        banner.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(180)
            .start()
    }

    /**
     * Adds one star and schedules the next step. The chain ends only through the 5-star reset or a
     * user rating clearing the handler.
     */
    private fun incrementRating(ratingBar: ScaleRatingBar) {
        ratingBar.rating = ratingBar.rating + 1
        animateRatingDelayed(
            ratingBar = ratingBar,
            delay = 200
        )
    }

    /**
     * Scales the bar up to 1.2 times and back on both axes over 300 ms. It is used when rate-now
     * is pressed with no stars chosen. A null bar returns at once, and an animator exception is
     * swallowed.
     */
    fun playBounceAnimation(ratingBar: ScaleRatingBar?) {
        if (ratingBar == null) return

        try {
            val rating = ObjectAnimator.ofFloat(ratingBar, "scaleX", 1f, 1.2f, 1f)
            val scaleY = ObjectAnimator.ofFloat(ratingBar, "scaleY", 1f, 1.2f, 1f)

            val animatorSet = AnimatorSet().apply {
                playTogether(rating, scaleY)
                duration = 300
            }

            // The inner set's 300 ms duration applies to both scale animators. The outer set only
            // wraps it and starts it.
            AnimatorSet().apply {
                playTogether(animatorSet)
            }.start()
        } catch (_: Exception) {}
    }

    private fun resetRating(ratingBar: ScaleRatingBar) {
        ratingBar.rating = 0f
    }

    /**
     * Attaches the rate-now handler. It is called from the 1800 ms post in showRateDialog.
     */
    private fun bindRateNowClick(
        rateNowPop: TextView,
        scaleRateBar: ScaleRatingBar,
        context: Activity,
        dialog: Dialog,
        parentRateRunning: RelativeLayout,
        parentRateCompleted: ConstraintLayout,
        lottieRateCompleted: LottieAnimationView
    ) {
        rateNowPop.setOnClickListener {
            onRateNowClicked(
                scaleRateBar,
                context,
                dialog,
                parentRateRunning,
                parentRateCompleted,
                lottieRateCompleted,
                it
            )
        }
    }

    /**
     * Handles rate-now by whole-star value. At 0 it bounces and returns. At 5 it dismisses the
     * dialog and opens the store page. For 1 to 4 it keeps the dialog open on the completed
     * layout. Both non-zero paths set reviewIsComplete. An exception outside the inner try blocks
     * dismisses the dialog.
     */
    private fun onRateNowClicked(
        scaleRateBar: ScaleRatingBar,
        context: Activity,
        dialog: Dialog,
        parentRateRunning: RelativeLayout?,
        parentRateCompleted: ConstraintLayout?,
        lottieRateCompleted: LottieAnimationView,
        view: View
    ) {
        val main = context

        try {
            // Truncated like the rest, so 4.5 stars counts as 4 and takes the 1-to-4 path.
            val currentRating = scaleRateBar.rating.toInt()

            if (currentRating == 0) {
                // Throttle rapid zero-rating clicks
                if (SystemClock.elapsedRealtime() - lastRateNowTime < 1000) return
                lastRateNowTime = SystemClock.elapsedRealtime()

                playBounceAnimation(ratingBar = scaleRateBar)
                MyAppIsland.logEvent3(main, "RateDialog", "RateNow_0")
                return
            }

            if (currentRating == 5) {
                // Best rating: open the Play Store page
                prefs?.edit()?.putBoolean("reviewIsComplete", true)?.apply()

                // Dismissed before the store is launched, so the dialog is gone when the user
                // comes back.
                dialog.dismiss()

                try {
                    // The link is built from this app's own package name and opened with a plain
                    // ACTION_VIEW, so any app that handles such a link, a browser included, can
                    // open it.
                    val pack = main.packageName
                    val url = "https://play.google.com/store/apps/details?id=$pack"

                    Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(url)
                    }.let { main.startActivity(it) }

                } catch (_: ActivityNotFoundException) {
                    // Both catch branches show the same toast. By this point the flag is already
                    // written and the dialog already dismissed.
                    Toast.makeText(
                        main,
                        StringResolver.instance.getString(context, R.string.unable_to_find_market_app),
                        Toast.LENGTH_SHORT
                    ).show()
                } catch (_: Exception) {
                    Toast.makeText(
                        main,
                        StringResolver.instance.getString(context, R.string.unable_to_find_market_app),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                MyAppIsland.logEvent3(main, "RateDialog", "RateNow_5")
                return
            }


            // Ratings 1-4: switch to the completed layout and start its Lottie animation
            parentRateRunning?.visibility = View.INVISIBLE
            // INVISIBLE rather than GONE keeps the rating layout's space in measurement while the
            // completed layout shows.
            parentRateCompleted?.visibility = View.VISIBLE

            try {
                lottieRateCompleted.playAnimation()
            } catch (_: Exception) {
            }


            // Mark review as handled
            prefs?.edit()?.putBoolean("reviewIsComplete", true)?.apply()

            // Send analytics
            try {
                // Example: a 3-star rating logs RateNow_3.
                MyAppIsland.logEvent3(main, "RateDialog", "RateNow_$currentRating")
            } catch (_: Exception) {
            }

        } catch (_: Exception) {
            // Fail gracefully and dismiss
            dialog.dismiss()
        }
    }


    /**
     * Tries the Play in-app review first and passes showRateDialog as the fallback. An exception
     * while creating the manager is swallowed, and no dialog appears.
     */
    fun showReviewPrompt(context: Activity) {
        try {
            val reviewManager: ReviewManager =
                ReviewManagerFactory.create(context)
            requestReview(context, reviewManager) {
                showRateDialog(context)
            }
        } catch (_: Exception) {}
    }

    /**
     * Requests review info asynchronously, and the completion listener continues in
     * onReviewFlowComplete. An exception thrown synchronously calls the fallback at once.
     */
    fun requestReview(
        activity: Activity,
        manager: ReviewManager,
        onFallback: () -> Unit
    ) {
        try {
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                onReviewFlowComplete(manager, activity, onFallback, task)
            }
        } catch (_: Exception) { onFallback.invoke() }
    }

    /**
     * Stamps the time the request finished, then launches the review flow if the request
     * succeeded. A failed request or an exception during launch goes straight to the fallback.
     */
    private fun onReviewFlowComplete(manager: ReviewManager, activity: Activity, onFallback: () -> Unit, task: Task<ReviewInfo>) {
        reviewRequestTime = SystemClock.elapsedRealtime()
        if (task.isSuccessful) {
            try {
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(activity, reviewInfo)

                // Read when the flow completes, after any wrapper screen has been recorded, and
                // passed on as a fixed value.
                flow.addOnCompleteListener {
                    // Looks for a recorded screen name containing playcoredialogwrapperactivity,
                    // taken as a sign that the review screen was actually shown.
                    val inWrapperActivity =
                        MyAppIsland.wrapperActivities.filter { it.contains("playcoredialogwrapperactivity") }
                            .any()
                    onReviewFinished(!inWrapperActivity, onFallback, it)
                }
            } catch (_: Exception) { onFallback.invoke() }
        } else { onFallback.invoke() }
    }

    /**
     * Falls back only when no wrapper screen was recorded and the flow ended within 1000 ms of the
     * request finishing. For example, a flow ending after 300 ms with no record shows the custom
     * dialog, while one ending after 1500 ms does nothing. The decision rests on timing and the
     * recorded screens, not on the task result.
     */
    private fun onReviewFinished(wrapperNotShown: Boolean, onFallback: () -> Unit, it: Task<*>) {
        if (wrapperNotShown) {
            if (SystemClock.elapsedRealtime() - reviewRequestTime < 1_000) {
                onFallback.invoke()
            }
        }
        // Cleared on every path, so records from this flow cannot affect the next one.
        MyAppIsland.wrapperActivities.clear()
    }
}
