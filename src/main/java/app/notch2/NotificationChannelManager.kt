package app.notch2

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Process
import app.recorder.PopupDisableStore
import com.zentenix.notchscreenviex.Models.DefaultDisablePopupsModelClass
import com.zentenix.notchscreenviex.service.FloatingNotifService

/**
 * Changes the importance of other apps' notification channels through the app's notification
 * listener. Android allows this only while the listener is connected and the app has an
 * associated companion device; otherwise nothing changes.
 */
object NotificationChannelManager {

    /**
     * Allows (HIGH) or stops (DEFAULT, no heads-up pop-up) the pop-ups of every channel of the
     * package, and stores the chosen importances under "<package>_appValue".
     */
    fun setChannelsImportance(context: Context, packageName: String, enabled: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val service = FloatingNotifService.getInstance() ?: return
        // Throws SecurityException without a companion device association.
        val channels = try {
            service.getNotificationChannels(packageName, Process.myUserHandle())
        } catch (e: Exception) {
            return
        }
        val importance = if (enabled) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_DEFAULT
        val ids = ArrayList<String>()
        val names = ArrayList<String>()
        val importances = ArrayList<Int>()
        for (channel in channels) {
            ids.add(channel.id)
            names.add(channel.name?.toString() ?: channel.id)
            importances.add(importance)
        }
        applyImportanceChanges(context, packageName, importances, ids)
        PopupDisableStore.saveModel(
            DefaultDisablePopupsModelClass(packageName, ids, names, importances),
            "${packageName}_appValue",
            context
        )
    }

    /** Sets each listed channel of the package to the importance at the same index. */
    fun applyImportanceChanges(context: Context, packageName: String, importance: List<Int>, channelsId: List<String>) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val service = FloatingNotifService.getInstance() ?: return
        val user = Process.myUserHandle()
        val channels = try {
            service.getNotificationChannels(packageName, user)
        } catch (e: Exception) {
            return
        }
        for (channel in channels) {
            val index = channelsId.indexOf(channel.id)
            if (index < 0 || index >= importance.size) continue
            try {
                channel.importance = importance[index]
                service.updateNotificationChannel(packageName, user, channel)
            } catch (e: Exception) {
            }
        }
    }
}
