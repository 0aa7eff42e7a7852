/*
 * Sets the given view to GONE once an animation ends, leaving other animation events to the
 * adapter's empty defaults.
 */
package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideViewOnEndListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
