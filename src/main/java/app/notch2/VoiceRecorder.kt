/*
 * Captures microphone audio only to drive two waveform views with its loudness; nothing is saved.
 * start opens a mono, 16-bit, 44.1 kHz AudioRecord and posts updateTask on the main looper. Every
 * 100 ms that task reads a buffer, takes its peak absolute sample and feeds it to both views. stop
 * pauses the views, stops and releases the recorder, and removes the task. The recording flag is
 * shared state: start sets it, stop clears it, and updateTask quits once it is false.
 */
package app.notch2

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.customviews.VoiceWaveformView
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlin.math.abs

class VoiceRecorder(
    private val waveViewSmall: VoiceWaveformView,
    private val waveViewBig: VoiceWaveformView
) {
    private var audioRecord: AudioRecord? = null
    private var recording: Boolean = false

    private val handler = Handler(Looper.getMainLooper())

    private val sampleRate = 44100
    private val channelConfig = AudioFormat.CHANNEL_IN_MONO
    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT
    private val bufferSize: Int =
        AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)

    val isRecording: Boolean
        get() = recording

    /**
     * Permission is checked against the accessibility service's app context; when that context is
     * not available, start does nothing.
     */
    private fun hasRecordPermission(): Boolean {
        val context = MyAccesibilityService.getAppContext()
        return context != null &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("MissingPermission")
    fun start() {
        if (!hasRecordPermission()) return

        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            sampleRate,
            channelConfig,
            audioFormat,
            bufferSize
        )

        try {
            record.startRecording()
            // The flag is set before the first post so that updateTask's check passes on its first
            // run.
            recording = true
            waveViewSmall.setPaused(false)
            waveViewBig.setPaused(false)
            handler.post(updateTask)
        } catch (_: IllegalStateException) {
            // recording could not be started
            record.release()
            return
        }
        // Stored only once startRecording succeeded; a failed record is released above.
        audioRecord = record
    }

    fun startIfIdle() {
        if (!recording) start()
    }

    /**
     * Does nothing when not recording. The views are paused first, then the recorder is stopped
     * and released, and removing the callback ends the polling loop.
     */
    fun stop() {
        if (!recording) return
        waveViewSmall.setPaused(true)
        waveViewBig.setPaused(true)
        audioRecord?.run {
            stop()
            release()
        }
        audioRecord = null

        handler.removeCallbacks(updateTask)
        recording = false
    }

    private val updateTask = object : Runnable {
        override fun run() {
            // Returning without reposting ends the loop once stop has cleared the flag.
            if (!isRecording) return

            audioRecord?.let { record ->
                val buffer = ShortArray(bufferSize)
                val read = record.read(buffer, 0, buffer.size)
                if (read > 0) {
                    /**
                     * The largest magnitude in the buffer, from 0 to 32768 for 16-bit PCM; an
                     * empty buffer gives 0.
                     */
                    val max = buffer.maxOfOrNull { abs(it.toInt()) }?.toFloat() ?: 0f
                    waveViewSmall.addAmplitude(max)
                    waveViewBig.addAmplitude(max)
                    /**
                     * Spacing is reapplied on every tick: 5 for the small view and 9 for the big
                     * one.
                     */
                    waveViewSmall.setBarSpacing(5f)
                    waveViewBig.setBarSpacing(9f)

                }
            }

            // Reschedules itself every 100 ms, even when read returns nothing, until stop removes
            // it.
            handler.postDelayed(this, 100)
        }
    }

}
