/*
 * Watches a content URI and rechecks on each change whether the notification listener is enabled,
 * calling onPermissionEnabled when it is.
 */
package app.notification

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import com.zentenix.notchscreenviex.helpers.NetworkUtils

class NotificationAccessObserver(
    handler: Handler,
    private val context: Context,
    private val onPermissionEnabled: () -> Unit
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        // This runs on every change while access stays enabled, so the callback can fire more than
        // once.
        if (NetworkUtils.isNotificationListenerEnabled(context)) {
            onPermissionEnabled()
        }
    }
}
