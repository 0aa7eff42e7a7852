/*
 * Tells whether a notification's actions look like call controls. A null array returns false.
 */
package com.zentenix.notchscreenview.service

import app.recorder.CallKeywordMatcher
import android.app.Notification
import kotlin.jvm.internal.Ref
import com.zentenix.notchscreenviex.service.FloatingNotifService

internal suspend fun FloatingNotifService.NotificationActionsMatcher(
    a: Array<Notification.Action>?,
    t: Ref.ObjectRef<String?>
): Boolean {
    if (a == null ) return false
    // This path tests only the first action's title, against six CallKeywordMatcher checks.
    // getOrNull keeps an empty array from throwing and passes null instead.
    if (
            CallKeywordMatcher.isRejectCallPhrase(a.getOrNull( 0)?.title?.toString()) ||
            CallKeywordMatcher.isAnswerLabel(a.getOrNull( 0)?.title?.toString()) ||
            CallKeywordMatcher.containsReceiveKeyword(a.getOrNull( 0)?.title?.toString()) ||
            CallKeywordMatcher.isVideoText(a.getOrNull( 0)?.title?.toString()) ||
            CallKeywordMatcher.isDismissLabel(a.getOrNull( 0)?.title?.toString()) ||
            CallKeywordMatcher.isHangUpText(a.getOrNull( 0)?.title?.toString())
    ) return true

    // The fallback needs exactly two actions, an ignore title followed by an open title, plus a
    // non-null title ref that passes both the caller and the call-context checks.
    if (
            a.size == 2 &&
            CallKeywordMatcher.isIgnoreText(a.getOrNull( 0)?.title?.toString()) &&
            CallKeywordMatcher.containsOpenKeyword(a.getOrNull( 1)?.title?.toString()) &&
            t.element != null &&
            CallKeywordMatcher.isCallerText(t.element!!) &&
            CallKeywordMatcher.isCallContextText(t.element!!)
    ) return true
    return false
}
