/*
 * Listener for a Lottie animation. Both ending and cancelling make the view INVISIBLE, so it keeps
 * its layout space.
 */
package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.view.View
import com.airbnb.lottie.LottieAnimationView

/** Hides the Lottie view once an animation finishes or is cancelled. */
class LottieHideListener(private val lottieView: LottieAnimationView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        lottieView.visibility = View.INVISIBLE
    }
    override fun onAnimationCancel(animation: Animator) {
        lottieView.visibility = View.INVISIBLE
    }
    override fun onAnimationRepeat(animation: Animator) {}
}
