package app.notch2

/**
 * Reports whether music is playing right now, read from the shared audio manager; false while no
 * audio manager has been obtained.
 */
fun ServiceSoundCheck(): Boolean =
    CallOverlayController.audioManager?.isMusicActive == true
