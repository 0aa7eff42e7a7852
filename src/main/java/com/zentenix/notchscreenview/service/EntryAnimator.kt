/*
 * Runnable that fades in the summary screen's backdrop and slides its content into place, then
 * shows the call card.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.service.CallEndSummaryScreen

import android.view.View
import android.view.animation.DecelerateInterpolator

internal class EntryAnimator(private val view: View, private val screen: CallEndSummaryScreen) :
    Runnable {
    override fun run() {
        try {
            screen.outsideLayout.animate().alpha(1f).setDuration(300).setInterpolator(DecelerateInterpolator()).start()
            // Content animates for 400 ms against the backdrop's 300 ms, so the call card appears
            // only after both have finished.
            screen.contentLayout.animate().translationY(0f).alpha(1f).setDuration(400).setInterpolator(DecelerateInterpolator(2f)).withEndAction(AnimationEndAction(screen)).start()
        } catch (e: Exception) {}
    }
}
