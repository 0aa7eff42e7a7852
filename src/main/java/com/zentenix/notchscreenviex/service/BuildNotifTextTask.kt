package com.zentenix.notchscreenviex.service

import app.notch2.NotificationFilter
import kotlin.jvm.internal.p0_2

/**
 * A null content becomes the text "null" through toString(), and the refs are inlined from their b
 * fields.
 */
internal fun buildNotifTextTask(
    titleRef: p0_2,
    textRef: p0_2,
    content: CharSequence?,
    packageName: String,
    key: String,
    category: String
) = NotificationFilter.checkNotification("${titleRef.b}", "${textRef.b}", content.toString(), packageName.toString(), key, category)
