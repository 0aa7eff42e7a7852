/*
 * Animator listener that makes the held view GONE when the animation ends, so it leaves layout.
 */
package com.zentenix.notchscreenviex.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class HideOnEndListener(
    private val view: View,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
