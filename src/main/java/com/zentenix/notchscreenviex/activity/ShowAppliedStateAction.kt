/*
 * Switches the referral code views to the code-applied state by setting the applied icon and texts
 * and hiding the cancel, retry and input views. It then clears the busy flag, marks the code as
 * applied on the activity, stores that in NotchPreferences and refreshes the referral text.
 */
package com.zentenix.notchscreenviex.activity

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * Description: Shows the code-applied state, hides the input and stores that the code was applied.
 */
internal fun showAppliedStateAction(
    statusIcon: ImageView,
    titleText: TextView,
    act: ReferToGetPremiumActivity,
    infoText: TextView,
    cancelButton: TextView,
    actionButton: TextView,
    txtTryAgain: TextView,
    codeInput: EditText
) {
    statusIcon.setImageResource(R.drawable.img_referral_code_applied)
    titleText.text = StringResolver.getString(act.applicationContext, R.string.code_applied)
    infoText.text = StringResolver.getString(act.applicationContext, R.string.code_applied_info)
    cancelButton.visibility = View.GONE
    actionButton.text = StringResolver.getString(act.applicationContext, R.string.continue_to_app)
    txtTryAgain.visibility = View.GONE
    codeInput.visibility = View.GONE
    act.isSubmitting = false
    act.isCodeApplied = true

    // The flag is stored before updateReferralText runs, so the saved state is already updated
    // when the text is refreshed.
    NotchPreferences.setReferralCodeTimeUsed(act.applicationContext, true)
    act.updateReferralText()
}
