/*
 * Classifies a notification as media if any one of three tests passes: the package contains
 * "com.android.mediacenter"; the category equals the MediaStyle class name and the package is not
 * the excluded alarm app; or the package contains "music" and the notification has a content view
 * or big content view.
 */
package com.zentenix.notchscreenview.service

import android.service.notification.StatusBarNotification
import com.zentenix.notchscreenviex.service.FloatingNotifService

internal suspend fun FloatingNotifService.MediaNotificationMatcher(pkg: String, category: String?, it: StatusBarNotification): Boolean
{
    return (pkg.contains("com.android.mediacenter", true)||
            (category.equals("android.app.Notification\$MediaStyle") && pkg != "ar.com.basejuegos.simplealarm")||
            (pkg.contains("music", true) && (it.notification.contentView!=null || it.notification.bigContentView!=null)))
}
