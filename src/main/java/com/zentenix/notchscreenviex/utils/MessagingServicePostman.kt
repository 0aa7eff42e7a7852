/*
 * Turns Firebase Cloud Messaging data messages into one high-importance notification that opens an
 * app screen chosen by the message. onMessageReceived reads title, description, image and
 * screen_name from the data payload and hands them to showNotification, which builds the tap
 * PendingIntent and then the notification. Screen names map to activities through
 * getIntentForScreen and getActivityClassForScreen, which route the same way. home opens
 * MainActivity; premium opens MainActivity when any feature is enabled and PremiumActivity
 * otherwise; anything else opens SplashActivity. Errors at each stage are caught, so a bad message
 * ends in a fallback intent or no notification instead of a crash.
 */
package com.zentenix.notchscreenviex.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.MainActivity
import com.zentenix.notchscreenviex.activity.PremiumActivity
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.helpers.AppOpenManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.recorder.CallKeywordMatcher
import com.zentenix.notchscreenview.utils.AppSettings
import java.net.URL

class MessagingServicePostman : FirebaseMessagingService() {

    /**
     * Names are matched case-insensitively, and null falls into the SplashActivity branch. The
     * premium branch builds its intent from this service rather than from the passed context and
     * adds comesfrom_new=true; if the feature check throws, it still routes to PremiumActivity.
     */
    fun getIntentForScreen(context: Context?, activityName: String?): Intent {

        return when (activityName?.lowercase()) {
            "home" -> Intent(context, MainActivity::class.java)
            "premium" -> {
                try {
                    if (AppSettings.isAnyFeatureEnabled(this)) {
                        Intent(this, MainActivity::class.java)
                    } else {
                        Intent(this, PremiumActivity::class.java).putExtra("comesfrom_new", true)
                    }
                } catch (e: Exception) {
                    Intent(this, PremiumActivity::class.java).putExtra("comesfrom_new", true)
                }
            }

            else -> Intent(context, SplashActivity::class.java)
        }
    }

    /**
     * Same routing as getIntentForScreen, but it returns only the class, which is used to compare
     * against the foreground activity; no extra is attached here.
     */
    fun getActivityClassForScreen(activityName: String?): Class<*> {
        return when (activityName?.lowercase()) {
            "home" -> MainActivity::class.java
            "premium" -> {
                try {
                    if (AppSettings.isAnyFeatureEnabled(this)) {
                        MainActivity::class.java
                    } else {
                        PremiumActivity::class.java
                    }
                } catch (e: Exception) {
                    PremiumActivity::class.java
                }

            }

            else -> SplashActivity::class.java
        }
    }


    fun showNotification(
        title: String,
        message: String,
        image: String?,
        screenName: String?
    ) {
        // Fixed ID and request code: each new notification replaces the previous one, and
        // FLAG_UPDATE_CURRENT overwrites the earlier PendingIntent's extras.
        val notificationId = 509
        val stackBuilder = TaskStackBuilder.create(this)
        // Reuse the foreground activity when the app is open, otherwise start from MainActivity
        val pendingIntent: PendingIntent? = try {
            AppOpenManager.currentActivity?.let {
                val intent =
                    if (it.javaClass.name != getActivityClassForScreen(screenName).name) {
                        Intent(
                            MyAppIsland.appInstance?.applicationContext,
                            getActivityClassForScreen(screenName)
                        )
                    } else
                        Intent(
                            MyAppIsland.appInstance?.applicationContext,
                            AppOpenManager.currentActivity?.javaClass
                        )
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                PendingIntent.getActivity(
                    MyAppIsland.appInstance,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

            } ?: stackBuilder.apply {
                // With no foreground activity, the back stack becomes MainActivity followed by the
                // requested screen, so pressing back from that screen lands on MainActivity.
                addParentStack(MainActivity::class.java)
                addNextIntent(Intent(MyAppIsland.appInstance, MainActivity::class.java))
                addNextIntent(getIntentForScreen(MyAppIsland.appInstance?.applicationContext, screenName))
            }
                .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        } catch (e: Exception) {
            // Fallback when building either intent throws: a direct activity intent to the routed
            // screen with CLEAR_TOP only.
            PendingIntent
                .getActivity(
                    this,
                    notificationId,
                    getIntentForScreen(MyAppIsland.appInstance?.applicationContext, screenName)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                    PendingIntent.FLAG_MUTABLE
                )

        }

        try {
            // Base notification without an image; it is replaced wholesale below when an image URL
            // is present.
            var builder = NotificationCompat.Builder(applicationContext, "dynamic_island_channel")
                .setSmallIcon(R.drawable.phonenotification)
                .setColor(R.drawable.phonenotification)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)

            var futureTarget: FutureTarget<Bitmap>? = null
            if (image != null) {
                // Starts a Glide bitmap load; the bitmap actually shown is decoded below straight
                // from the URL stream on the calling thread.
                futureTarget = Glide.with(this)
                    .asBitmap().load(image).submit()
                val newImage: Bitmap? = try {
                    URL(image).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // Rebuilt rather than extended, so every base setting is repeated here;
                // bigLargeIcon(null) hides the large icon while the big picture is expanded.
                builder = NotificationCompat.Builder(applicationContext, "dynamic_island_channel")
                    .setSmallIcon(R.drawable.phonenotification)
                    .setColor(R.drawable.phonenotification)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setLargeIcon(newImage)
                    .setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(newImage)
                            .bigLargeIcon(null as Bitmap?)
                    )
                    .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .setFullScreenIntent(null, true)
                // Cancels the Glide request and releases its resources once the builder is
                // complete.
                Glide.with(this).clear(futureTarget)
            }
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
            val notificationChannel =
                NotificationChannel("dynamic_island_channel", "zentenix", NotificationManager.IMPORTANCE_HIGH)
            // Creating the channel before each post ensures it exists; its ID must match the one
            // given to the builders, and creating an existing channel again keeps the user's
            // importance setting.
            notificationManager?.createNotificationChannel(notificationChannel)
            notificationManager?.notify(notificationId, builder.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {

            // Only data-payload keys are read. A missing title falls back to the app name and a
            // missing description to a fixed line, while a missing image or screen_name stays
            // null.
            val title = remoteMessage.data["title"] ?: CallKeywordMatcher.getAppName().toString()
            val description =
                remoteMessage.data["description"] ?: "Experience dynamic notch for better look."
            val image = remoteMessage.data["image"]

            val screenName = remoteMessage.data["screen_name"]

            showNotification(
                title,
                description,
                image,
                screenName
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Only defers to the base class; the token is not stored or sent anywhere here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
