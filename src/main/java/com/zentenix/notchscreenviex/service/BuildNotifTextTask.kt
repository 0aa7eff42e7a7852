/*
 * Forwards a notification's title, text and metadata to NotificationFilter.isCallMessage and
 * returns its result.
 */
package com.zentenix.notchscreenviex.service

import app.notch2.NotificationFilter
import kotlin.jvm.internal.Ref

/**
 * A null title, text or content reaches the filter as the literal string "null".
 */
internal fun buildNotifTextTask(
    titleRef: Ref.ObjectRef<CharSequence?>,
    textRef: Ref.ObjectRef<CharSequence?>,
    content: CharSequence?,
    packageName: String,
    key: String,
    category: String
) = NotificationFilter.isCallMessage("${titleRef.element}", "${textRef.element}", content.toString(), packageName.toString(), key, category)
