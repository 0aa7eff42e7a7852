/*
 * Redraws the standby analog clock from the weather model and context.
 */
package app.notch2

import android.content.Context
import app.livescore.cric.WeatherViewModel

internal suspend fun checkServiceTask(weather: WeatherViewModel, context: Context) {
    StandByClockController.refreshAnalogClock(weather, context)
}
