package app.notch2

suspend fun checkZeroTask() {
    // Acts only when the state flag is exactly 0; any other value does nothing.
    if (NotchController2.getNotchStateFlag() == 0) NotchAnimator2.showDownloadUpload()
}
