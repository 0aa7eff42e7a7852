/*
 * Static table that links an app package name to two notification channel IDs, one held in
 * timerchannelid and one in watchchannelid.
 */
package com.zentenix.notchscreenviex.Models

/**
 * Data class equality compares all three strings, so two entries are equal only when the package
 * and both channel IDs match.
 */
data class AlarmNotificationDataClass(
    val pkgname: String,
    val timerchannelid: String,
    val watchchannelid: String
) {
    companion object {
        /**
         * The list lives in the companion, so one list is shared app-wide. It is a var, so code
         * can swap in a new list, though the list from listOf cannot be changed in place. All 15
         * package names differ, but channel IDs repeat: channel-2 is the watchchannelid for three
         * packages, and ar.com.basejuegos.simplealarm uses timers_channel for both fields. A
         * channel ID alone therefore does not pick out one entry.
         */
        var list = listOf(
            AlarmNotificationDataClass(
                "com.qsstudio.clock.timer.theme",
                "Main Timer Service Channel ID",
                "channel-2"
            ),
            AlarmNotificationDataClass(
                "hdesign.theclock",
                "Timer Notification",
                "channel-2"
            ),
            AlarmNotificationDataClass(
                "com.nhstudio.alarmioss",
                "timer_channel",
                "count_down_channell"
            ),
            AlarmNotificationDataClass(
                "com.simplemobiletools.clock",
                "simple_alarm_timer",
                "simple_alarm_stopwatch"
            ),
            AlarmNotificationDataClass(
                "com.coloros.alarmclock",
                "timer_notification_channel2",
                "stopwatch_notification_channel"
            ),
            AlarmNotificationDataClass(
                "com.sec.android.app.clockpackage",
                "notification_channel_timer",
                "notification_channel_stopwatch"
            ),
            AlarmNotificationDataClass(
                "com.sentryapplications.alarmclock",
                "ongoingTimer_v2",
                "ongoingStopwatch_v2"
            ),
            AlarmNotificationDataClass(
                "ar.com.basejuegos.simplealarm",
                "timers_channel",
                "timers_channel"
            ),
            AlarmNotificationDataClass(
                "com.flyr.alarmclock",
                "TimerServiceChannel",
                "StopwatchChannel"
            ),
            AlarmNotificationDataClass(
                "com.google.android.deskclock",
                "Timers v2",
                "Stopwatch v2"
            ),
            AlarmNotificationDataClass(
                "com.clock.alarm.timer",
                "RUNNING_TIMER_CHANNEL_ID",
                "STOPWATCH_SERVICE_CHANNEL_ID"
            ),
            AlarmNotificationDataClass(
                "com.babydola.launcherios",
                "daily_notifications",
                "timer_notification"
            ),
            AlarmNotificationDataClass(
                "com.urbandroid.sleep",
                "sleepTrackingChannel",
                "alarmNormalChannel"
            ),
            AlarmNotificationDataClass(
                "com.apalon.myclockfree",
                "sleep",
                "channel_my_alarm_clock"
            ),
            AlarmNotificationDataClass(
                "com.alarm.clock.timer.alarmclock",
                "timerchannelid",
                "channel-2"
            ),

            )

    }
}
