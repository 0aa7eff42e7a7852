/*
 * Opens the app behind a tapped notch notification and then records the tap. After an analytics
 * event, expiry notifications go to IslandPrefs.handlePremiumOnly. Other notifications fire their
 * content intent on Dispatchers.IO. On API 34 and up, an option is added that allows background
 * activity starts. If the intent is cancelled, the code falls back to the creator package's launch
 * intent, started through the accessibility service. A separate main-thread job then saves the
 * notification to FlagStore and refreshes the notch when the digital view is visible.
 */
package app.notch2

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.view.View
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun notificationPressCoroutine(
    displayContext: Context,
    data: NotificationData
) {
    // Every failure except cancellation is swallowed so a tap never crashes the caller.
    try {
        MyAppIsland.trackEvent(displayContext, "Notch", "NotificationPress")

        // Expiry notifications send no intent and are never saved to FlagStore.
        if (data.isExpiryNotif) {
            IslandPrefs.handlePremiumOnly(data.showOnlyPremiumButton)
        } else {
            withContext(Dispatchers.IO){
                // The run label means return@run leaves only the sending block. The main-thread
                // launch below still runs.
                run {
                    try {
                        val statusBarNotification =
                            data.statusBarNotification ?: return@run
                        val notification = statusBarNotification.notification

                        // Below API 34 the intent is sent without options. A cancelled intent is
                        // only logged, with no fallback.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            try {
                                notification?.contentIntent?.send()
                            } catch (e: PendingIntent.CanceledException) {
                                e.printStackTrace()
                            }
                            return@run
                        }

                        val contentIntent =
                            notification?.contentIntent ?: return@run

                        try {
                            val options = ActivityOptions.makeBasic()
                            // On API 34 and up, the sender must opt in before the PendingIntent
                            // may start an activity while this app is in the background.
                            options.setPendingIntentBackgroundActivityStartMode(
                                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                            )
                            contentIntent.send(options.toBundle())
                        } catch (e: PendingIntent.CanceledException) {
                            // Fall back to launching the creator app directly
                            val accService = MyAccesibilityService.HourlyWorkCoroutine.getInstance()
                            if (accService != null) {
                                try {

                                    val pkg = contentIntent.creatorPackage
                                    if (pkg != null) {
                                        val launchIntent = accService.packageManager
                                            .getLaunchIntentForPackage(pkg)
                                        if (launchIntent != null) {
                                            accService.startActivity(launchIntent)
                                        }
                                    }
                                } catch (e: Exception) {
                                    // ignore
                                }
                            }
                        }
                    }catch (e: Exception){
                        // ignore
                    }
                }
                // This new scope is not tied to the caller. It is not awaited and keeps running if
                // the calling coroutine is cancelled, so the function may return before the save
                // happens.
                CoroutineScope(Dispatchers.Main)
                    .launch {
                        val statusBarNotification = data.statusBarNotification
                        if (statusBarNotification != null) {
                            FlagStore.saveNotification(data, statusBarNotification)
                        }
                        // The notch refresh happens only while the digital view is VISIBLE.
                        if (NotchLayoutHolder.digitalVisibility == View.VISIBLE) {
                            CallSessionManager.refreshNotch()
                        }
                    }
            }
        }

    } catch (e: CancellationException) {
        // Rethrowing keeps cancellation of the caller's scope working.
        throw e
    } catch (e: Exception) {
        // ignore outer exception
    }
}
