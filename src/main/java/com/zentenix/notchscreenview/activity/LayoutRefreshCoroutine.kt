/*
 * Simply delegates to the activity's applyNotchStyle, with no checks.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.activity.DisplayActivity

suspend fun DisplayActivity.refreshLayoutCoroutine() {
    applyNotchStyle()
}
