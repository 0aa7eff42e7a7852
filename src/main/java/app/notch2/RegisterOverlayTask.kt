package app.notch2

import android.content.Context

suspend fun registerOverlayTask(context: Context) {
    // The map entry is cleared before the overlay is reapplied for the same key.
    NotchStateStore.getLayoutStateMap()[NotchLayoutHolder.getScoreHelper()] = null
    NotchStateStore.applyOverlay(context, false, NotchLayoutHolder.getScoreHelper())
    NotchStateStore.checkBatteryOverlay(context)
}
