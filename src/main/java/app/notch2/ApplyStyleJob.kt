/*
 * Passes the stored level and animate values to the service's notification adapter to rebind; does
 * nothing when no adapter is returned.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.service.MyAccesibilityService

class ApplyStyleJob(
    private val context: Context,
    private val flag: Boolean,
    private val level: Int,
    private val animate: Boolean
) {
    suspend fun run() {
        MyAccesibilityService.getNotificationAdapter()?.bindNotification(level, animate)
    }
}
