/*
 * Shows the download/upload view only while the notch state flag is 0.
 */
package app.notch2

suspend fun conditionalUpdateJob() {
    if (NotchLayoutHolder.notchStateFlag == 0) {
        CallSessionManager.showDownloadUpload()
    }
}
