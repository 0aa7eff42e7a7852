/*
 * Lets the given view size to its content once an animation ends.
 */
package com.zentenix.notchscreenviex.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

class ExpandAnimatorListener(
    private val view: View
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Takes effect at the next layout pass; none is requested here.
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
