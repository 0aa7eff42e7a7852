package com.zentenix.notchscreenviex.activity

/**
 * Description: Clears the busy flag.
 */
internal fun ReferToGetPremiumActivity.clearLoadingAction() {
    // Lets another referral action start.
    isSubmitting = false
}
