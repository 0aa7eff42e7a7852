/*
 * Reads the notification title size preference, passes it through NotchSizes.scaleLarge and then
 * NotchManager.scaleIntForFold, and returns the resulting Int.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun ContextFlagJob(context: Context): Int =
    NotchManager.scaleIntForFold(
        NotchSizes.scaleLarge(
            NotchPreferences.getNotificationTitleSize(context)
        )
    )
