/*
 * Pairs known voice-recorder package names with the notification channel ids they post under, and
 * tests a channel id against one entry.
 */
package com.zentenix.notchscreenview.Models

/**
 * The private channelid may hold several ids joined by "|", so callers must go through
 * hasChannelId rather than comparing it directly.
 */
class VoiceRecordingNotifDataClass(
    val pkgname: String,
    private val channelid: String
) {
    // | is used to separate multiple channel ids
    fun hasChannelId(channelId: String): Boolean {
        // Kotlin's split(String) treats "|" literally, not as a regex, and the match is exact and
        // case-sensitive: "RecorderService_new_Channel_id|Recorder" accepts "Recorder" but rejects
        // "Record" or "recorder".
        return channelid.split("|").any { it == channelId }
    }
    companion object {
        /**
         * The same channel id can belong to more than one package, as CHANNEL_ID_RECORDER does
         * here, so a channel id match alone does not identify the app.
         */
        val list = listOf(
            VoiceRecordingNotifDataClass("com.splendapps.voicerec", "CHANNEL_ID_RECORDER"),
            VoiceRecordingNotifDataClass("com.voicerecorderai.audiomemosnotes", "recording_channel"),
            VoiceRecordingNotifDataClass("com.first75.voicerecorder2", "Voice_Recorder_channel"),
            VoiceRecordingNotifDataClass("com.coffeebeanventures.easyvoicerecorder", "recorder_service"),
            VoiceRecordingNotifDataClass("com.nll.asr", "asr_screen_channel"),
            VoiceRecordingNotifDataClass("myrecorder.voicerecorder.voicememos.audiorecorder.recordingapp", "my_recorder"),
            VoiceRecordingNotifDataClass("voicerecorder.audiorecorder.voicenote.voicememo", "VOICE_RECORDER_CHANNEL"),
            VoiceRecordingNotifDataClass("com.recorder.voice.nonstop","RecorderState"),
            VoiceRecordingNotifDataClass("bls.ai.voice.recorder.audioeditor","RecorderChannal"),
            VoiceRecordingNotifDataClass("com.splendapps.vox","CHANNEL_ID_RECORDER"),
            VoiceRecordingNotifDataClass("com.eco.voicerecorder.audiorecorder.recorder","VoiceVox"),
            VoiceRecordingNotifDataClass("com.sec.android.app.voicenote","voice_note_notification_channel|voice_note_notification_channel_id"),
            VoiceRecordingNotifDataClass("voicerecorder.audiorecorder.voice","record_channelId"),
            VoiceRecordingNotifDataClass("com.google.android.apps.recorder","Record"),
            VoiceRecordingNotifDataClass("com.oneplus.soundrecorder","RecorderService_new_Channel_id|Recorder"),
            VoiceRecordingNotifDataClass("com.coloros.soundrecorder","RecorderService_new_Channel_id"),
        )
    }
}
