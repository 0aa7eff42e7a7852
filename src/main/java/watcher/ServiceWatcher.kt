/*
 * Registers a content observer on the secure setting that lists enabled notification listeners. On
 * each change it re-reads whether this app's listener is enabled and writes the result to
 * AppPreferences. The started flag makes repeated start or stop calls register or unregister only
 * once.
 */
package watcher

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.helpers.NetworkUtils

/**
 * Follows the notification-access setting while the accessibility service runs, so the cached
 * flag StartupCoroutine set from it (AppPreferences.setFeatureEnabled) stays current.
 */
class ServiceWatcher(private val context: Context) {

    /**
     * The main-looper Handler makes onChange, the NetworkUtils check and the preference write run
     * on the main thread. The changed uri is ignored.
     */
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            AppPreferences.setFeatureEnabled(NetworkUtils.isNotificationListenerEnabled(context))
        }
    }
    private var started = false

    fun start() {
        if (started) return
        context.contentResolver.registerContentObserver(
            Settings.Secure.getUriFor("enabled_notification_listeners"), false, observer
        )
        started = true
    }

    fun stop() {
        if (!started) return
        try {
            context.contentResolver.unregisterContentObserver(observer)
        } catch (_: Exception) {
        }
        // Reset even if unregistering threw, so a later start registers again.
        started = false
    }
}
