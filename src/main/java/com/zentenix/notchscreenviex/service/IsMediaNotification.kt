/*
 * Flags media notifications by package, by a MediaStyle class name outside one excluded package,
 * or by a "music" package carrying a content view.
 */
package com.zentenix.notchscreenviex.service

import android.service.notification.StatusBarNotification

fun FloatingNotifService.isMediaNotification(
    packageName: String, name: String, sbn: StatusBarNotification,
) = (packageName.contains("com.android.mediacenter", true) ||
        (name == "android.app.Notification\$MediaStyle" &&
                packageName != "ar.com.basejuegos.simplealarm") ||
        (packageName.contains("music", true)
                && (sbn.notification.contentView != null || sbn.notification.bigContentView != null)))
