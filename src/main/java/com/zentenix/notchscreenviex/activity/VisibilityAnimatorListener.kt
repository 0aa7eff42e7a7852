/*
 * Finishes a view animation: on end, the view is hidden unless keepVisible is set, its alpha goes
 * back to 1, and the container's height returns to wrap_content. A cancel does nothing.
 */
package com.zentenix.notchscreenviex.activity

import android.animation.Animator
import android.view.View
import android.view.ViewGroup

private class VisibilityAnimatorListener(
    private val keepVisible: Boolean,
    private val animatedView: View,
    private val container: View
) : Animator.AnimatorListener {
    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        if (!keepVisible) animatedView.visibility = View.GONE
        animatedView.alpha = 1f
        // Restoring wrap_content and requesting layout lets the container resize to fit its
        // content.
        container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        container.requestLayout()
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
