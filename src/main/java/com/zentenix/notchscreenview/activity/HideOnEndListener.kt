/*
 * Sets the view to GONE when its animation ends, including after a cancel, since Android calls
 * onAnimationEnd then too.
 */
package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideOnEndListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
