/*
 * Switches the referral dialog views back to the accept-invitation prompt, resolving each text
 * from string resources, and makes the extra text view visible. It then clears the busy flag and
 * sets referralStatus back to 0, so the next dialog step performs a fresh lookup. It updates
 * views, so callers run it on the main dispatcher.
 */
package com.zentenix.notchscreenviex.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.R
import kotlin.jvm.internal.Ref

suspend fun referralInviteUiCoroutine(
    qref: ImageView,
    tvheading: TextView,
    mainActivity: MainActivity,
    tvdes: TextView,
    yesButtonReferral: TextView,
    noButton: TextView,
    text: TextView,
    isProcessing: Ref.BooleanRef,
    referralStatus: Ref.IntRef
) {
    qref.setImageResource(R.drawable.img_referral_apply_code)
    tvheading.text = StringResolver.resolve(
        mainActivity.applicationContext,
        R.string.accept_invitation
    )
    tvdes.text =
        StringResolver.resolve(mainActivity.applicationContext, R.string.accept_invitation_info)
    yesButtonReferral.text =
        StringResolver.resolve(mainActivity.applicationContext, R.string.accept_invite)
    noButton.text = StringResolver.resolve(mainActivity.applicationContext, R.string.decline)
    text.visibility = View.VISIBLE
    isProcessing.element = false
    referralStatus.element = 0
}
