/*
 * Asks the notification filter whether a notification is a call message; the string templates pass
 * a null title, text or ticker on as the text "null".
 */
package com.zentenix.notchscreenview.service

import app.notch2.NotificationFilter
import kotlin.jvm.internal.Ref
import com.zentenix.notchscreenviex.service.FloatingNotifService

private suspend fun FloatingNotifService.BuildNotificationInfoTask(
    titleRef: Ref.ObjectRef<CharSequence?>,
    textRef: Ref.ObjectRef<CharSequence?>,
    tickerRef: CharSequence?,
    pkg: String,
    cat: String,
    key: String
): Boolean = NotificationFilter.isCallMessage("${titleRef.element}", "${textRef.element}", "$tickerRef", pkg, cat, key)
