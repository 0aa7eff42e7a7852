/*
 * Bundles what is gathered about one VoIP call notification: the answer and decline views, caller
 * name and number, call type, images, three pending intents, two actions, the source status-bar
 * notification and a call-screen view. Every property is a nullable var that defaults to null, so
 * a model can be built empty and filled in step by step. equals and hashCode are written out by
 * hand over all fourteen properties.
 */
package com.zentenix.notchscreenviex.Models

import android.app.PendingIntent
import android.service.notification.StatusBarNotification
import android.view.View

data class VoIPCallNotificationModel  constructor(
    var answerView: View? = null,
    var declineView: View? = null,
    var name: String? = null,
    private var number: String? = null,
    var callType: String? = null,
    var profileImageView: Any? = null,
    var appIcon: Any? = null,
    var answerIntent: PendingIntent? = null,
    var declineIntent: PendingIntent? = null,
    var contentIntent: PendingIntent? = null,
    var sbn: StatusBarNotification? = null,
    private var answerAction: android.app.Notification.Action? = null,
    var declineAction: android.app.Notification.Action? = null,
    var callScreenView: View? = null
) {

    /**
     * Returns true only when all fourteen properties match by their own equals, including the
     * private number and answerAction, and a null property matches only another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VoIPCallNotificationModel) return false

        if (answerView != other.answerView) return false
        if (declineView != other.declineView) return false
        if (name != other.name) return false
        if (number != other.number) return false
        if (callType != other.callType) return false
        if (profileImageView != other.profileImageView) return false
        if (appIcon != other.appIcon) return false
        if (answerIntent != other.answerIntent) return false
        if (declineIntent != other.declineIntent) return false
        if (contentIntent != other.contentIntent) return false
        if (sbn != other.sbn) return false
        if (answerAction != other.answerAction) return false
        if (declineAction != other.declineAction) return false
        if (callScreenView != other.callScreenView) return false

        return true
    }

    /**
     * Folds the same fields in the same order as equals, multiplying by 31 at each step and using
     * 0 for null, so an all-null model hashes to 0. Because the fields are vars, changing one
     * after the model is stored in a hash set or map changes its hash.
     */
    override fun hashCode(): Int {
        var result = answerView?.hashCode() ?: 0
        result = 31 * result + (declineView?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (number?.hashCode() ?: 0)
        result = 31 * result + (callType?.hashCode() ?: 0)
        result = 31 * result + (profileImageView?.hashCode() ?: 0)
        result = 31 * result + (appIcon?.hashCode() ?: 0)
        result = 31 * result + (answerIntent?.hashCode() ?: 0)
        result = 31 * result + (declineIntent?.hashCode() ?: 0)
        result = 31 * result + (contentIntent?.hashCode() ?: 0)
        result = 31 * result + (sbn?.hashCode() ?: 0)
        result = 31 * result + (answerAction?.hashCode() ?: 0)
        result = 31 * result + (declineAction?.hashCode() ?: 0)
        result = 31 * result + (callScreenView?.hashCode() ?: 0)
        return result
    }


}
