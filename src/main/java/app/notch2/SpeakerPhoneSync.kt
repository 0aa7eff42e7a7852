/*
 * Copies the speakerphone state into the controller; a missing audio manager means off.
 */
package app.notch2

suspend fun speakerPhoneSync() {
    val audioManager = CallOverlayController.getAudioManager()
    CallOverlayController.setSpeakerOn(audioManager?.isSpeakerphoneOn == true)
}
