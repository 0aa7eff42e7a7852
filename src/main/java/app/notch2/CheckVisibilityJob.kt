/*
 * Suspending wrapper that hides the call panel via PanelVisibilityController.
 */
package app.notch2

suspend fun checkVisibilityJob() {
    PanelVisibilityController.hideCallPanel()
}
