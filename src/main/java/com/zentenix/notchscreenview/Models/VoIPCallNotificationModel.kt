/*
 * Holds the parts of an incoming call notification in one object: the caller's name and number,
 * the answer and decline controls, their intents and actions, and the source notification.
 */
package com.zentenix.notchscreenview.Models

import android.app.Notification
import android.app.PendingIntent
import android.service.notification.StatusBarNotification
import android.view.View

/**
 * Every field is a nullable var defaulting to null, so an instance can be built empty and filled
 * in later; equality compares all fourteen fields, views and intents included.
 */
data class VoIPCallNotificationModel(
    var answerView:  View? = null,
    var declineView: View? = null,
    var name : String? = null,
    var number: String? = null,
    var callType: String? = null,
    var profileImageView: Any? = null,
    var appIcon:Any? = null,
    var answerIntent: PendingIntent? = null,
    var declineIntent: PendingIntent? = null,
    var contentIntent: PendingIntent? = null,
    var sbn: StatusBarNotification? = null,
    var answerAction: Notification.Action? = null,
    var declineAction: Notification.Action? = null,
    var callScreenView: View? = null,
)
