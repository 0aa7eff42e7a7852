/*
 * Collapses the given view to zero height when an animation ends.
 */
package com.zentenix.notchscreenviex.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class CollapseAnimatorListener(
    private val view: View,
) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.layoutParams.height = 0
        // Editing layoutParams alone does not trigger a new layout pass.
        view.requestLayout()
    }
}
