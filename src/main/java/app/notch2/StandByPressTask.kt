/*
 * Handles a standby button press: it reads the stored standby mode off the main thread, then logs
 * the press and shows either the digital or the analog standby face with its matching weather
 * update.
 */
package app.notch2

import com.zentenix.notchscreenviex.utils.NotchPreferences
import android.content.Context
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun standByPressTask(context: Context, scope: CoroutineScope) {
    // Only the preference read moves to IO; the view work after it runs on the caller's
    // dispatcher.
    val state = withContext(Dispatchers.IO) { NotchPreferences.getStandByModeNumber(context) }
    // Only mode 0 picks digital; any other value, such as 1, picks analog.
    if (state == 0) {
        MyAppIsland.Companion.logEvent(context, "Notch_quick", "StandByDigitalButtonPress")
        showLayoutTask(context)
        StandByClockController.updateDigitalWeather(scope, context)
    } else {
        MyAppIsland.Companion.logEvent(context, "Notch_quick", "StandByAnalogButtonPress")
        showOtherLayoutTask(context)
        StandByClockController.updateAnalogWeather(scope, context)
    }
}
