/*
 * Drives the testimonial recording screen. Two permission callbacks start recording or open the
 * file chooser once access is confirmed. A suspend timer polls the elapsed time every 100 ms to
 * raise a warning and then end the recording. The timer expects startTimeMs to come from
 * SystemClock.elapsedRealtime, the same clock it reads.
 */
package com.zentenix.notchscreenview.activity

import android.os.SystemClock
import app.recorder.ContactCallback
import com.zentenix.notchscreenview.helpers.MyAppIsland
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay

class TestimonialRecordActivity  {

    /** Permission callback that starts recording once the permission is granted. */
    class RecordPermissionListener(private val activity: TestimonialRecordActivity) :
        ContactCallback {
        /**
         * Recording starts only if the permission check passes again. Denial and dismissal are
         * ignored, and only permanent denial leads to the settings screen.
         */
        override fun onSuccess() {
            if (activity.hasRecordPermission()) {
                MyAppIsland.logEvent(activity, "TestimonialRecordScreen", "StartRecord_AfterPermission")
                activity.startRecording()
            }
        }

        override fun onDenied() = Unit

        override fun onPermanentlyDenied() {
            activity.openPermissionSettings()
        }

        override fun onDismissed() = Unit
    }

    /** Công việc đếm thời gian ghi âm, kiểm tra mỗi 100 ms.  */
    private suspend fun recordingTimer(
        activity: TestimonialRecordActivity,
        startTimeMs: Long
    ) {
        // NonCancellable.isActive is always true, so the loop ends only at the break below, or
        // when delay throws because the calling coroutine was cancelled.
        while (NonCancellable.isActive) {
            val elapsed = SystemClock.elapsedRealtime() - startTimeMs

            // Once the threshold is passed, showWarning(true) is called again on every tick until
            // the loop ends.
            if (elapsed >= activity.warningThresholdMillis) {
                activity.showWarning(true)
            }

            // A 300 ms grace period follows the limit: with a 60000 ms limit, the recording
            // finishes at the first tick where elapsed reaches 60300.
            if (elapsed < activity.timerLimitMillis + 300) {
                val remaining = (activity.timerLimitMillis - elapsed).coerceAtLeast(0L)
                // Rounds up to whole seconds, so 1500 ms left gives 2. During the grace period
                // remaining is clamped to 0, which gives 0.
                val remainingSec = (remaining + 999) / 1000

                delay(100L)
            } else {
                // Finished recording
                activity.onRecordingFinished()
                // The button is re-enabled and made fully opaque only after onRecordingFinished
                // has run; a null button is skipped.
                val button = activity.recordButton
                if (button != null) {
                    button.isEnabled = true
                    button.isClickable = true
                    button.alpha = 1.0f
                }
                break
            }
        }
    }

    /** Permission callback that opens the file chooser once the permission is granted. */
    class ChooseFilePermissionListener(private val activity: TestimonialRecordActivity) :
        ContactCallback {
        /**
         * Follows the same recheck pattern as the record callback, but is gated on file permission
         * and leads to chooseFile.
         */
        override fun onSuccess() {
            if (activity.hasFilePermission()) {
                MyAppIsland.logEvent(activity, "TestimonialRecordScreen", "ChooseFile_AfterPermission")
                activity.chooseFile()
            }
        }

        override fun onDenied() = Unit

        override fun onPermanentlyDenied() {
            activity.openPermissionSettings()
        }

        override fun onDismissed() = Unit
    }
}
