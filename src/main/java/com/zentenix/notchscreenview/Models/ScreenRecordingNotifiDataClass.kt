/*
 * Two fixed catalogues of package name and notification channel id pairs: list holds channels that
 * screen recorder apps post while a recording runs, and listOfSave holds channels posted once a
 * recording or screenshot is saved. Each entry is built once in the companion object and read back
 * only through its two getters, since both fields are private. Several channel ids, such as 001 or
 * channel_1, recur across packages, so an entry pins down a notification only when package and
 * channel are checked together.
 */
package com.zentenix.notchscreenview.Models

/**
 * This is a plain class, not a data class, so equality is by reference: two entries with the same
 * pair are unequal under ==, and comparisons must go through getPkgName and getChannelId.
 */
class ScreenRecordingNotifiDataClass(private var pkgname: String, private var channelid: String) {
    /**
     * Both lists are public vars on the companion, so any code can replace either one wholesale,
     * and entries keep their declaration order. A package may sit in both lists, usually with
     * different channels. The com.softin.recgo entry with softinRecgo appears in each, so that
     * pair alone cannot tell whether a recording is running or saved.
     */
    companion object {
        // Notification channels that screen recorder apps post while recording
        var list: List<ScreenRecordingNotifiDataClass> = listOf(
            ScreenRecordingNotifiDataClass("com.screenrecorder.recordgame.screencapture.video", "record_channel"),
            ScreenRecordingNotifiDataClass("com.quantum.videoeditor.videorecorder.screenrecorder.teleprompter.voicechanger.voiceavatar", "bubble_service"),
            ScreenRecordingNotifiDataClass("screen.recorder.ul", "001"),
            ScreenRecordingNotifiDataClass("com.nbow.screenrecorder", "channel_id"),
            ScreenRecordingNotifiDataClass("com.nkd.screenrecorder", "service_channel_id"),
            ScreenRecordingNotifiDataClass("us.rec.screen", "default_rec_chanel"),
            ScreenRecordingNotifiDataClass("com.systweak.ssr", "test_channel_01"),
            ScreenRecordingNotifiDataClass("glip.gg", "channel_01"),
            ScreenRecordingNotifiDataClass("screenrecorder.screenshot.videorecorder", "channel_1"),
            ScreenRecordingNotifiDataClass("com.allstar.pie.recorder", "Default Channel"),
            ScreenRecordingNotifiDataClass("com.linuxauthority.screenrecorder", "foreground_services"),
            ScreenRecordingNotifiDataClass("com.ichi.videoeditor.videorecorder.screenrecorder", "001"),
            ScreenRecordingNotifiDataClass("com.online.dnscreenrecorder", "001"),
            ScreenRecordingNotifiDataClass("com.vtool.screenrecorder.screenrecording.videoeditor", "NOTIFICATION_CHANNEL_ID"),
            ScreenRecordingNotifiDataClass("com.ido.screen.recordgp", "idoRecordingService"),
            ScreenRecordingNotifiDataClass("incredible.apps.screen.recorder.hd", "status"),
            ScreenRecordingNotifiDataClass("screenrecorder.android.app", "channel_recording"),
            ScreenRecordingNotifiDataClass("recorder.screenrecorder.videorecorder", "channelId"),
            ScreenRecordingNotifiDataClass("videoeditor.screenrecorder.offscreen.recorder.facecam.videorecorder.lite.videomaker", "foreground_channel_id"),
            ScreenRecordingNotifiDataClass("com.screencam.recorder", "foreground_services"),
            ScreenRecordingNotifiDataClass("com.videorecorder.screenrecorder.videoeditor", "bundle_channel_id"),
            ScreenRecordingNotifiDataClass("com.phonescreenrecorder.videorecordereditor", "notify_001"),
            ScreenRecordingNotifiDataClass("com.Screen.Recorder.Audio.Video.Recorder", "001"),
            ScreenRecordingNotifiDataClass("com.softin.recgo", "softinRecgo"),
            ScreenRecordingNotifiDataClass("com.miui.screenrecorder", "110"),
            ScreenRecordingNotifiDataClass("screenrecorder.screenshot", "channel_1"),
            ScreenRecordingNotifiDataClass("com.rec.screen.screenrecorder", "CHANNEL_ID"),
            ScreenRecordingNotifiDataClass("nu.screen.recorder", "Recording"),
            ScreenRecordingNotifiDataClass("screen.recorder", "sc channel"),
            ScreenRecordingNotifiDataClass("com.oneplus.screenrecord", "high_channel_id")
        )

        // Notification channels posted once a screen recording or screenshot is saved
        var listOfSave: List<ScreenRecordingNotifiDataClass> = listOf(
            ScreenRecordingNotifiDataClass("com.android.systemui", "screen_record"),
            ScreenRecordingNotifiDataClass("com.vivo.smartshot", "SmartShotDone"),
            ScreenRecordingNotifiDataClass("com.vivo.smartshot", "SmartShot"),
            ScreenRecordingNotifiDataClass("com.oneplus.screenrecord", "ChannelID"),
            ScreenRecordingNotifiDataClass("com.miui.screenrecorder", "112"),
            ScreenRecordingNotifiDataClass("screenshot.screenrecorder.video.audio", "channel01"),
            ScreenRecordingNotifiDataClass("screenrecorder.android.app", "channel_finished"),
            ScreenRecordingNotifiDataClass("incredible.apps.screen.recorder.hd", "Completed"),
            ScreenRecordingNotifiDataClass("com.ido.screen.recordgp", "idoRecordingCompleteService"),
            ScreenRecordingNotifiDataClass("glip.gg", "application_notification"),
            ScreenRecordingNotifiDataClass("com.blogspot.byterevapps.lollipopscreenrecorder", "com.blogspot.byterevapps.lollipopscreenrecorder.RECORDING_SERVICE_ON_SCREEN"),
            ScreenRecordingNotifiDataClass("com.rec.screen", "screen-recorder-channel-1"),
            ScreenRecordingNotifiDataClass("com.softin.recgo", "softinRecgo"),
            ScreenRecordingNotifiDataClass("com.oplus.screenrecorder", "complete_record_chanel_id")
        )
    }

    /**
     * Returns the channel id passed to the constructor; no member reassigns it, so it stays fixed
     * for each entry.
     */
    fun getChannelId(): String {
        return channelid
    }

    /**
     * Returns the package name given at construction; like the channel id, it has no setter.
     */
    fun getPkgName(): String {
        return pkgname
    }
}
