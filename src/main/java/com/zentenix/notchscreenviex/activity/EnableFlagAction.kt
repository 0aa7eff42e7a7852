package com.zentenix.notchscreenviex.activity

/**
 * Description: Sets the loaded flag.
 */
internal fun ReferToGetPremiumActivity.enableFlagAction() {
    // Same effect as activateFlagAction.
    isReady = true
}
