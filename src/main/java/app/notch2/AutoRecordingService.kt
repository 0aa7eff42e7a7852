package app.notch2

/** Preference keys of the automatic call recording. */
object AutoRecordingService {
    const val ENABLE_AUTO_RECORDING = "enable_auto_recording"
}
