/*
 * Redraws the standby digital clock from the weather model and context.
 */
package app.notch2

import android.content.Context
import app.livescore.cric.WeatherViewModel

internal suspend fun runActionTask(weather: WeatherViewModel, context: Context) {
    StandByClockController.refreshDigitalClock(weather, context)
}
