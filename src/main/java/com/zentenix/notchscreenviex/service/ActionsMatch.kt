package com.zentenix.notchscreenviex.service

import android.app.Notification
import ah.a1
import app.recorder.ThemeRegistry.containsOpenKeyword
import app.recorder.ThemeRegistry.containsReceiveKeyword
import app.recorder.ThemeRegistry.isAnswerLabel
import app.recorder.ThemeRegistry.isCallFromText
import app.recorder.ThemeRegistry.isDismissLabel
import app.recorder.ThemeRegistry.isGroupLabel
import app.recorder.ThemeRegistry.isHangUpText
import app.recorder.ThemeRegistry.isIgnoreText
import app.recorder.ThemeRegistry.isRejectCallPhrase
import app.recorder.ThemeRegistry.isVideoText
import kotlin.jvm.internal.Ref

/**
 * True when the first action title reads as reject, answer, receive, video, dismiss or hang-up.
 */
fun actionsMatch(
    notificationActions: Array<Notification.Action>?,
    title: Ref.ObjectRef<String?>,
): Boolean {
    return if (notificationActions == null) false else if (notificationActions.a1(0)?.title?.toString()
            .isRejectCallPhrase() || notificationActions.a1(0)?.title?.toString()
            .isAnswerLabel() || notificationActions.a1(0)?.title?.toString()
            .containsReceiveKeyword() || notificationActions.a1(0)
            ?.title?.toString()
            .isVideoText() || notificationActions.a1(0)?.title?.toString()
            .isDismissLabel() || notificationActions.a1(0)?.title?.toString().isHangUpText()
    ) {
        true
    } else if (notificationActions.size != 2) {
        false
    } else if (notificationActions.a1(0)?.title?.toString().isIgnoreText()
            .not()
    ) {
        false
    } else if (notificationActions.a1(1)?.title?.toString()
            .containsOpenKeyword()
            .not()
    ) {
        false
    } else !(title.element == null || title.element?.isGroupLabel() == false || title.element.isCallFromText()
        .not())
}
