package com.zentenix.notchscreenviex.activity

import android.view.View

/**
 * Description: Hides the loading indicator and shows the content.
 */
internal fun ReferToGetPremiumActivity.hideLoadingAction() {
    // Same reveal as updateLabelsAction, without touching the referral texts.
    binding?.loader?.visibility = View.GONE
    binding?.scroller?.alpha = 1f
}
