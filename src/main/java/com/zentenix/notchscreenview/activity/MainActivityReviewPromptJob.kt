package com.zentenix.notchscreenview.activity

/**
 * Shows the review prompt for this activity.
 */
internal fun MainActivity.MainActivityReviewPromptJob() {
        MainActivity.showReviewPrompt(this)
    }
