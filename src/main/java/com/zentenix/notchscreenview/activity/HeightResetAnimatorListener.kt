/*
 * Animator listener that, once an animation ends, collapses the given view to zero height and asks
 * for a fresh layout pass.
 */
package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HeightResetAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
    public override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.layoutParams.height = 0
        view.requestLayout()
    }
}
