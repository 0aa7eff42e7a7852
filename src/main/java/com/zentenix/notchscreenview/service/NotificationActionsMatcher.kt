package com.zentenix.notchscreenview.service

import utils.ThemeRegistry
import android.app.Notification
import kotlin.jvm.internal.Ref

internal suspend fun FloatingNotifService.NotificationActionsMatcher(
    a: Array<Notification.Action>?,
    t: Ref.ObjectRef<String?>
): Boolean {
    if (a == null ) return false
    // Only the first action's title is checked; any answer, accept, decline, reject, hang-up or
    // end-call title marks a call.
    if (
            ThemeRegistry.isAnswerTitle(a.getOrNull( 0)?.title?.toString()) ||
            ThemeRegistry.isAcceptTitle(a.getOrNull( 0)?.title?.toString()) ||
            ThemeRegistry.isDeclineTitle(a.getOrNull( 0)?.title?.toString()) ||
            ThemeRegistry.isRejectTitle(a.getOrNull( 0)?.title?.toString()) ||
            ThemeRegistry.isHangUpTitle(a.getOrNull( 0)?.title?.toString()) ||
            ThemeRegistry.isEndCallTitle(a.getOrNull( 0)?.title?.toString())
    ) return true

    // Otherwise a call needs exactly two actions, dismiss then open, and text reading as both
    // incoming and call.
    if (
            a.size == 2 &&
            ThemeRegistry.isDismissTitle(a.getOrNull( 0)?.title?.toString()) &&
            ThemeRegistry.isOpenTitle(a.getOrNull( 1)?.title?.toString()) &&
            t.element != null &&
            ThemeRegistry.isIncomingText(t.element!!) &&
            ThemeRegistry.isCallText(t.element!!)
    ) return true
    return false
}
