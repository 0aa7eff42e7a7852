/*
 * Switches the referral popup into its failure state. It sets the not-applied image, the localized
 * heading and sub-heading, a cancel label and an underlined try-again label. It hides the code
 * input and the popup cancel text, then clears the shared flag. Unlike the applied path, it saves
 * nothing.
 */
package com.zentenix.notchscreenviex.activity

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zentenix.notchscreenviex.R
import kotlin.jvm.internal.Ref
import app.recorder.StringResolver

suspend fun referralNotAppliedCoroutine(
    codeImage: ImageView,
    headingText: TextView,
    activity: MainActivity,
    subHeadingText: TextView,
    cancelText: TextView,
    tryAgainText: TextView,
    inputCode: EditText,
    popupCancelText: TextView,
    isApproached: Ref.BooleanRef
) {
    codeImage.setImageResource(R.drawable.img_referral_code_not_applied)
    headingText.text =
        StringResolver.getLocalizedString(
            activity.applicationContext,
            R.string.code_not_applied
        )
    subHeadingText.text =
        StringResolver.getLocalizedString(
            activity.applicationContext,
            R.string.code_not_applied_info
        )
    cancelText.text =
        StringResolver.getLocalizedString(activity.applicationContext, R.string.cancel)
    tryAgainText.text =
        StringResolver.getLocalizedString(
            activity.applicationContext,
            R.string.try_again_underline
        )
    inputCode.visibility = View.GONE
    popupCancelText.visibility = View.GONE
    // Cleared through the Ref, so every holder of this BooleanRef sees false.
    isApproached.element = false
}
