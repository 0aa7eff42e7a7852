/*
 * Same steps as refreshPagerJob: the download/upload view, then the tertiary action fallback.
 */
package app.notch2

suspend fun reloadPagerJob() {
    CallSessionManager.showDownloadUpload()
    NotchLayoutHolder.runActionIntentFallback(intent = SettingsStore.tertiaryAction)
}
