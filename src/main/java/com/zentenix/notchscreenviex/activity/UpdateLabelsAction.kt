package com.zentenix.notchscreenviex.activity

import android.view.View

/**
 * Description: Hides the loader, shows the content and fills in the referral code and link.
 */
internal fun ReferToGetPremiumActivity.updateLabelsAction() {
    // Every binding access is null-safe, so calling this after the binding is cleared does
    // nothing.
    binding?.loader?.visibility = View.GONE
    binding?.scroller?.alpha = 1f

    // Runs after referralCode is set, so the code and link show together.
    binding?.txtReferralCode?.text = referralCode
    binding?.referralLink?.text = referralCodeShareMsg(true)
}
