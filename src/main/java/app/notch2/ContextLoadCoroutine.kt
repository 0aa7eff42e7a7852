/*
 * Reads the stored notification subtext size, applies NotchSizes.scaleMedium, then
 * NotchManager.scaleIntForFold, and returns that result.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun contextLoadCoroutine(context: Context) =
    NotchManager.scaleIntForFold(NotchSizes.scaleMedium(NotchPreferences.getNotificationSubTextSize(context)))
