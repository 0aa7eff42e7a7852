package app.notch2

import android.view.View

/**
 * Flags and view switches of the island's notification view and rate view.
 */
object NotchFlags {
    /** Set while the notification list is being cleared. */
    @Volatile private var clearing = false

    fun setClearing(value: Boolean) {
        clearing = value
    }

    /** Clears every flag so that the next read starts from the current state. */
    fun resetFlags() {
        clearing = false
    }

    fun hideNotificationView() {
        NotchLayoutHolder.notificationView?.visibility = View.GONE
        NotchLayoutHolder.notifStateCode = View.GONE
    }

    fun hideRateView() {
        NotchLayoutHolder.notchRateMotion?.visibility = View.GONE
    }

    /** Lays the notification view out again with its current content. */
    fun refresh() {
        NotchLayoutHolder.notificationView?.requestLayout()
    }

    /** Applies the stored island size to the notification view. */
    fun applyLayout() {
        val view = NotchLayoutHolder.notificationView ?: return
        val params = view.layoutParams ?: return
        params.width = NotchLayoutHolder.islandWidth
        params.height = NotchLayoutHolder.islandHeight
        view.layoutParams = params
    }
}
