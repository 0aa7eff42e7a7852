/*
 * Finishes an expand or collapse animation. A collapse hides the target, and in either case the
 * target's alpha returns to 1 and the container's height to wrap content.
 */
package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.view.View
import android.view.ViewGroup

class ExpandCollapseListener(
    private val expanded: Boolean,
    private val target: View,
    private val container: View
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        if (!expanded) {
            target.visibility = View.GONE
        }
        target.alpha = 1f
        // Releases any fixed height the animation set, so the container again sizes to its
        // content.
        container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
