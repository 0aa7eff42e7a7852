/*
 * Runnable that shows the summary screen's call card when run, used as the entry animation's end
 * action.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.service.CallEndSummaryScreen

internal class AnimationEndAction(private val screen: CallEndSummaryScreen) : Runnable {
    override fun run() {
        screen.showCallCard()
    }
}
