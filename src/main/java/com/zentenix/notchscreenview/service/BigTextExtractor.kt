package com.zentenix.notchscreenview.service

import app.notch2.NotificationProcessor
import android.os.Bundle

internal suspend fun FloatingNotifService.BigTextExtractor(bundle: Bundle?): String =
    NotificationProcessor.splitSubject(bundle?.getCharSequence("android.bigText").toString())
