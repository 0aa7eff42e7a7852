/*
 * When an animation ends, this listener passes 270 to the given GradientBorderAnimation's setAngle
 * and then calls invalidate on it, in that order.
 */
package com.zentenix.notchscreenview.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.zentenix.notchscreenviex.customviews.GradientBorderAnimation

class BorderAnimationEndListener(private val gradientBorderAnimation: GradientBorderAnimation) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        gradientBorderAnimation.setAngle(270f)
        gradientBorderAnimation.invalidate()
    }
}
