/*
 * Passes this activity to MainActivity.showReviewPrompt.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.activity.MainActivity

internal fun MainActivity.MainActivityReviewPromptJob() {
        MainActivity.showReviewPrompt(this)
    }
