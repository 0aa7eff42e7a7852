/*
 * Tears down the notch overlay. restore leaves early if any of four layout states is zero.
 * Otherwise it prepares the map views, shows the call middle view, hides the service view,
 * switches NotchManager off, syncs alarms unless feature highlights are visible, and closes every
 * panel. The call middle view stays visible for about one second, until a delayed task hides it
 * again.
 */
package app.notch2

import android.content.Context
import android.os.Handler
import android.view.View

object OverlayRestorer {

    /**
     * Restores the overlay state and then hides every overlay panel.
     */
    suspend fun restore(context: Context) {
        // Nothing to restore while any of these states is zero
        if (NotchLayoutHolder.getAlarmVisibility() == 0
            || NotchLayoutHolder.getTimerVisibility() == 0
            || NotchLayoutHolder.getTopVisibility() == 0
            || NotchLayoutHolder.getNotifStateCode() == 0
        ) return

        NotchLayoutHolder.ensureMapViews(context)

        // Show call middle view if available
        NotchLayoutHolder.getCallMiddleView()?.setVisibility(View.VISIBLE)

        PanelVisibilityController.hideServiceView(true)
        NotchManager.enabled = false

        // Alarms are skipped only when feature highlights are exactly VISIBLE; INVISIBLE and GONE
        // both still sync.
        if (NotchLayoutHolder.featureHighlightsVisibility != View.VISIBLE) {
            AlarmSync.syncAlarms()
        }

        // Handler() with no looper argument binds to the calling thread's looper, so restore must
        // run on a thread that has one. The one-second delay keeps the call middle view, shown
        // above, up after the panels close.
        Handler().postDelayed({ hideOverlayView() }, 1000L)

        // Close all open panels
        closeAllPanels()
    }

    /**
     * Hides the call middle view again, ignoring any failure.
     */
    private fun hideOverlayView() {
        try {
            NotchLayoutHolder.getCallMiddleView()?.setVisibility(View.GONE)
        } catch (e: Exception) { }
    }

    /**
     * Hides every overlay panel in the app.
     */
    private fun closeAllPanels() {
        // Runs synchronously inside restore, right after the delayed task is posted, so all these
        // panels are hidden before that task fires.
        PanelVisibilityController.hideNotchCallPanel()
        PanelVisibilityController.hideSecondScreenPanel()
        PanelVisibilityController.hideAlarmPanel()
        PanelVisibilityController.hideTimerPanel()
        PanelVisibilityController.hideTimePanel()
        PanelVisibilityController.hideWeatherPanel()
        PanelVisibilityController.hideQuickResponsePanel()
        PanelVisibilityController.hideRootOverlay()
        PanelVisibilityController.hideTeamNamePanel()
        PanelVisibilityController.hideSmallCallPanel()
        PanelVisibilityController.hideNotificationContentPanel()
        PanelVisibilityController.hideFlexWrapperPanel()
        PanelVisibilityController.hideRlHPanel()
        PanelVisibilityController.hideNotchRlPanel()
        PanelVisibilityController.hideFaceUnlockPanel()
        PanelVisibilityController.hideNotchRlBodyPanel()
        PanelVisibilityController.hideStandByPanel()
        PanelVisibilityController.hideNotchLPanel()
        PanelVisibilityController.hideMainContentPanel()
        PanelVisibilityController.hideNotificationFirstPanel()
        PanelVisibilityController.hideMusicWalPanel()
        PanelVisibilityController.hideSmallCallRlPanel()
        PanelVisibilityController.hideCallPanel()
    }
}
