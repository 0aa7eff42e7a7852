/*
 * Decides whether a media file's audio holds speech: it decodes the first audio track to 16-bit
 * PCM, downmixes it to mono, resamples it to 16 kHz and scores 480-sample frames. analyzeUri
 * drives the path extractAudio, decodeToPcm, resample, detectSpeech, and any failure while opening
 * or decoding becomes an empty sample array and a negative result. Detection makes two passes over
 * the frames: the first derives a noise threshold and the peak energy, the second counts frames
 * that clear both and also show a fitting zero-crossing rate or a pitch peak.
 */
package app.recorder

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import java.nio.ByteOrder

class VideoInfoReader(private val context: Context) {

    /**
     * Target rate for analysis; with 480-sample frames each frame covers 30 ms, and hasPitch
     * derives its lag range from this value.
     */
    private val sampleRate = 16000
    private val frameSize = 480

    fun analyzeUri(uri: Uri): SpeechResult {
        val audioData = extractAudio(uri)
        // An empty array covers unreadable URIs, files with no audio track and decoding errors
        // alike.
        if (audioData.isEmpty()) return SpeechResult(false, 0f, 0, 0, "Failed to extract audio", "No audio found")
        return detectSpeech(audioData)
    }

    private fun extractAudio(uri: Uri): ShortArray {
        val extractor = MediaExtractor()
        return try {
            // A null descriptor or any exception below yields an empty array; the extractor is
            // released either way, and use closes the descriptor once the data source is set.
            val fd = context.contentResolver.openFileDescriptor(uri, "r") ?: return shortArrayOf()
            fd.use { extractor.setDataSource(it.fileDescriptor) }
            decodeToPcm(extractor)
        } catch (_: Exception) { shortArrayOf() } finally { extractor.release() }
    }

    private fun decodeToPcm(extractor: MediaExtractor): ShortArray {
        var trackIndex = -1
        // Takes the first track whose MIME type starts with audio/; any later audio tracks are
        // ignored.
        for (i in 0 until extractor.trackCount) {
            val fmt = extractor.getTrackFormat(i)
            if (fmt.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                trackIndex = i
                break
            }
        }
        if (trackIndex == -1) return shortArrayOf()

        extractor.selectTrack(trackIndex)
        val format = extractor.getTrackFormat(trackIndex)
        // Read from the track format but replaced if the decoder reports an output format change,
        // since decoded PCM can differ from the container's declared values.
        var inputSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        val mime = format.getString(MediaFormat.KEY_MIME)!!

        val codec = MediaCodec.createDecoderByType(mime)
        val rawSamples = mutableListOf<Short>()
        try {
            codec.configure(format, null, null, 0)
            codec.start()

            val info = MediaCodec.BufferInfo()
            var isEOS = false
            var inputDone = false

            while (!isEOS) {
                if (!inputDone) {
                    // Waits up to 10 ms for a free input buffer; when none is free, this pass
                    // skips feeding and only drains output.
                    val inIdx = codec.dequeueInputBuffer(10000L)
                    if (inIdx >= 0) {
                        val buf = codec.getInputBuffer(inIdx)!!
                        val size = extractor.readSampleData(buf, 0)
                        // A negative size means the extractor has no more samples, so one empty
                        // buffer flagged END_OF_STREAM is queued and input stops.
                        if (size < 0) {
                            codec.queueInputBuffer(inIdx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIdx, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                // An output format change updates the rate and channel count; other negative
                // indexes are skipped. The loop ends only when an output buffer carries
                // END_OF_STREAM.
                val outIdx = codec.dequeueOutputBuffer(info, 10000L)
                if (outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val outFormat = codec.outputFormat
                    inputSampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                } else if (outIdx >= 0) {
                    val outBuf = codec.getOutputBuffer(outIdx)!!
                    // Reads the decoded bytes as little-endian 16-bit samples, interleaved by
                    // channel, and copies all of them before handing the buffer back to the codec.
                    val shortBuf = outBuf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                    while (shortBuf.hasRemaining()) rawSamples.add(shortBuf.get())
                    codec.releaseOutputBuffer(outIdx, false)
                    if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) isEOS = true
                }
            }
            // stop runs only after normal completion, while release in finally runs even if
            // decoding throws.
            codec.stop()
        } finally {
            codec.release()
        }

        // Downmix to mono by averaging each group of interleaved channel samples
        val monoSamples = if (channels > 1) rawSamples.chunked(channels).map { chunk ->
            chunk.map { it.toInt() }.average().toInt().toShort()
        } else rawSamples.toList()

        // E.g. a 48 kHz stereo track: 96000 interleaved samples per second become 48000 mono
        // samples, then 16000 after resampling.
        return resample(monoSamples, inputSampleRate, sampleRate).toShortArray()
    }

    private fun resample(data: List<Short>, fromRate: Int, toRate: Int): List<Short> {
        // Returns the input list unchanged when the rates already match.
        if (fromRate == toRate) return data
        val ratio = fromRate.toDouble() / toRate
        val resampled = mutableListOf<Short>()
        // Each output index i takes the sample at floor(i * ratio); e.g. 48000 to 16000 gives
        // ratio 3, so 9600 samples become 3200, taken from indexes 0, 3, 6 and so on.
        val outLength = (data.size / ratio).toInt()
        for (i in 0 until outLength) {
            val pos = (i * ratio).toInt()
            resampled.add(if (pos < data.size) data[pos] else 0)
        }
        return resampled
    }

    private fun detectSpeech(audio: ShortArray): SpeechResult {
        val energies = mutableListOf<Double>()
        var offset = 0
        // Only full frames are scored; a trailing remainder shorter than 480 samples is dropped.
        while (offset + frameSize <= audio.size) {
            val frame = ShortArray(frameSize)
            System.arraycopy(audio, offset, frame, 0, frameSize)
            energies.add(meanSquare(frame))
            offset += frameSize
        }
        if (energies.isEmpty()) return SpeechResult(false, 0f, 0, 0, "Audio too short", null)

        val sorted = energies.sorted()
        // The energy at the 41% rank serves as the noise estimate, e.g. index 41 of 100 sorted
        // frames, and the threshold never falls below 2500.
        val noise = sorted[(sorted.size * 0.41).toInt()]
        val peak = sorted.last()
        val energyThreshold = maxOf(noise, 2500.0)

        // If even the loudest frame's mean square is under 3750, the clip is rejected without
        // counting frames.
        if (peak < 3750.0) return SpeechResult(false, 0f, 0, 0, "Audio level too low", null)

        var totalFrames = 0
        var speechFrames = 0
        offset = 0
        while (offset + frameSize <= audio.size) {
            val frame = ShortArray(frameSize)
            System.arraycopy(audio, offset, frame, 0, frameSize)
            if (isSpeechFrame(frame, energyThreshold, peak)) speechFrames++
            totalFrames++
            offset += frameSize
        }
        val percent = if (totalFrames > 0) (speechFrames.toFloat() / totalFrames * 100) else 0f
        // Speech is reported when more than 40% of frames qualify, e.g. 120 of 250 frames gives
        // 48% and true; the label truncates the percentage.
        return SpeechResult(percent > 40f, percent, totalFrames, speechFrames, "Speech: ${percent.toInt()}%", null)
    }

    private fun isSpeechFrame(frame: ShortArray, noiseFloor: Double, peak: Double): Boolean {
        val energy = meanSquare(frame)
        // A frame must reach both the noise threshold and 4.2% of the peak energy before its shape
        // is checked, e.g. a peak of 100000 requires at least 4200.
        if (energy < noiseFloor) return false
        if (energy < peak * 0.042) return false
        val zcr = zeroCrossingRate(frame)
        val pitched = hasPitch(frame, energy)
        // A ZCR from 0.02 to 0.22 means about 10 to 105 sign changes in a 480-sample frame; either
        // that or a pitch peak accepts the frame.
        return (zcr in 0.02f..0.22f) || pitched
    }

    private fun meanSquare(data: ShortArray): Double {
        var sum = 0.0
        for (s in data) sum += s.toDouble() * s.toDouble()
        // Callers always pass frames of frameSize samples, so the divisor is never 0.
        return sum / data.size
    }

    private fun zeroCrossingRate(data: ShortArray): Float {
        var crossings = 0
        for (i in 1 until data.size) {
            // Counts a crossing whenever adjacent samples lie on opposite sides of zero, with 0
            // counted as positive.
            if ((data[i] >= 0 && data[i - 1] < 0) || (data[i] < 0 && data[i - 1] >= 0))
                crossings++
        }
        // Divides by the frame length rather than by the number of adjacent pairs.
        return crossings.toFloat() / data.size
    }

    // Autocorrelation over lags covering roughly 80-300 Hz
    private fun hasPitch(frame: ShortArray, energy: Double): Boolean {
        // At 16 kHz the lags run from 53 to 199 samples, because maxLag is 200, half a 480-sample
        // frame is 240, and until excludes the upper bound.
        val minLag = sampleRate / 300
        val maxLag = sampleRate / 80
        if (frame.size < maxLag || energy < 1800.0) return false
        var bestCorr = 0.0
        for (lag in minLag until minOf(maxLag, frame.size / 2)) {
            var corr = 0.0
            for (i in 0 until frame.size - lag) corr += frame[i].toDouble() * frame[i + lag]
            if (corr > bestCorr) bestCorr = corr
        }
        // frame.size * energy equals the sum of squares, the zero-lag autocorrelation, so the
        // ratio compares the best lagged correlation with the frame's own power; a ratio above
        // 0.42 counts as pitched.
        return bestCorr / (frame.size * energy) > 0.42
    }
}
