/*
 * Shows a bottom-sheet exit dialog themed for a seasonal discount offer and sends its two buttons
 * to caller callbacks. showExitOffer first dismisses any dialog still showing. It then builds a
 * fresh BottomSheetDialog from a newly inflated layout, styles its window as a dimmed, centered
 * sheet, and picks the image, texts and button background by comparing the offer type with
 * DiscountBarManager keys. When the sheet is shown, expandBottomSheet opens it fully. Both click
 * handlers use the one dialog field: they dismiss and clear it before running their callback, so
 * at most one dialog is tracked at a time.
 */
package app.dialogs2

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.recorder.StringResolver
import callbacks.Callback
import com.zentenix.notchscreenviex.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import discount.DiscountBarManager

/**
 * A singleton, so the dialog field is shared across calls and a new call can dismiss a sheet that
 * an earlier call left on screen.
 */
object OfferExitDialog {
    /**
     * Null before the first sheet is built and after a button click clears it; a sheet closed by
     * back or drag keeps its reference until the next showExitOffer replaces it.
     */
    private var dialog: BottomSheetDialog? = null

    /**
     * Runs from the show listener. Any failure, such as the interface not being a
     * BottomSheetDialog, is swallowed and leaves the sheet in its default state.
     */
    private fun expandBottomSheet(di: DialogInterface) {
        try {
            val bs = (di as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)

            if (bs != null) {
                // Clearing the container's background leaves only the inflated layout's own
                // background visible.
                bs.setBackgroundColor(Color.TRANSPARENT)

                // Opening expanded with skipCollapsed set means a downward drag hides the sheet
                // instead of stopping at a half-height collapsed state.
                BottomSheetBehavior.from(bs).apply {
                    this.state = BottomSheetBehavior.STATE_EXPANDED

                    this.skipCollapsed = true
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * Dismisses and clears the shared dialog before invoking the callback, so a callback that
     * calls showExitOffer again keeps its new dialog instead of having it overwritten with null
     * afterwards.
     */
    private fun onPositiveClick(onPositive: Callback, view: View) {
        dialog?.dismiss()
        dialog = null
        onPositive.invoke()
    }

    /**
     * Same dismiss, clear, then invoke order as onPositiveClick, for the exit button.
     */
    private fun onNegativeClick(onNegative: Callback, view: View) {
        dialog?.dismiss()
        dialog = null
        onNegative.invoke()
    }

    /**
     * An unknown typeOffer keeps the layout's default image, texts and button, and both buttons
     * still work. Callbacks run only from button clicks, so closing the sheet by back press or
     * drag invokes neither.
     */
    fun showExitOffer(activity: Activity, typeOffer: String, onPositive: Callback, onNegative: Callback) {
            try {
                // Replaces an earlier sheet still on screen so two exit offers never stack; any
                // error while dismissing it is ignored.
                if (dialog?.isShowing == true)
                    dialog?.dismiss()
            } catch (_: Exception) {}

            try {
                dialog = BottomSheetDialog(activity, R.style.BottomSheetDialogTheme)
                // Sets the enter and exit animation style directly on the window attributes before
                // content is added.
                dialog?.window?.attributes?.windowAnimations = R.style.BottomSheetDialogAnimation
                // Inflated without a parent on every call, so state from an earlier offer, such as
                // a visible republic-day bar, never carries over.
                val view = LayoutInflater.from(activity).inflate(R.layout.dialog_offer_deal_exit, null)

                dialog?.setContentView(view)

                val window = dialog?.window
                // Full width, with height wrapping the content.
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val layoutParams = window?.attributes

                layoutParams?.let {
                    it.gravity = Gravity.CENTER
                }

                window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // A dim amount of 0.82 on the 0 to 1 scale leaves the activity behind mostly
                // darkened.
                window?.setDimAmount(0.82f)
                // Writing the attributes back makes the window apply the centered gravity set on
                // the same object above.
                window?.attributes = layoutParams

                try {
                    // Expansion is reapplied each time the sheet is shown.
                    dialog?.setOnShowListener { di ->
                        expandBottomSheet(
                            di
                        )
                    }
                } catch (_: Exception) { }

                // Each offer branch below fills these same views.
                val btnExit = view.findViewById<TextView>(R.id.btnExitDialog)
                val btnContinue = view.findViewById<TextView>(R.id.btnContinueDialog)
                val headerText = view.findViewById<TextView>(R.id.headerTextExitDialog)
                val subText = view.findViewById<TextView>(R.id.subTextExitDialog)
                val topImage = view.findViewById<ImageView>(R.id.topImgExitOffer)

                // Branches are checked in order and the first match wins. Each sets the top image,
                // header, subtext and continue-button background for one offer.
                if (typeOffer == DiscountBarManager.valentineDayKey) {
                    topImage.setImageResource(R.drawable.i_top_exit_valentine_deal)
                    headerText.text = StringResolver.getLocalizedString(activity, R.string.leave_without_the_valentine_offer)
                    subText.text = StringResolver.getLocalizedString(activity, R.string.your_valentine_day_surprise_is_available_for_a_limited_time)
                    btnContinue.setBackgroundResource(R.drawable.button_bg_gradient_valentine)
                } else if (typeOffer == DiscountBarManager.patricksDayKey) {
                    topImage.setImageResource(R.drawable.i_top_exit_patricks_day)
                    headerText.text = StringResolver.getLocalizedString(activity, R.string.exit_title_patricks_leave_without_offer)
                    subText.text = StringResolver.getLocalizedString(activity, R.string.exit_desc_patricks_offer)
                    btnContinue.setBackgroundResource(R.drawable.button_bg_gradient_patricks)
                } else if (typeOffer == DiscountBarManager.eidAlFitrKey) {
                    topImage.setImageResource(R.drawable.i_top_exit_eid_al_fitr)
                    headerText.text = StringResolver.getLocalizedString(activity, R.string.leave_without_the_eid_offer)
                    subText.text = StringResolver.getLocalizedString(activity, R.string.your_special_eid_al_fitr_discount_is_available)
                    btnContinue.setBackgroundResource(R.drawable.button_bg_gradient_eid_al_fitr)
                } else if (typeOffer == DiscountBarManager.holiDhuletiKey) {
                    topImage.setImageResource(R.drawable.i_top_exit_holidhuleti_deal)
                    headerText.text = StringResolver.getLocalizedString(activity, R.string.leave_without_the_holi_offer)
                    subText.text = StringResolver.getLocalizedString(activity, R.string.upgrade_now_and_enjoy_your_limited_time_festive_discount)
                    btnContinue.setBackgroundResource(R.drawable.button_bg_gradient_holidhuleti)
                } else if (typeOffer == DiscountBarManager.christmasKey || typeOffer == DiscountBarManager.christmasCountdownKey) {
                    topImage.setImageResource(R.drawable.i_top_exit_christmas_deal)
                    headerText.text = StringResolver.getLocalizedString(activity, R.string.sure_you_want_to_skip_christmas_deal)
                    subText.text = StringResolver.getLocalizedString(activity, R.string.christmas_deal_exit_description)
                    btnContinue.setBackgroundResource(R.drawable.button_bg_gradient_christmas)
                } else if (typeOffer == DiscountBarManager.newYearKey || typeOffer == DiscountBarManager.newYearCountdownKey) {
                    topImage.setImageResource(R.drawable.i_top_exit_newyear_deal)
                    headerText.text = StringResolver.getLocalizedString(activity, R.string.really_skipping_this_biggest_new_year_deal)
                    subText.text = StringResolver.getLocalizedString(activity, R.string.newyear_deal_exit_description)
                    btnContinue.setBackgroundResource(R.drawable.button_bg_gradient_newyear)
                } else if (typeOffer == DiscountBarManager.superSundayKey) {
                    topImage.setImageResource(R.drawable.i_top_exit_super_sunday_deal)
                    headerText.text = StringResolver.getLocalizedString(activity, R.string.are_you_sure_you_want_to_skip_this_super_sunday)
                    subText.text = StringResolver.getLocalizedString(activity, R.string.super_sunday_exit_dialog_description)
                    btnContinue.setBackgroundResource(R.drawable.button_bg_gradient_super_sunday)
                } else if (typeOffer == DiscountBarManager.makarSankrantiKey) {
                    topImage.setImageResource(R.drawable.i_top_exit_makar_sankranti_deal)
                    headerText.text = StringResolver.getLocalizedString(activity, R.string.don_t_miss_out_on_this_exclusive_makar_sankranti)
                    subText.text = StringResolver.getLocalizedString(activity, R.string.exit_claim_makar_sankranti_offer_before_it_gone)
                    btnContinue.setBackgroundResource(R.drawable.button_bg_gradient_makar_sankranti)
                } else if (typeOffer == DiscountBarManager.republicDayKey) {
                    topImage.setImageResource(R.drawable.i_top_exit_in_republic_day_deal)
                    headerText.text = StringResolver.getLocalizedString(activity, R.string.act_fast_and_claim_your_republic_day_offer_today)
                    subText.text = StringResolver.getLocalizedString(activity, R.string.secure_your_exclusive_republic_day_offer_before_closes)
                    btnContinue.setBackgroundResource(R.drawable.button_bg_gradient_in_republic_day)

                    // Only the republic-day offer shows this top bar. No branch hides it, so for
                    // other offers it keeps the layout's own visibility.
                    val linTopBar = view.findViewById<LinearLayout>(R.id.linTopBarExit)
                    linTopBar.visibility = View.VISIBLE
                } else if (typeOffer == DiscountBarManager.lunarNewYearKey) {
                    topImage.setImageResource(R.drawable.i_top_exit_lunar_new_year)
                    headerText.text = StringResolver.getLocalizedString(activity, R.string.lunar_discount_exit_title)
                    subText.text = StringResolver.getLocalizedString(activity, R.string.lunar_discount_exit_description)
                    btnContinue.setBackgroundResource(R.drawable.button_bg_gradient_lunar_new_year)
                } else if (typeOffer == DiscountBarManager.usPresidentKey) {
                    topImage.setImageResource(R.drawable.i_top_exit_us_president_day_deal)
                    headerText.text = StringResolver.getLocalizedString(activity, R.string.act_fast_and_claim_presidents_day_offer)
                    subText.text = StringResolver.getLocalizedString(activity, R.string.lock_in_your_presidents_day_special_before_the_offer_ends)
                    btnContinue.setBackgroundResource(R.drawable.button_bg_gradient_us_president_day)
                } else if (typeOffer == DiscountBarManager.storyKey || typeOffer == DiscountBarManager.superFridayKey) {
                    topImage.setImageResource(R.drawable.i_top_exit_friday_deal)
                    headerText.text = StringResolver.getLocalizedString(activity, R.string.wait_your_super_friday_deal_is_just_one_tap_away)
                    subText.text = StringResolver.getLocalizedString(activity, R.string.friday_deal_exit_description)
                }

                // Listeners are set after theming, so they apply to every offer type, matched or
                // not.
                btnContinue.setOnClickListener { view: View -> onPositiveClick(onPositive, view) }
                btnExit.setOnClickListener { view: View -> onNegativeClick(onNegative, view) }

                // A finishing activity gets no sheet shown, though the field still refers to it.
                // Any exception during setup is swallowed, so nothing is shown and neither
                // callback runs.
                if (!activity.isFinishing) dialog?.show()
            } catch (_: Exception) {}
    }
}
