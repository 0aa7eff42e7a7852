package com.zentenix.notchscreenviex.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Hides the view once the animation finishes, so it stays visible while animating.
 */
private class HideOnAnimationEndGoneListener(
    private val view: View
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
