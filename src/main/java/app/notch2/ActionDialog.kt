/*
 * Builds and shows a themed confirmation dialog with a positive and an optional negative button
 * for an Activity. Callers chain the set methods, which only store the activity and texts in
 * fields. They then call show, which reads those fields, inflates the dialog_action layout,
 * colours it from the dark-mode preference and wires each button to its callback. setActivity must
 * come before show, because show does nothing when no activity is stored. Exceptions raised while
 * building or showing are caught and dropped, and a half-built dialog is dismissed.
 */
package app.notch2

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenviex.utils.NotchPreferences

class ActionDialog {

    /**
     * Held until show reads them; the same builder can call show again, and each call creates a
     * new Dialog from these values.
     */
    private var activity: Activity? = null
    private var title: String? = null
    private var subtitle: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null

    /**
     * Used by both buttons and the failure path; it ignores a dialog that is null or already
     * hidden and swallows any exception that dismiss raises.
     */
    private fun dismissSafely(dialog: Dialog?) {
        try {
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (_: Exception) {}
    }

    fun setTitle(title: String?): ActionDialog {
        this.title = title
        return this
    }

    fun setSubtitle(subtitle: String?): ActionDialog {
        this.subtitle = subtitle
        return this
    }

    fun setPositiveText(positiveText: String?): ActionDialog {
        this.positiveText = positiveText
        return this
    }

    fun setNegativeText(negativeText: String?): ActionDialog {
        this.negativeText = negativeText
        return this
    }

    fun setActivity(context: Activity): ActionDialog {
        this.activity = context
        return this
    }

    /**
     * isCancelable only controls whether a touch outside cancels the dialog; the back key keeps
     * Dialog's default. Each callback runs before the dialog is dismissed.
     */
    fun show(
        isCancelable: Boolean = true,
        onPositiveClick: () -> Unit = {},
        onNegativeClick: () -> Unit = {}
    ) {
        try {
            // Nothing is shown when no activity is stored or the activity is finishing or
            // destroyed, because a dialog needs a live activity window.
            val act = activity ?: return
            if (act.isFinishing || act.isDestroyed) return

            val dialog = Dialog(act)
            try {
                dialog.apply {
                    setContentView(R.layout.dialog_action)
                    window?.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                    )
                    // The transparent window background lets the layout's own shape show instead
                    // of the default dialog frame.
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    // Half-darkens the screen behind the dialog.
                    window?.setDimAmount(0.5f)
                    setCanceledOnTouchOutside(isCancelable)
                }

                val tvTitle = dialog.findViewById<MyLanguageTextView>(R.id.tvDialogTitle)
                val tvSubtitle = dialog.findViewById<MyLanguageTextView>(R.id.tvDialogSubtitle)
                val tvPositive = dialog.findViewById<MyLanguageTextView>(R.id.tvPositiveBtn)
                val tvNegative = dialog.findViewById<MyLanguageTextView>(R.id.tvNegativeBtn)
                val layout = dialog.findViewById<LinearLayout>(R.id.layoutHio)

                tvTitle?.text = title
                tvSubtitle?.text = subtitle

                // This one preference read drives every colour below: dark mode uses the
                // card_bg_dark and white palette, light mode the light_box and black one.
                val isDark = NotchPreferences.isDarkModeEnabled(act)
                val bgColor = if (isDark) R.color.card_bg_dark else R.color.light_box
                layout?.let {
                    ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ContextCompat.getColor(act, bgColor)))
                }

                tvTitle?.setTextColor(if (isDark) act.getColor(R.color.white) else act.getColor(R.color.black))
                tvSubtitle?.setTextColor(if (isDark) act.getColor(R.color.white_50) else act.getColor(R.color.black_50))
                tvPositive?.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(act, if (isDark) R.color.white_7 else R.color.black_7))
                tvNegative?.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(act, if (isDark) R.color.white_7 else R.color.black_7))
                tvPositive?.setTextColor(if (isDark) act.getColor(R.color.red_dark) else act.getColor(R.color.red_light))
                tvNegative?.setTextColor(if (isDark) act.getColor(R.color.light_blue) else act.getColor(R.color.dark_blue))

                // A null positive text keeps whatever text the layout gives the button; the
                // positive button itself is always shown.
                val pos = positiveText
                if (pos != null) {
                    tvPositive?.text = pos
                }

                // The negative button is hidden when its text is null or empty, so a single-button
                // dialog only needs setNegativeText left out.
                val negText = negativeText
                if (negText.isNullOrEmpty()) {
                    tvNegative?.visibility = View.GONE
                } else {
                    tvNegative?.text = negativeText
                    tvNegative?.visibility = View.VISIBLE
                }

                tvPositive?.setOnClickListener {
                    onPositiveClick()
                    dismissSafely(dialog)
                }

                tvNegative?.setOnClickListener {
                    onNegativeClick()
                    dismissSafely(dialog)
                }

                // Checked again right before show, since the activity may start finishing while
                // the dialog is being built, and showing it then can fail.
                if (!act.isFinishing && !act.isDestroyed) {
                    dialog.show()
                }
            } catch (_: Exception) {
                // Any failure after the Dialog exists dismisses it, so no partly set-up dialog
                // stays on screen.
                dismissSafely(dialog)
            }

        } catch (_: Exception) {
            // ignore safely
        }
    }
}
