package app.recorder

import android.app.ActivityManager
import android.app.Service
import android.content.Context

/** Whether one of the app's services is running, and whether the island service is enabled. */
object ServiceChecker {

    fun isServiceRunning(serviceClass: Class<out Service>, context: Context): Boolean {
        return try {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Since API 26 this lists only the caller's own services, which is all that is asked.
            @Suppress("DEPRECATION")
            manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
        } catch (_: Exception) {
            false
        }
    }

    fun isRunning(serviceClass: Class<out Service>, context: Context): Boolean =
        isServiceRunning(serviceClass, context)

    fun isServiceEnabled(serviceClass: Class<out Service>, context: Context): Boolean =
        isServiceRunning(serviceClass, context)

    /** The island's accessibility service is enabled in the system settings. */
    fun isEnabled(context: Context): Boolean = SystemSettingsHelper.isNotchAccessibilityEnabled(context)
}
