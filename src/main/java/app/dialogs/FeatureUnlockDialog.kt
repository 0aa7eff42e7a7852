/*
 * Builds and shows a one-off modal that announces a seven-day premium trial, with confetti, a
 * styled trial message and two buttons. showUnlockDialog does all the setup: it replaces any
 * earlier dialog, skips the whole build when AppSettings reports any feature already enabled, then
 * wires the buttons. Both buttons route through onUnlockClick or onRestoreClick, which dismiss the
 * stored dialog and run a background check before possibly opening SystemIslandDialog. The only
 * shared state is the dialog field, which the show method writes and the click handlers read.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.notch2.SystemIslandDialog
import app.recorder.StringResolver
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FeatureUnlockDialog {

    /**
     * Holds the dialog built by the latest showUnlockDialog call. Each call replaces it, and the
     * click handlers dismiss through it. It stays set after dismissal, so a non-null value does
     * not mean the dialog is on screen.
     */
    var dialog: android.app.Dialog? = null
        private set

    /**
     * Hides the Lottie confetti view when its animation ends or is cancelled. Without this the
     * view would stay on its last frame over the dialog content.
     */
    private class ConfettiHideListener(private val lottieConfetti: LottieAnimationView) :
        android.animation.Animator.AnimatorListener {
        override fun onAnimationStart(animation: android.animation.Animator) {}
        override fun onAnimationEnd(animation: android.animation.Animator) {
            lottieConfetti.visibility = View.INVISIBLE
        }
        override fun onAnimationCancel(animation: android.animation.Animator) {
            lottieConfetti.visibility = View.INVISIBLE
        }
        override fun onAnimationRepeat(animation: android.animation.Animator) {}
    }

    /**
     * Dismisses the dialog first, then reads SystemIslandDialog.readSystemSwitch on the IO
     * dispatcher. Only a true result opens SystemIslandDialog.showDialog, back on the main thread;
     * false closes the flow with no further UI.
     */
    fun onUnlockClick(activity: Activity, view: View) {
        dialog?.dismiss()
        CoroutineScope(Dispatchers.Main).launch {
            val isPurchased: Boolean = withContext(Dispatchers.IO) {
                SystemIslandDialog.readSystemSwitch(activity)
            }
            if (isPurchased) {
                SystemIslandDialog.showDialog(activity)
            }
        }
    }

    /**
     * Runs the same dismiss, IO read and conditional show sequence as onUnlockClick. It is wired
     * to the continue button, while onUnlockClick is wired to the dismiss icon.
     */
    fun onRestoreClick(activity: Activity, view: View) {
        dialog?.dismiss()
        CoroutineScope(Dispatchers.Main).launch {
            val isPurchased: Boolean = withContext(Dispatchers.IO) {
                SystemIslandDialog.readSystemSwitch(activity)
            }
            if (isPurchased) {
                SystemIslandDialog.showDialog(activity)
            }
        }
    }

    fun showUnlockDialog(activity: Activity) {
        // Dismissing the previous instance before building a new one keeps two copies from
        // stacking. The catch covers a dialog whose window is no longer attached.
        try {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }
        } catch (e: Exception) {
        }

        // Returns before anything is built, but after the old dialog was dismissed. The dialog
        // field then still points at that dismissed instance.
        if (AppSettings.isAnyFeatureEnabled(activity)) return

        dialog = Dialog(activity)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_feature_unlocked_for_7days)
        dialog?.setCancelable(false)

        val window = dialog?.window
        // Sets full width and content height. The transparent background that follows lets the
        // layout's own rounded card show instead of the default dialog frame.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val params: WindowManager.LayoutParams? = window?.attributes
        params?.gravity = Gravity.CENTER

        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.82f)

        // The gravity was written into a copy of the window attributes, so it takes effect only
        // once setAttributes pushes them back.
        if (window != null && params != null) {
            window.setAttributes(params)
        }

        val dismissIcon: ImageView? = dialog?.findViewById(R.id.dismissFeatureUnlockPop)
        val continueButton: TextView? = dialog?.findViewById(R.id.buttonContinuePop)
        val trialText: TextView? = dialog?.findViewById(R.id.txtFeatureTrial7Day)
        val liveScoreLayout: LinearLayout? = dialog?.findViewById(R.id.layLiveScoreUnlock)
        val confetti: LottieAnimationView? = dialog?.findViewById(R.id.lottieConfetti)

        // Starts the confetti visible and hides it through ConfettiHideListener once it finishes.
        // It is skipped when the layout has no confetti view.
        confetti?.let {
            it.visibility = View.VISIBLE
            it.playAnimation()
            it.addAnimatorListener(ConfettiHideListener(it))
        }

        try {
            // The live-score row is shown only to users MyAppIsland.isPremiumUser reports as
            // premium. If that check throws, the row keeps whatever visibility the layout gives
            // it.
            if (MyAppIsland.isPremiumUser(activity)) {
                liveScoreLayout?.visibility = View.VISIBLE
            } else {
                liveScoreLayout?.visibility = View.GONE
            }
        } catch (ex: Exception) {
        }

        try {
            // Picks the dark-shades flag from the inverted nullable result of showDelayedSplashAd,
            // and falls back to the inverted saved theme when that result is null. For example, a
            // null result with a saved dark theme gives false, so the body text uses white_50.
            val isDark: Boolean? = MyAppIsland.showDelayedSplashAd()
            val isDarkShades: Boolean = if (isDark != null) {
                !isDark
            } else {
                !SharedPrefer.isCurrentThemeDark(activity)
            }
            val subTextColor: Int = if (isDarkShades) {
                ContextCompat.getColor(activity, R.color.black_50)
            } else {
                ContextCompat.getColor(activity, R.color.white_50)
            }
            val trialTextColor: Int = ContextCompat.getColor(activity, R.color.light_blue)

            val boldText1: String = StringResolver.formatter.getString(activity, R.string.pro_features)
            val boldText2: String = StringResolver.formatter.getString(activity, R.string.trial_days)
            // Fills the premium_trial_message template with the two highlighted phrases. The
            // phrases are therefore located inside the final text rather than in the template.
            val myText: String = StringResolver.formatter.getString(activity, R.string.premium_trial_message, boldText1, boldText2)
            val spannableString: SpannableString = SpannableString(myText)

            // Gives the whole message a normal style and the muted colour first; the bold
            // light-blue spans applied next sit over these ranges.
            spannableString.setSpan(StyleSpan(Typeface.NORMAL), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(subTextColor), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // If a phrase is not found, indexOf returns -1 and setSpan throws. The catch then
            // leaves trialText with its layout default, and none of the spans set here are shown.
            val startIndex1: Int = myText.indexOf(boldText1)
            spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex1, boldText1.length + startIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(trialTextColor), startIndex1, boldText1.length + startIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Only the first occurrence of each phrase is highlighted; later repeats keep the
            // muted style.
            val startIndex2: Int = myText.indexOf(boldText2)
            spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex2, boldText2.length + startIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(trialTextColor), startIndex2, startIndex2 + boldText2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            trialText?.text = spannableString
        } catch (e: Exception) {
        }

        // The dismiss icon and the continue button both lead to the same readSystemSwitch check.
        // Neither one simply closes the dialog without that check.
        dismissIcon?.setOnClickListener { view -> onUnlockClick(activity, view) }
        continueButton?.setOnClickListener { view -> onRestoreClick(activity, view) }

        try {
            // Skips showing when the activity is finishing. The catch absorbs a window error if
            // the activity is torn down between the check and show().
            if (!activity.isFinishing) {
                dialog?.show()
            }
        } catch (e: Exception) {
        }
    }
}
