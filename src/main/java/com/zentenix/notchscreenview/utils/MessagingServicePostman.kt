/*
 * Turns incoming Firebase data messages into a single high-importance notification that opens a
 * screen chosen by name. onMessageReceived reads title, description, image and screen_name from
 * the data map, fills defaults for the first two, and passes them to showNotification.
 * showNotification builds a PendingIntent through resolveActivityClass when AppOpenAdManager
 * tracks a current activity, or through resolveIntent with a back stack when it does not. It then
 * builds the notification and adds a downloaded picture when an image URL is given. Each
 * notification is posted under id 509 on dynamic_island_channel, so a new one replaces the
 * previous.
 */
package com.zentenix.notchscreenview.utils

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
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.AppOpenAdManager
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import common.ThemeRegistry
import java.net.URL

class MessagingServicePostman : FirebaseMessagingService() {

    /**
     * Maps a screen name string to its concrete Activity class.
     */
    fun resolveActivityClass(activityName: String?): Class<*> {
        // Matching ignores case, and a null or unrecognized name opens SplashActivity. For
        // premium, a user already marked premium goes to MainActivity, and a failing premium check
        // falls back to PremiumActivity.
        return when (activityName?.lowercase()) {
            "home" -> MainActivity::class.java
            "premium" ->
                try {
                    // if already premium, let go home
                    if(NotchPreferences.isPremium(this)) MainActivity::class.java
                    else PremiumActivity::class.java
                }catch(e:Exception){
                    PremiumActivity::class.java
                }
            else -> SplashActivity::class.java
        }
    }

    /**
     * Maps a screen name string to the Intent to launch.
     */
    fun resolveIntent(context: Context?, activityName: String?): Intent {
        // Uses the same mapping as resolveActivityClass but returns a ready Intent, and
        // PremiumActivity intents carry comesfrom_new=true. The premium branches build the Intent
        // from this service instead of from the context argument.
        return when (activityName?.lowercase()) {
            "home" -> Intent(context, MainActivity::class.java)
            "premium" ->
                try {
                    // if already premium, let go home
                    if(NotchPreferences.isPremium(this)) Intent(this, MainActivity::class.java)
                    else Intent(this, PremiumActivity::class.java)
                        .putExtra("comesfrom_new", true)
                }catch(e:Exception){
                    Intent(this, PremiumActivity::class.java)
                        .putExtra("comesfrom_new", true)
                }
            else -> {
                // Fallback to default screen
                Intent(context, SplashActivity::class.java)
            }
        }
    }

    fun showNotification(
        title: String,
        message: String,
        image: String?,
        screenName: String?
    ) {

        val stackBuilder =

            TaskStackBuilder.create(this@MessagingServicePostman)
        val resultPendingIntent = try {
            // A tracked current activity means the app has a live task, so the notification
            // reopens the target directly instead of building a back stack.
            if (AppOpenAdManager.currentActivity != null) {
                // Both branches of this choice give a class whose name matches
                // resolveActivityClass(screenName), so the target is that screen. No comesfrom_new
                // extra is added on this path.
                val intent = Intent(
                    MyAppIsland.appHelper.instance?.applicationContext,
                    if (AppOpenAdManager.currentActivity?.javaClass?.name != resolveActivityClass(
                            screenName
                        ).name
                    ) resolveActivityClass(screenName)
                    else AppOpenAdManager.currentActivity?.javaClass
                )
                // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target to the front
                // and delivers the intent to it, instead of creating another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // Request code 509 with FLAG_UPDATE_CURRENT keeps one PendingIntent slot, whose
                // intent is replaced by each new notification.
                PendingIntent.getActivity(
                    MyAppIsland.appHelper.instance,
                    509,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                // With no activity tracked, the stack holds MainActivity's declared parents, then
                // MainActivity, then the target screen, so Back from the target lands in
                // MainActivity.
                stackBuilder.addParentStack(MainActivity::class.java)
                stackBuilder.addNextIntent(
                    Intent(
                        MyAppIsland.appHelper.instance,
                        MainActivity::class.java
                    )
                )
                val intent2 =
                    resolveIntent(MyAppIsland.appHelper.instance?.applicationContext, screenName)
                stackBuilder.addNextIntent(intent2)
                stackBuilder.getPendingIntent(
                    509,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        } catch (e: Exception) {
            val intent =
                resolveIntent(MyAppIsland.appHelper.instance?.applicationContext, screenName).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }


            // This is the fallback when building the PendingIntent throws: a single mutable
            // PendingIntent for the resolved screen, with only CLEAR_TOP set.
            PendingIntent.getActivity(
                this@MessagingServicePostman,
                509,
                intent,
                PendingIntent.FLAG_MUTABLE
            )
        }

        try {

            var builderspecials = NotificationCompat.Builder(
                applicationContext,
                "dynamic_island_channel"
            ).apply {
                setSmallIcon(R.drawable.phonenotification)
                setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                setAutoCancel(true)
                setContentTitle(title)
                setContentText(message)
                setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
                setOnlyAlertOnce(true)
                setContentIntent(resultPendingIntent)
            }
            // With an image URL, the builder is replaced by one that also sets the picture as the
            // large icon and the big picture. bigLargeIcon(null) hides the large icon while the
            // notification is expanded.
            if (image != null) {
                var target = Glide.with(this@MessagingServicePostman)
                    .asBitmap()
                    .load(image)
                    .submit()

                var bitmap: Bitmap? = null
                try {
                    // The bitmap is read straight from the URL on the calling thread. On any
                    // failure it stays null, and the notification is still posted without a
                    // picture.
                    bitmap =
                        URL(image).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                builderspecials = NotificationCompat.Builder(
                    applicationContext,
                    "dynamic_island_channel"
                )
                    .setSmallIcon(R.drawable.phonenotification)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setLargeIcon(bitmap)
                    .setStyle(
                        NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                            .bigLargeIcon(null as Bitmap?)
                    )
                    .setVibrate(
                        longArrayOf(1000, 1000, 1000, 1000, 1000)
                    )
                    .setOnlyAlertOnce(true)
                    .setContentIntent(resultPendingIntent)
                    .setFullScreenIntent(
                        null,
                        true
                    )
                // The Glide request is cleared once the builder is set up, which releases it.
                target?.let {
                    Glide.with(this@MessagingServicePostman)
                        .clear(it)
                }
            }

            // The channel is created before every notify. Creating a channel with an existing id
            // keeps the user's settings for it, and IMPORTANCE_HIGH lets a new channel show
            // heads-up alerts.
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            val channel = NotificationChannel(
                "dynamic_island_channel",
                "zentenix",
                NotificationManager.IMPORTANCE_HIGH
            )
            // Create the notification channel
            notificationManager?.createNotificationChannel(channel)

            // The fixed id 509 means only one of these notifications shows at a time, and each new
            // message replaces the last.
            notificationManager?.notify(509, builderspecials.build())

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the data map is read, and title and description get fallback text when absent.
     * Exceptions from showNotification are swallowed.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            showNotification(
                remoteMessage.data["title"] ?: ThemeRegistry.defaultTitle().toString(),
                remoteMessage.data["description"] ?: "Experience dynamic notch for better look.",
                remoteMessage.data["image"],
                screenName = remoteMessage.data["screen_name"]

            )
        } catch (e: Exception) {

        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
