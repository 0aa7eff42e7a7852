/*
 * Lists known voice-recorder apps as pairs of a package name and a notification channel id, kept
 * in one shared companion list. A caller can find an entry by package and then ask
 * containsChannelId whether a notification's channel belongs to that recorder. The same channel id
 * appears under more than one package, so a channel alone does not pick out one app.
 */
package com.zentenix.notchscreenviex.Models

class VoiceRecordingNotifDataClass(val pkgname: String, private val channelid: String){
    companion object {
        /**
         * The list is read-only and fixed when the class loads, and two entries carry two ids
         * joined by a bar.
         */
        val list= listOf(
            VoiceRecordingNotifDataClass("com.splendapps.voicerec",
                "CHANNEL_ID_RECORDER"),
            VoiceRecordingNotifDataClass("com.voicerecorderai.audiomemosnotes",
                "recording_channel"),
            VoiceRecordingNotifDataClass("com.first75.voicerecorder2",
                "Voice_Recorder_channel"),
            VoiceRecordingNotifDataClass("com.coffeebeanventures.easyvoicerecorder",
                "recorder_service"),
            VoiceRecordingNotifDataClass("com.nll.asr",
                "asr_screen_channel"),
            VoiceRecordingNotifDataClass("myrecorder.voicerecorder.voicememos.audiorecorder.recordingapp",
                "my_recorder"),
            VoiceRecordingNotifDataClass("voicerecorder.audiorecorder.voicenote.voicememo",
                "VOICE_RECORDER_CHANNEL"),
            VoiceRecordingNotifDataClass("com.recorder.voice.nonstop",
                "RecorderState"),
            VoiceRecordingNotifDataClass("bls.ai.voice.recorder.audioeditor",
                "RecorderChannal"),
            VoiceRecordingNotifDataClass("com.splendapps.vox",
                "CHANNEL_ID_RECORDER"),
            VoiceRecordingNotifDataClass("com.eco.voicerecorder.audiorecorder.recorder",
                "VoiceVox"),
            VoiceRecordingNotifDataClass("com.sec.android.app.voicenote",
                "voice_note_notification_channel|voice_note_notification_channel_id"),
            VoiceRecordingNotifDataClass("voicerecorder.audiorecorder.voice",
                "record_channelId"),
            VoiceRecordingNotifDataClass("com.google.android.apps.recorder",
                "Record"),
            VoiceRecordingNotifDataClass("com.oneplus.soundrecorder",
                "RecorderService_new_Channel_id|Recorder"),//oneplus
            VoiceRecordingNotifDataClass("com.coloros.soundrecorder",
                "RecorderService_new_Channel_id")//oppo
        )
    }

    // channelid may hold several ids separated by "|"
    fun containsChannelId(channelId: String): Boolean {
        // Each piece is matched exactly and case-sensitively. For example,
        // RecorderService_new_Channel_id|Recorder splits into two pieces, so Recorder matches but
        // Record does not. An id without a bar splits into one piece, which makes this a plain
        // equality test.
        return channelid.split("|").any { it == channelId }
    }
}
