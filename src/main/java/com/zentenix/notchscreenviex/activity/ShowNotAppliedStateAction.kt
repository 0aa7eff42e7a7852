/*
 * Switches the referral code views to the code-not-applied state by setting the failure icon and
 * texts, hiding the code input and retry text, and clearing the busy flag.
 */
package com.zentenix.notchscreenviex.activity

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.R

/**
 * Description: Shows the code-not-applied state and hides the input.
 */
internal fun showNotAppliedStateAction(
    statusIcon: ImageView,
    titleText: TextView,
    act: ReferToGetPremiumActivity,
    infoText: TextView,
    cancelButton: TextView,
    actionButton: TextView,
    codeInput: EditText,
    txtTryAgain: TextView
) {
    statusIcon.setImageResource(R.drawable.img_referral_code_not_applied)
    titleText.text = StringResolver.getString(act.applicationContext, R.string.code_not_applied)
    infoText.text = StringResolver.getString(act.applicationContext, R.string.code_not_applied_info)
    // Unlike the applied state, the cancel button stays visible and is relabelled, and the action
    // button becomes a try-again prompt.
    cancelButton.text = StringResolver.getString(act.applicationContext, R.string.cancel)
    actionButton.text = StringResolver.getString(act.applicationContext, R.string.try_again_underline)

    codeInput.visibility = View.GONE
    txtTryAgain.visibility = View.GONE
    // Only isSubmitting changes here; isCodeApplied and the stored preference are left as they
    // were.
    act.isSubmitting = false
}
