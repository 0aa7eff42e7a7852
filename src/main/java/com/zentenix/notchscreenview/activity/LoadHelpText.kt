package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.activity.HelpActivity

/** Shows the help text built by [HelpActivity] in its text view. */
object LoadHelpText {
    /**
     * Replaces the whole text of the help view each time it runs.
     */
    fun run(activity: HelpActivity) {
        activity.helpTextView.text = HelpActivity.buildHelpText(activity)
    }
}
