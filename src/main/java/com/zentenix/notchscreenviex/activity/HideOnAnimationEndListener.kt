/*
 * Listeners that hide a view once its animation stops. The public one sets a Lottie view INVISIBLE
 * on end or cancel, so it keeps its layout space. The private adapter sets a plain view GONE, so
 * its space collapses, and it reacts to end only.
 */
package com.zentenix.notchscreenviex.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.airbnb.lottie.LottieAnimationView

class HideOnAnimationEndListener(
    private val animator: LottieAnimationView
) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        animator.visibility = View.INVISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {
        animator.visibility = View.INVISIBLE
    }

    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}

private class HideOnAnimationEndGoneListener(
    private val view: View
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
