package com.zentenix.notchscreenviex.activity

import android.view.View
import viewbinding.ReferToPremiumBinding

/**
 * Description: Hides the refresh control while premium is active.
 */
internal fun ReferToPremiumBinding.updateVisibilityAction(act: ReferToGetPremiumActivity) {
    // Reads act.isPremium at call time; call again after isPremium changes.
    refreshTheCount.visibility = if (act.isPremiumUnlocked) View.GONE else View.VISIBLE
}
