/*
 * Shows a non-cancelable success dialog after a purchase or restore, with a one-shot confetti
 * animation. Its only button restarts MainActivity as a fresh task and closes the current
 * activity. showPremiumActivated dismisses any dialog still showing from an earlier call, builds a
 * new one into the shared field, and picks the message by isMonthRecovered.
 */
package app.dialogs2

import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.MainActivity
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView

object PremiumActivatedDialog {
    private var dialog: Dialog? = null

    /**
     * Only dismissing the old dialog and showing the new one are wrapped in try; exceptions during
     * setup reach the caller.
     */
    fun showPremiumActivated(activity: Activity, isMonthRecovered: Boolean = false) {
        try {
            if (dialog?.isShowing == true)
                dialog?.dismiss()
        } catch(_: Exception) {}

            dialog = Dialog(activity)
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.setContentView(R.layout.dialog_premium_activated)
            // Not cancelable, so back presses and outside taps do nothing and the button is the
            // only way out.
            dialog?.setCancelable(false)

            val window = dialog?.window
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val wlp = attributes
                wlp?.gravity = Gravity.CENTER

                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

                setDimAmount(0.82f)
                attributes = wlp
            }

            val lottieConfetti = dialog?.findViewById<LottieAnimationView>(R.id.lottieConfetti)
            val txtSuccess = dialog?.findViewById<MyLanguageTextView>(R.id.txtSuccess)

            if (isMonthRecovered) {
                txtSuccess?.setResId(R.string.restore_successful)
            } else {
                txtSuccess?.setResId(R.string.purchase_successful)
            }

            lottieConfetti?.apply {
                    visibility = View.VISIBLE
                    playAnimation()
                    // Hides the confetti once it ends or is cancelled, so it does not stay on its
                    // last frame.
                    addAnimatorListener(HideOnAnimationEndListener(this))
            }

            val button = dialog?.findViewById<TextView>(R.id.btnDialogPositive)

            button?.setOnClickListener { view ->
                openMainActivity(activity, view)
            }

            try {
                if(!activity.isFinishing)
                dialog?.show()
            } catch (_: Exception) {}
    }

    private fun openMainActivity(activity: Activity, view: View) {
        val intent = Intent(activity, MainActivity::class.java)

        (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK).also {
            intent.addFlags(it)
        }

        activity.startActivity(intent)

        activity.finish()
    }

    /**
     * INVISIBLE rather than GONE keeps the view's layout space, so the dialog does not resize when
     * the confetti disappears.
     */
    class HideOnAnimationEndListener(private val view: LottieAnimationView) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.INVISIBLE
        }
        override fun onAnimationCancel(animation: Animator) {
            view.visibility = View.INVISIBLE
        }
        override fun onAnimationRepeat(animation: Animator) {}
    }
}
