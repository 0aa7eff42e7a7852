/*
 * Picks a picture of the other party for a notification. Call-style, group and call-category
 * notifications use the large icon; others use the icon of the last sender Person found in the
 * message bundles. It runs only on Android P and later, and only for the listed packages or a
 * MessagingStyle style, read through NotificationProcessor.currentPackage. Anything it cannot load
 * yields null.
 */
package app.notch2

import android.app.Notification
import android.app.Person
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import androidx.core.graphics.drawable.toBitmap
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun senderIconLoader(style: String?, extras: Bundle?, category: String?, notification: Notification): Bitmap? {
    // Loads the sender avatar for messaging notifications, or the large icon for calls and group chats
    try {
        // Below API 28 nothing is tried, and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val supportedPkg = NotificationProcessor.currentPackage == "com.whatsapp" || NotificationProcessor.currentPackage == "com.whatsapp.w4b" || NotificationProcessor.currentPackage == "com.google.android.apps.messaging" || ((style != null) && style.contains("MessagingStyle", ignoreCase = true))
            if (!supportedPkg) return null
            val isGroup = extras?.getBoolean("android.isGroupConversation", false) ?: false
            // The style must equal the full CallStyle class name exactly. The category matches
            // "call" in any case, and a null category does not.
            if (style == "android.app.Notification\$CallStyle" || isGroup || category.equals("call", ignoreCase = true)) {
                try {
                    val rawLargeIcon = notification.getLargeIcon()
                    if (rawLargeIcon != null) {
                        val drawable = rawLargeIcon.loadDrawable(MyAccesibilityService.getAppContext())
                        val bitmap: Bitmap? = if (drawable != null) {
                            drawable.toBitmap()
                        } else null
                        // A null drawable or a failed load leads to null; this branch does not
                        // fall back to the message avatars.
                        if (bitmap != null) return bitmap
                    }
                } catch (_: Exception) {}
            } else {
                // Kept outside the try so a bitmap found before a failure is still returned
                var resultBitmap: Bitmap? = null
                try {
                    val messages = extras?.getParcelableArray("android.messages")
                    if (messages != null) {
                        // Every message is visited, and each loaded avatar overwrites the previous
                        // one, so the last sender with an icon wins. Example: three messages where
                        // the first and third have avatars give the third's.
                        messages.forEach { msg ->
                            if (msg is Bundle) {
                                val person: Person? = msg.getParcelable("sender_person")
                                val icon = person?.icon
                                if (icon != null) {
                                    val drawable = icon.loadDrawable(MyAccesibilityService.getAppContext())
                                    val bitmap: Bitmap? = if (drawable != null) {
                                        drawable.toBitmap()
                                    } else null
                                    if (bitmap != null) resultBitmap = bitmap
                                }
                            }
                        }
                    }
                } catch (_: Exception) {}
                if (resultBitmap != null) return resultBitmap
            }
        }
    } catch (_: Exception) {}
    return null
}
