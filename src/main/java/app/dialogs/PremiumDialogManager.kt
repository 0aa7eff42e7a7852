package app.dialogs

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.nativead.RewardCallback
import app.recorder.StringResolver
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences
import oh.a_2

object PremiumDialogManager {

    /**
     * Counts down in one-second ticks; when it finishes it hides the label, re-enables the layout
     * and clears premiumExtendTime. Either view may be null, and any exception from a view that is
     * already gone is swallowed.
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
                // Integer division truncates, so 5999 ms shows as 05. The "00:" minutes prefix is
                // fixed, so the label only reads correctly for timers under 60 seconds.
                val seconds = (millisUntilFinished / 1000).toInt()
                text?.text = "(00:" + String.format("%02d", seconds) + ")"
            } catch (_: Exception) {}
        }
    }

    /**
     * Reward flow: onNotSupported marks the ad as in progress and counts it as watched, and
     * onRewardReady then decides whether to grant the one-day limited premium or to show the plans
     * dialog.
     */
    private class RewardAdCallback(
        private val activity: Activity,
        private val adShowedHow: String,
        private val forAd: Boolean,
        private val callback: a_2<*>?,
        private val fromNativeAd: Boolean
    ) : RewardCallback {
        override fun onDismiss(reason: String) {
            // Without the flag set by onNotSupported, the reward is refused and the user is asked
            // to watch the full ad.
            if (rewardAdInProgress) {
                val now = System.currentTimeMillis()
                // Pushes the expiry 15 s ahead only if it has already passed, so an unexpired
                // extension is never shortened or stacked.
                if (premiumExtendTime <= now) premiumExtendTime = now + 15000L

                val remaining = NotchPreferences.getLimitedPremiumRemaining(activity)
                val remainingText = remaining.first
                val remainingSeconds = remaining.second
                val adsWatched = NotchPreferences.getAdsWatchedCount(activity)

                // The grant needs the remaining-time pair to report exactly 6 and at least two
                // watched ads. The watch count is reset on grant, so the next grant needs two new
                // ads.
                if (remainingSeconds == 6 && adsWatched >= 2) {
                    NotchPreferences.extendPremiumByDay(activity)
                    NotchPreferences.resetAdsWatchedCount(activity)
                    showLimitedActivatedDialogFrom(activity, adShowedHow, forAd, callback)
                } else {
                    // Always passes true as the from-native-ad flag here, whatever fromNativeAd
                    // holds.
                    showNoPlansDialog(activity, true, adShowedHow, forAd, callback)
                }
            } else {
                Toast.makeText(activity, StringResolver.formatter.getString(activity, R.string.please_watch_full_ad), Toast.LENGTH_SHORT).show()
            }
        }
        override fun onFailed(reason: String) {
            showAdFailedDialogFrom(activity, fromNativeAd, adShowedHow, forAd, callback)
        }
        override fun onReward(reason: String) {
            MyAppIsland.trackEvent(activity, "${adShowedHow}_NotSupportDialog", "RewardGrant")
            rewardAdInProgress = true
            NotchPreferences.incrementAdsWatchedCount(activity)
        }
    }

    /**
     * Same flow as RewardAdCallback, except the no-grant branch passes fromNativeAd on instead of
     * a fixed true.
     */
    private class RewardAdCallbackAlt(
        private val activity: Activity,
        private val adShowedHow: String,
        private val forAd: Boolean,
        private val callback: a_2<*>?,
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
                    showLimitedActivatedDialogFrom(activity, adShowedHow, forAd, callback)
                } else {
                    showNoPlansDialog(activity, fromNativeAd, adShowedHow, forAd, callback)
                }
            } else {
                Toast.makeText(activity, StringResolver.formatter.getString(activity, R.string.please_watch_full_ad), Toast.LENGTH_SHORT).show()
            }
        }
        override fun onFailed(reason: String) {
            showAdFailedDialogFrom(activity, fromNativeAd, adShowedHow, forAd, callback)
        }
        override fun onReward(reason: String) {
            MyAppIsland.trackEvent(activity, "${adShowedHow}_NotSupportDialog", "RewardGrant")
            rewardAdInProgress = true
            NotchPreferences.incrementAdsWatchedCount(activity)
        }
    }

    /**
     * Hides the animation view when the animation ends or is cancelled, so no last frame stays on
     * screen.
     */
    private class HideViewAnimListener(private val view: LottieAnimationView) : android.animation.Animator.AnimatorListener {
        override fun onAnimationStart(animation: android.animation.Animator) {}
        override fun onAnimationEnd(animation: android.animation.Animator) { view.setVisibility(View.INVISIBLE) }
        override fun onAnimationCancel(animation: android.animation.Animator) { view.setVisibility(View.INVISIBLE) }
        override fun onAnimationRepeat(animation: android.animation.Animator) {}
    }

    private class HideViewAnimListener2(private val view: LottieAnimationView) : android.animation.Animator.AnimatorListener {
        override fun onAnimationStart(animation: android.animation.Animator) {}
        override fun onAnimationEnd(animation: android.animation.Animator) { view.setVisibility(View.INVISIBLE) }
        override fun onAnimationCancel(animation: android.animation.Animator) { view.setVisibility(View.INVISIBLE) }
        override fun onAnimationRepeat(animation: android.animation.Animator) {}
    }
}
