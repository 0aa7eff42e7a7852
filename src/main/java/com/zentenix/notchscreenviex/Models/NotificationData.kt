/*
 * Carries one notification's display data, optionally alongside its StatusBarNotification; every
 * field is nullable or has a default, so any subset can be filled.
 */
package com.zentenix.notchscreenviex.Models

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.service.notification.StatusBarNotification

/**
 * Time appears both as Long values (time, realWhenTime) and as the preformatted whenTime string;
 * msgTextArray is a mutable ArrayList, so its contents can change even though the property is a
 * val.
 */
data class NotificationData(
    val statusBarNotification: StatusBarNotification? = null,
    val appName: String? = null,
    val title: String? = null,
    val text: String? = null,
    val icon: Drawable? = null,
    val coverMusicImg: Bitmap? = null,
    val bigPicture: Bitmap? = null,
    val largeIcon: Bitmap? = null,
    val time: Long? = null,
    val realWhenTime: Long? = null,
    val pkgname: String? = null,
    val isExpiryNotif: Boolean = false,
    val showOnlyPremiumButton: Boolean = false,
    val whenTime: String? = null,
    val isMessageChatStyle: Boolean = false,
    val msgTextArray: ArrayList<SubNotifData>? = null,
    val lineCount: Int = 0,
    val groupTitle:String? =null,
    val extraconversation_id:String? =null
)
