/*
 * Delegates straight to applyNotchStyle, like refreshLayoutCoroutine, with no extra checks.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.activity.DisplayActivity

suspend fun DisplayActivity.refreshTopBar() {
    applyNotchStyle()
}
