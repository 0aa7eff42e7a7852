/*
 * Feeds the big-text extra to NotificationFilter.splitSubject; a null bundle or extra becomes the
 * string "null".
 */
package com.zentenix.notchscreenviex.service

import android.app.Notification
import android.os.Bundle
import app.notch2.NotificationFilter

fun FloatingNotifService.splitBigText(bundle: Bundle?) =
    NotificationFilter.splitSubject((bundle?.getCharSequence(Notification.EXTRA_BIG_TEXT)).toString())
