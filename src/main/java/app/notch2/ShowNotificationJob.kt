/*
 * Hands the theme wrapper to NotchStateStore to show it in the notch top layout, then update it,
 * then dismiss it, in that order.
 */
package app.notch2

import android.widget.RelativeLayout
import androidx.appcompat.view.ContextThemeWrapper

suspend fun showNotificationJob(notification: ContextThemeWrapper) {
    val layout: RelativeLayout? = NotchLayoutHolder.notchTopLayout
    NotchStateStore.showNotification(notification, false, layout)
    NotchStateStore.updateNotification(notification)
    NotchStateStore.dismissNotification(notification)
}
