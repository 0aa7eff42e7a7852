package com.zentenix.notchscreenviex.service

import android.service.notification.StatusBarNotification
import ik.b1
import ik.j0

/**
 * Counts as media for that package, for MediaStyle outside the excluded alarm app, or for music
 * packages that carry a content view or big content view.
 */
fun FloatingNotifService.isMediaNotification(
    packageName: String, name: String, sbn: StatusBarNotification,
) = (packageName.b1("com.android.mediacenter", true) ||
        (name.j0("android.app.Notification\$MediaStyle") &&
                packageName != "ar.com.basejuegos.simplealarm") ||
        (packageName.b1("music", true)
                && (sbn.notification.contentView != null || sbn.notification.bigContentView != null)))
