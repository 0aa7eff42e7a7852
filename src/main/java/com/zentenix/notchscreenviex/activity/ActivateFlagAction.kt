package com.zentenix.notchscreenviex.activity

/**
 * Description: Sets the loaded flag.
 */
internal fun ReferToGetPremiumActivity.activateFlagAction() {
    // Same effect as enableFlagAction.
    isReady = true
}
