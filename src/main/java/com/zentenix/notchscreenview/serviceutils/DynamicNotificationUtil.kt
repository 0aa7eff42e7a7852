/*
 * Posts a custom-layout notification every 12 hours through WorkManager until a stored preference
 * says the feature was enabled. scheduleNotificationWork enqueues a unique periodic request for
 * this Worker, with its first run aligned to 12-hour steps from the stored trial start date.
 * WorkManager then calls doWork, which checks the notification permission and calls
 * showNotification. showNotification creates the channel, picks RemoteViews layouts by API level
 * and manufacturer, and reposts under id 1012. cancelNotificationWork removes the same unique work
 * name and sets the preference, so later scheduling calls do nothing.
 */
package com.zentenix.notchscreenview.serviceutils

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.TypedValue
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * WorkManager builds this Worker through the (Context, WorkerParameters) constructor, which is why
 * the periodic request in the companion only has to name the class.
 */
class DynamicNotificationUtil(context: Context, params: WorkerParameters) :
    Worker(context, params) {


    /**
     * The channel id must match the id passed to NotificationCompat.Builder in showNotification.
     * Re-creating an existing channel id does not reset it, so calling this before every post does
     * no harm; any exception is swallowed.
     */
    fun createNotificationChannel(context: Context) {
        try {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel("Channel_Dynamic_Island", "Dynamic Island", importance)
            channel.enableLights(true)
            channel.enableVibration(true)
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * From API 33 posting needs the POST_NOTIFICATIONS runtime grant. On older versions the method
     * returns true without checking.
     */
    fun hasNotificationPermission(): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            val permissionCheck = ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            )
            return permissionCheck == PackageManager.PERMISSION_GRANTED
        }
        return true
    }

    /**
     * Builds and posts the notification, swallowing every exception. On API 31+ it picks content
     * views by manufacturer; on older versions it sets the small, big and heads-up views together.
     */
    fun showNotification(context: Context) {
        try {
            createNotificationChannel(context)
            // The manufacturer is compared by exact, case-sensitive string equality both here and
            // in the when below.
            val manufacturer = android.os.Build.MANUFACTURER.trim().toString()
            val notificationView =
                RemoteViews(context.packageName, R.layout.dynamic_notification_big_view)
            val smallnotificationView =
                RemoteViews(context.packageName, R.layout.dynamic_notification_small_view)
            // On API 31+ a device reporting "samsung" gets its own heads-up layout; all other
            // devices get the default heads-up layout.
            val headsupnotificationView =
                if (manufacturer == "samsung" && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    RemoteViews(context.packageName, R.layout.dynamic_notification_custom_samsung_heads_up)
                } else {
                    RemoteViews(context.packageName, R.layout.dynamic_notification_heads_up_view)
                }
            val builder = NotificationCompat.Builder(context, "Channel_Dynamic_Island")
            // Build.VERSION_CODES.S is API 31. This branch also uses PRIORITY_MAX and auto-cancel,
            // which the older branch does not set.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val customContentView =
                    RemoteViews(context.packageName, R.layout.dynamic_notification_big_view)
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.logo_notification)
                    .setContentIntent(
                        PendingIntent.getActivity(
                            context,
                            0,
                            Intent(context, MainActivity::class.java),
                            PendingIntent.FLAG_IMMUTABLE
                        )
                    ).setAutoCancel(true)
                    .setStyle(NotificationCompat.BigTextStyle())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                when (manufacturer) {
                    "Xiaomi" -> {
                        // RemoteViews.setViewPadding takes pixel values, unlike the text sizes
                        // below, which are given in dip.
                        headsupnotificationView.setViewPadding(
                            R.id.r1,
                            0,
                            0,
                            0,
                            0
                        )
                        headsupnotificationView.setTextViewTextSize(R.id.t1, TypedValue.COMPLEX_UNIT_DIP, 16f)
                        headsupnotificationView.setTextViewTextSize(R.id.t2, TypedValue.COMPLEX_UNIT_DIP, 14f)
                        headsupnotificationView.setTextViewTextSize(R.id.b1, TypedValue.COMPLEX_UNIT_DIP, 10f)
                        headsupnotificationView.setViewPadding(
                            R.id.b1,
                            40,
                            15,
                            40,
                            15
                        )
                        // In this branch the heads-up layout becomes the collapsed view, and no
                        // separate heads-up view is set.
                        builder.setCustomContentView(headsupnotificationView)
                            .setCustomBigContentView(customContentView)
                    }

                    else -> {
                        // For any other manufacturer, the small layout is collapsed content and
                        // the heads-up layout is set as its own view.
                        builder.setCustomContentView(smallnotificationView)
                        builder.setCustomBigContentView(customContentView)
                            .setCustomHeadsUpContentView(headsupnotificationView)
                    }
                }
            } else {
                // Android versions 11 and below
                headsupnotificationView.setViewPadding(
                    R.id.r1,
                    40,
                    0,
                    40,
                    0
                )
                // The padding and text-size tweaks change only the local RemoteViews, so they must
                // run before the builder receives these views.
                headsupnotificationView.setViewPadding(
                    R.id.linearlayout,
                    20,
                    0,
                    0,
                    0
                )

                notificationView.setTextViewTextSize(R.id.t3, TypedValue.COMPLEX_UNIT_DIP, 12f)
                notificationView.setTextViewTextSize(R.id.t4, TypedValue.COMPLEX_UNIT_DIP, 12f)
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.logo_notification)
                    .setCustomContentView(smallnotificationView)
                    .setCustomBigContentView(notificationView)
                    .setCustomHeadsUpContentView(headsupnotificationView).setStyle(
                        NotificationCompat.BigTextStyle()
                    ).setContentIntent(
                        PendingIntent.getActivity(
                            context,
                            0,
                            Intent(context, MainActivity::class.java),
                            PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                    .setPriority(NotificationCompat.PRIORITY_HIGH)

            }

            // The same id 1012 is used to cancel and to notify, so at most one of these
            // notifications is shown at a time.
            val notificationManager = NotificationManagerCompat.from(context)
            try {
                // Cancelling first makes the post below a new notification rather than an in-place
                // update of one still showing.
                notificationManager.cancel(1012)
            } catch (e: Exception) {
            }
            try {
                // Without the if braces, only notify depends on the permission check; the
                // analytics call after it runs either way.
                if (hasNotificationPermission())
                    notificationManager.notify(1012, builder.build())
                MyAppIsland.analytics.logEvent(
                    context,
                    "Notification",
                    "Push_NotActivatedYet"
                )
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns failure only when the permission is missing. Otherwise it returns success even if
     * showNotification failed, since all of its exceptions are swallowed.
     */
    override fun doWork(): Result {
        try {
            if (!hasNotificationPermission()) {
                return Result.failure()
            }
            showNotification(applicationContext)
        } catch (e: Exception) {
        }
        return Result.success()
    }


    companion object {
        @JvmField
        val REPEAT_INTERVAL: Duration = Duration.ofHours(12)

        /**
         * Cancels the work by the same unique name that scheduleNotificationWork enqueues under.
         * Setting the flag afterwards makes later scheduleNotificationWork calls skip enqueueing.
         */
        fun cancelNotificationWork(context: Context?) {
            if (context != null) {
                try {
                    val workManager = WorkManager.getInstance(context)
                    if (workManager != null) {
                        workManager.cancelUniqueWork("Enable_Dynamic_Island_Notification_Work")
                    }
                } catch (e: Exception) {
                }
            }
            try {
                NotchPreferences.setZenteNixWasEnabled(context, true)
            } catch (e: Exception) {
            }
        }


        /**
         * Scheduling runs only while the flag set by cancelNotificationWork is false. Any
         * exception, for example from preferences or WorkManager, is ignored.
         */
        fun scheduleNotificationWork(context: Context) {
            try {
                if (!NotchPreferences.wasZenteNixEnabled(context)) {
                    val trialStartDate = NotchPreferences.getTrialStartDate(context)
                    val currentTime = System.currentTimeMillis()

                    // Calculate time since the trial started
                    val elapsedTime = currentTime - trialStartDate
                    // Example: if the trial started 30 hours ago, 30h % 12h = 6h, so the first run
                    // is 6 hours away. If elapsed time is an exact multiple of 12h, the delay is a
                    // full 12h, never zero.
                    val repeatIntervalMillis = TimeUnit.HOURS.toMillis(12) // 12 hours in milliseconds

                    // Calculate the next interval aligned with trialStartDate
                    val nextIntervalMillis = repeatIntervalMillis - (elapsedTime % repeatIntervalMillis)

                    // Enforce a minimum initial delay of 10 minutes
                    val adjustedNextIntervalMillis = if (nextIntervalMillis < TimeUnit.MINUTES.toMillis(10)) {
                        // Example: 11h55m elapsed leaves 5 minutes to the next boundary, which is
                        // raised to 10 minutes.
                        TimeUnit.MINUTES.toMillis(10)
                    } else {
                        nextIntervalMillis
                    }

                    // The period is 720 minutes, matching repeatIntervalMillis, so runs after the
                    // first stay on the trial-aligned 12-hour grid.
                    val workRequest = PeriodicWorkRequestBuilder<DynamicNotificationUtil>(
                        TimeUnit.HOURS.toMinutes(12), TimeUnit.MINUTES // Set interval to 12 hours
                    ).setInitialDelay(adjustedNextIntervalMillis, TimeUnit.MILLISECONDS)
                        .build()

                    // With REPLACE, each call cancels any existing request under this name and
                    // starts a new one with a freshly computed initial delay.
                    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                        "Enable_Dynamic_Island_Notification_Work",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        workRequest
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

}
