package app.notch2

import android.content.Context
import android.os.Handler
import android.view.View

/**
 * Puts the notch back after an interruption and then closes every overlay panel.
 */
object OverlayRestorer {

    /**
     * Restores the overlay state and then hides every overlay panel.
     */
    suspend fun restore(context: Context) {
        // Nothing to restore while any of these states is zero
        if (NotchController2.getAlarmVisibility() == 0
            || NotchController2.getTimerVisibility() == 0
            || NotchController2.getTopVisibility() == 0
            || NotchController2.getNotifStateCode() == 0
        ) return

        // Skipped completely when any of the four states is zero, so the panel setup and the steps
        // after it only run when all four are non-zero.
        NotchController2.setupAlarmPanel(context)

        // Show call middle view if available
        NotchController2.getCallMiddleView()?.setVisibility(View.VISIBLE)

        // The service view and the notch are turned off before the panels are closed.
        PanelVisibilityController.hideServiceView(true)
        NotchManager.setEnabled(false)

        // The alarm sync only runs while the feature highlights status is non-zero.
        if (NotchController2.getFeatureHighlightsStatus() != 0) {
            AlarmSync.syncAlarms()
        }

        // Shows the call middle view for about one second, then hides it; the Handler with no
        // argument uses the current thread's looper, so this must run on a thread that has one.
        Handler().postDelayed({ hideOverlayView() }, 1000L)

        // Close all open panels
        closeAllPanels()
    }

    /**
     * Hides the call middle view again, ignoring any failure.
     */
    private fun hideOverlayView() {
        // The view may be gone by the time this runs a second later, so any exception is ignored.
        try {
            NotchController2.getCallMiddleView()?.setVisibility(View.GONE)
        } catch (e: Exception) { }
    }

    /**
     * Hides every overlay panel in the app.
     */
    private fun closeAllPanels() {
        // Every panel is hidden, whatever the checks above found; a new panel must be added here
        // too or it stays visible.
        PanelVisibilityController.hideDigitalPanel()
        PanelVisibilityController.hideMapPanel()
        PanelVisibilityController.hideAlarmPanel()
        PanelVisibilityController.hideTimerPanel()
        PanelVisibilityController.hideTrialPanel()
        PanelVisibilityController.hideWeatherPanel()
        PanelVisibilityController.hideQuickPanel()
        PanelVisibilityController.hideLeftPanel()
        PanelVisibilityController.hideScorePanel()
        PanelVisibilityController.hideSmallCallPanel()
        PanelVisibilityController.hideTopPanel()
        PanelVisibilityController.hideNotificationPanel()
        PanelVisibilityController.hideFeatureHighlightsPanel()
        PanelVisibilityController.hideClosePanel()
        PanelVisibilityController.hideFaceUnlockPanel()
        PanelVisibilityController.hideShortcutPanel()
        PanelVisibilityController.hideAnalogStandByPanel()
        PanelVisibilityController.hideWatchAdPanel()
        PanelVisibilityController.hideNotificationOpenPanel()
        PanelVisibilityController.hideStopWatchPanel()
        PanelVisibilityController.hideCardPanel()
        PanelVisibilityController.hideStandByOverlayPanel()
        PanelVisibilityController.hideCallPanel()
    }
}
