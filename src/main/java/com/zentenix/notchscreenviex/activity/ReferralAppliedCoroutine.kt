/*
 * Switches the referral popup into its success state. It sets the applied image and the localized
 * heading, sub-heading and continue label, and hides the cancel text, approve text and code input.
 * It then clears the shared approach flag and persists that the referral code has been used.
 */
package com.zentenix.notchscreenviex.activity

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlin.jvm.internal.Ref
import app.recorder.StringResolver

suspend fun referralAppliedCoroutine(
    codeImage: ImageView,
    headingText: TextView,
    activity: MainActivity,
    subHeadingText: TextView,
    popupCancelText: TextView,
    continueToAppText: TextView,
    approveText: TextView,
    inputCode: EditText,
    isApproached: Ref.BooleanRef
) {
    codeImage.setImageResource(R.drawable.img_referral_code_applied)
    headingText.text =
        StringResolver.getLocalizedString(
            activity.applicationContext,
            R.string.code_applied
        )
    subHeadingText.text =
        StringResolver.getLocalizedString(
            activity.applicationContext,
            R.string.code_applied_info
        )
    popupCancelText.visibility = View.GONE
    continueToAppText.text =
        StringResolver.getLocalizedString(activity.applicationContext, R.string.continue_to_app)
    approveText.visibility = View.GONE
    inputCode.visibility = View.GONE
    // Written through the shared Ref, so the caller holding the same BooleanRef reads false
    // afterwards.
    isApproached.element = false
    // Saved through NotchPreferences, so the used state outlasts this popup.
    NotchPreferences.setReferralCodeTimeUsed(activity.applicationContext, true)
}
