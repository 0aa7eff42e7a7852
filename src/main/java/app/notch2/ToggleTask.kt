/*
 * Hides all island views, then shows the alarm notch.
 */
package app.notch2

suspend fun toggleTask() {
    IslandAnimator.hideAllViews()
    CallSessionManager.showAlarmNotch()
}
