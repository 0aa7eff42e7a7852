package com.zentenix.notchscreenview.service

import android.view.View
import android.view.animation.DecelerateInterpolator

internal class EntryAnimator(private val view: View, private val screen: CallEndSummaryScreen) :
    Runnable {
    override fun run() {
        try {
            screen.headerView.animate().alpha(1f).setDuration(300).setInterpolator(DecelerateInterpolator()).start()
            // The card's end action runs only after its 400 ms slide-in, which outlasts the 300 ms
            // header fade, so the finishing step sees both done.
            screen.cardView.animate().translationY(0f).alpha(1f).setDuration(400).setInterpolator(DecelerateInterpolator(2f)).withEndAction(AnimationEndAction(screen)).start()
        } catch (e: Exception) {}
    }
}
