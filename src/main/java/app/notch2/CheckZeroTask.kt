/*
 * Calls showDownloadUpload only when the notch state flag equals 0.
 */
package app.notch2

suspend fun checkZeroTask() {
    if (NotchLayoutHolder.getNotchStateFlag() == 0) CallSessionManager.showDownloadUpload()
}
