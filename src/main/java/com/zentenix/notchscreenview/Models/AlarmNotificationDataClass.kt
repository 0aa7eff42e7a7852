/*
 * A fixed lookup table that ties an app's package name to two notification channel IDs, kept in
 * the pkgname, timerchannelid and watchchannelid fields. The table is a list, not a map, so
 * finding an app's channels means scanning it and comparing package names.
 */
package com.zentenix.notchscreenview.Models

data class AlarmNotificationDataClass(
    val pkgname: String,
    val timerchannelid: String,
    val watchchannelid: String
) {

    companion object {
        /**
         * The list is built once with the companion object and never changes. Several entries use
         * "channel-2" as their second ID, so that ID alone cannot tell which package posted a
         * notification, and the package name has to be matched as well. One entry repeats
         * "timers_channel" in both fields, so a match on that ID cannot tell which of its two
         * fields it came from. The order of the entries carries no rule that the code enforces.
         */
        val list = listOf(
            AlarmNotificationDataClass(
                "com.qsstudio.clock.timer.theme",
                "Main Timer Service Channel ID",
                "channel-2"
            ),

            AlarmNotificationDataClass("hdesign.theclock", "Timer Notification", "channel-2"),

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
            )
        )

    }


}
