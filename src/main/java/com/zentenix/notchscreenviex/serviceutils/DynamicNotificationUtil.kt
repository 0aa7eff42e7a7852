/*
 * Schedules and posts a recurring notification built from custom layouts. scheduleWork enqueues
 * this Worker as a unique periodic job every 12 hours, timed from a trial start date stored in
 * NotchPreferences, but only while wasZenteNixEnabled returns false. cancelWork removes the job
 * and sets the enable flag through AppSettings. On each run, doWork checks the notification
 * permission. showNotification then creates the channel, picks RemoteViews layouts by Android
 * version and manufacturer, and reposts under one fixed id. Most errors are caught and dropped at
 * each level.
 */
package com.zentenix.notchscreenviex.serviceutils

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
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.MainActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * WorkManager creates this Worker from its class for each periodic run and calls doWork on a
 * background thread.
 */
class DynamicNotificationUtil (context: Context, params: WorkerParameters): Worker(context, params) {
    /**
     * A fixed id is used by both cancel and notify, so this code shows at most one of these
     * notifications at a time.
     */
    private val NOTIFICATION_ID = 1012
    companion object {
        /**
         * The builder in showNotification posts to this same id, so the channel must exist before
         * notify is called.
         */
        private const val CHANNEL_ID = "Channel_Dynamic_Island"
        /**
         * Registers a high-importance channel with lights and vibration, and showNotification
         * calls it before every post. Registering an existing channel id again does not create a
         * second channel. A null NotificationManager is skipped by the safe call, and any other
         * failure is ignored.
         */
        fun createChannel(context: Context) {
            try {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    "Dynamic Island",
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.enableLights(true)
                channel.enableVibration(true)
                val notificationManager = context.getSystemService(NotificationManager::class.java)
                notificationManager?.createNotificationChannel(channel)
            } catch (e: Exception){
            }
        }

        /**
         * This is the unique work name that both scheduleWork and cancelWork use, so they act on
         * the same job.
         */
        private const val WORK_TAG = "Enable_Dynamic_Island_Notification_Work"
        private val REPEAT_INTERVAL = Duration.ofHours(12)
        fun scheduleWork(context: Context) {
            try {
                // When the flag is already true, nothing is enqueued and any existing job is left
                // as it is.
                val trialCompleted = NotchPreferences.wasZenteNixEnabled(context)
                if (!trialCompleted) {
                    val trialStartDate = NotchPreferences.getTrialStartDate(context)
                    val currentDate = System.currentTimeMillis()

                    val daysSinceTrialStart = currentDate - trialStartDate
                    // The first run is aligned to the next 12-hour boundary (43,200,000 ms)
                    // counted from the trial start, but never comes sooner than 10 minutes
                    // (600,000 ms). For example, 43,000,000 ms elapsed leaves 200,000 ms, which is
                    // raised to 600,000. With 10,000,000 ms elapsed, the delay is 33,200,000 ms.
                    val initialDelay = (43200000 - (daysSinceTrialStart % 43200000)).coerceAtLeast(10 * 60 * 1000)


                    val repeatInterval = TimeUnit.HOURS.toMinutes(12)
                    val workRequest = PeriodicWorkRequestBuilder<DynamicNotificationUtil>(
                        repeatInterval,
                        TimeUnit.MINUTES
                    )
                        .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)  // Delay based on remaining time
                        .build()
                    // REPLACE cancels any pending job under WORK_TAG and enqueues this one, so
                    // each call restarts the countdown from the new initial delay.
                    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                        WORK_TAG,
                        ExistingPeriodicWorkPolicy.REPLACE,
                        workRequest
                    )
                }
            } catch (e: Exception) {
            }
        }
        /**
         * Cancellation happens only when a context is given. The second try sets the AppSettings
         * flag whether or not the context is null or cancellation threw.
         */
        fun cancelWork(context: Context?) {
            try {
                if (context != null){
                    WorkManager.getInstance(context)?.cancelUniqueWork(WORK_TAG)
                }
            } catch (e: Exception) {
            }
            try {
                AppSettings.setZenteNixWasEnabled(context, true)
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Returns failure without posting when the permission is missing. Otherwise it posts and
     * returns success, and any thrown exception also yields success.
     */
    override fun doWork(): Result {
        return try {
            if (!hasNotificationPermission()){
                return Result.failure()
            }
            showNotification(applicationContext)
            Result.success()
        } catch (e: Exception) {
            Result.success()
        }
    }




    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older versions need
     * no grant to post, so true is returned.
     */
    fun hasNotificationPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else true
    }


    fun showNotification(context: Context) {
        try {
            createChannel(context)
            val manufacturer = Build.MANUFACTURER
            // The result is compared to "samsung" here and to "Xiaomi" further down; the two
            // literals differ in case, so both can match only if trim leaves case mixed.
            val manufacturerLowercase = manufacturer.trim().toString()
            val bigContentView = RemoteViews(context.packageName, R.layout.dynamic_notification_big_view)
            val collapsedView = RemoteViews(context.packageName, R.layout.dynamic_notification_small_view)
            // Samsung devices on API 31+ get their own heads-up layout, and every other case uses
            // the default heads-up layout.
            var headsUpView =
                if (manufacturerLowercase == "samsung" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    RemoteViews(context.packageName, R.layout.dynamic_notification_custom_samsung_heads_up)
                } else {
                    RemoteViews(context.packageName, R.layout.dynamic_notification_heads_up_view)
                }
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31+ a separate big view is inflated and used unchanged. bigContentView is
                // resized and attached only in the pre-31 branch.
                val bigContentViewNew = RemoteViews(context.packageName, R.layout.dynamic_notification_big_view)

                builder.apply {
                    priority = NotificationCompat.PRIORITY_HIGH
                    setSmallIcon(R.drawable.logo_notification)
                    // FLAG_IMMUTABLE is required for PendingIntents when targeting API 31+. A tap
                    // opens MainActivity, and setAutoCancel then removes the notification.
                    setContentIntent(PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE))
                    setAutoCancel(true)
                    setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                    // In this branch the heads-up layout, after its padding and text-size changes,
                    // serves as the collapsed view, and no separate heads-up view is set.
                    // setViewPadding takes pixels, while the text sizes are in dip.
                    if (manufacturerLowercase == "Xiaomi") {
                        headsUpView.setViewPadding(R.id.r1, 0, 0, 0, 0)
                        headsUpView.setTextViewTextSize(R.id.t1, TypedValue.COMPLEX_UNIT_DIP, 16f)
                        headsUpView.setTextViewTextSize(R.id.t2, TypedValue.COMPLEX_UNIT_DIP, 14f) // Text 2
                        headsUpView.setTextViewTextSize(R.id.b1, TypedValue.COMPLEX_UNIT_DIP, 10f) // Button 1

                        headsUpView.setViewPadding(R.id.b1, 40, 15, 40, 15) // Left, Top, Right, Bottom padding for the button

                        // Apply changes to the builder
                        this.setCustomContentView(headsUpView)
                            .setCustomBigContentView(bigContentViewNew)
                    } else {
                        // For other manufacturers, use the standard view setup
                        setCustomContentView(collapsedView)
                            .setCustomBigContentView(bigContentViewNew)
                            .setCustomHeadsUpContentView(headsUpView)
                    }
                }


            } else {
                // Below API 31 the heads-up and big views get pixel paddings and 12 dip text. No
                // auto-cancel is set here, so the notification stays after a tap.
                headsUpView.apply {
                    setViewPadding(R.id.r1, 40, 0, 40, 0)
                    setViewPadding(R.id.linearlayout, 20, 0, 0, 0)
                }
                bigContentView.apply {
                    setTextViewTextSize(R.id.t3, TypedValue.COMPLEX_UNIT_DIP, 12f)
                    setTextViewTextSize(R.id.t4, TypedValue.COMPLEX_UNIT_DIP, 12f)
                }
                builder.apply {
                    priority = NotificationCompat.PRIORITY_HIGH
                    setSmallIcon(R.drawable.logo_notification)
                    setCustomContentView(collapsedView)
                    setCustomBigContentView(bigContentView)
                    setCustomHeadsUpContentView(headsUpView)
                    setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    setContentIntent(PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE))
                    setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                }
            }
            val notificationManager = NotificationManagerCompat.from(context)

            try {
                // Removing the earlier posting under the same id means each run posts a new
                // notification instead of updating the one already shown.
                notificationManager.cancel(NOTIFICATION_ID)
            } catch (e: Exception) {
            }
            try {
                // Permission is checked again on API 33+, because notify can be refused without
                // it. Below 33, notify is called directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (hasNotificationPermission()) {
                        notificationManager.notify(NOTIFICATION_ID, builder.build())
                    }
                } else {
                    notificationManager.notify(NOTIFICATION_ID, builder.build())
                }
                // The event is logged whenever no exception occurs, including when the permission
                // check skipped posting.
                MyAppIsland.logEvent(context, "Notification", "Push_NotActivatedYet")
            } catch (e: Exception) {
            }
        }catch (e: Exception){
        }
    }

}
