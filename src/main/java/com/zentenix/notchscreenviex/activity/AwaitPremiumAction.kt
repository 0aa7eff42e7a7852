package com.zentenix.notchscreenviex.activity

/**
 * Description: Runs the referral status check.
 */
internal suspend fun ReferToGetPremiumActivity.awaitPremiumAction() {
    // Suspends until checkReferralCount returns.
    checkReferralCount()
}
