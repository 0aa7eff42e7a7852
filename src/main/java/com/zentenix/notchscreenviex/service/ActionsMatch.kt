/*
 * Classifies a notification from its action titles, and in one case its title, using
 * CallKeywordMatcher checks on the string form of each title.
 */
package com.zentenix.notchscreenviex.service

import android.app.Notification
import app.recorder.CallKeywordMatcher.containsOpenKeyword
import app.recorder.CallKeywordMatcher.containsReceiveKeyword
import app.recorder.CallKeywordMatcher.isAnswerLabel
import app.recorder.CallKeywordMatcher.isCallFromText
import app.recorder.CallKeywordMatcher.isDismissLabel
import app.recorder.CallKeywordMatcher.isGroupLabel
import app.recorder.CallKeywordMatcher.isHangUpText
import app.recorder.CallKeywordMatcher.isIgnoreText
import app.recorder.CallKeywordMatcher.isRejectCallPhrase
import app.recorder.CallKeywordMatcher.isVideoText
import kotlin.jvm.internal.Ref

/**
 * The title is only read, never assigned, so the caller's ref is unchanged.
 */
fun actionsMatch(
    notificationActions: Array<Notification.Action>?,
    title: Ref.ObjectRef<String?>,
): Boolean {
    // A null array never matches. Otherwise only the first action's title is tested here, and
    // passing any one of the six checks matches whatever the action count.
    return if (notificationActions == null) false else if (notificationActions.getOrNull(0)?.title?.toString()
            .isRejectCallPhrase() || notificationActions.getOrNull(0)?.title?.toString()
            .isAnswerLabel() || notificationActions.getOrNull(0)?.title?.toString()
            .containsReceiveKeyword() || notificationActions.getOrNull(0)
            ?.title?.toString()
            .isVideoText() || notificationActions.getOrNull(0)?.title?.toString()
            .isDismissLabel() || notificationActions.getOrNull(0)?.title?.toString().isHangUpText()
    ) {
        true
    } else if (notificationActions.size != 2) {
        // From here a match needs exactly two actions: the first title passing isIgnoreText, the
        // second passing containsOpenKeyword.
        false
    } else if (notificationActions.getOrNull(0)?.title?.toString().isIgnoreText()
            .not()
    ) {
        false
    } else if (notificationActions.getOrNull(1)?.title?.toString()
            .containsOpenKeyword()
            .not()
    ) {
        // Finally the title must be non-null and pass both isGroupLabel and isCallFromText;
        // failing either gives false.
        false
    } else !(title.element == null || title.element?.isGroupLabel() == false || title.element.isCallFromText()
        .not())
}
