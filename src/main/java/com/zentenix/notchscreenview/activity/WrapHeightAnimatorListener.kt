/*
 * Animator listener that, when an animation ends, sets the given view's layout height to
 * WRAP_CONTENT so it sizes to its content.
 */
package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

class WrapHeightAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
    public override fun onAnimationEnd(animation: Animator) {
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
