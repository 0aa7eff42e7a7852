/*
 * Suspending entry point that only asks the activity to refresh its UI.
 */
package com.zentenix.notchscreenviex.activity

suspend fun postStartCoroutine(activity: MainActivity
) {
    activity.refreshUi()
}
