/*
 * Reads the expanded big text from a notification's extras bundle and returns the pair
 * NotificationFilter.splitSubject builds from its string form.
 */
package com.zentenix.notchscreenview.service

import app.notch2.NotificationFilter
import android.os.Bundle
import com.zentenix.notchscreenviex.service.FloatingNotifService

internal suspend fun FloatingNotifService.BigTextExtractor(bundle: Bundle?): Pair<String, String?> =
    NotificationFilter.splitSubject(bundle?.getCharSequence("android.bigText").toString())
