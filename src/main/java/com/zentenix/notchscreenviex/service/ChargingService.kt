/*
 * Keeps a process-wide battery level string and reacts to power broadcasts for the notch screens.
 * On creation the service reads the current sticky battery broadcast, falling back to the stored
 * last level (default 50). It then registers the nested receiver for connect, disconnect and
 * battery-change actions, and onDestroy unregisters it. The receiver acts only while the settings
 * report the service enabled: plug-in opens the chosen theme screen, unplug notifies the display
 * screens, and a valid level change is saved and forwarded to four activities.
 */
package com.zentenix.notchscreenviex.service

import app.notch2.BatteryNotchController
import app.recorder.IslandSettings
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import com.zentenix.notchscreenviex.Models.BatteryInfo
import com.zentenix.notchscreenviex.activity.AnimatorActivity
import com.zentenix.notchscreenviex.activity.WaveThemeCreateActivity
import com.zentenix.notchscreenviex.showAct.ShowCustomAnimActivity
import com.zentenix.notchscreenviex.showAct.ShowWaveThemeActivity

class ChargingService : Service() {
    private var preferences: IslandSettings? = null
    /**
     * Kept so onDestroy can unregister the same instance; the null check in onCreate prevents a
     * second registration.
     */
    private var powerReceiver: BroadcastReceiver? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        preferences = IslandSettings(this.applicationContext)
        var percent = 50
        try {
            // With a null receiver this only returns the last sticky battery broadcast, or null if
            // there is none, without subscribing.
            val batteryIntent = applicationContext.registerReceiver(
                null, IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED
                )
            )
            percent =
                if (batteryIntent != null) batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) else -1
            // Only 0..100 is accepted. For example, -1 (missing extra or no intent) is replaced by
            // the saved last level, or 50 if none was saved.
            if (percent >= 0 && percent < 101) {
                batteryLevel = percent.toString()
                preferences?.putInt("last_battery_level", percent)
            } else {
                percent = preferences?.getInt("last_battery_level", 50) ?: 50
                batteryLevel = percent.toString()
            }
        } catch (e: Exception) {
            percent = preferences?.getInt("last_battery_level", 50) ?: 50
            batteryLevel = percent.toString()
        }
        try {
            if (powerReceiver == null) {
                powerReceiver = PowerConnectionReceiver()
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_POWER_CONNECTED)
                filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
                filter.addAction(Intent.ACTION_BATTERY_CHANGED)
                // The three-argument overload with an export flag is used from API 33 (Tiramisu),
                // where those flags exist; older versions take the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(powerReceiver, filter, RECEIVER_EXPORTED)
                } else {
                    registerReceiver(powerReceiver, filter)
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        try {
            val receiver = powerReceiver
            if (receiver != null) {
                unregisterReceiver(receiver)
                powerReceiver = null
            }
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed, so onCreate
        // registers the receiver again.
        return START_STICKY
    }

    class PowerConnectionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                if (action == null) {
                    return
                }
                val preferences = IslandSettings(context)
                // While the service setting is off, every action is ignored, so the plugged flag
                // and the stored level go stale.
                if (!preferences.isService()) {
                    return
                }
                when (action) {
                    Intent.ACTION_POWER_DISCONNECTED -> {
                        BatteryNotchController.plugged = false
                        ShowWaveThemeActivity.onPowerDisconnected()
                        ShowCustomAnimActivity.onPowerDisconnected()
                    }

                    Intent.ACTION_POWER_CONNECTED -> {
                        BatteryNotchController.plugged = true
                        // Ignore repeated plug-in events within 3 seconds
                        if (SystemClock.elapsedRealtime() - lastEventTime >= 3000) {
                            // lastEventTime lives in the companion object, so one 3000 ms window
                            // is shared by every receiver instance. It starts at 0, so the first
                            // plug-in passes once more than 3 s have elapsed since boot.
                            lastEventTime = SystemClock.elapsedRealtime()
                            openScreen(preferences, context)
                        }
                    }

                    Intent.ACTION_BATTERY_CHANGED -> {
                        val level =
                            getBatteryLevel(context, BatteryInfo(intent))
                        // toIntOrNull gives null for non-numeric text, and null is outside the
                        // range, so such values are dropped. For example, "75" is saved and
                        // forwarded, while "101" is not; this check also keeps the toInt below
                        // from throwing.
                        if (level.toIntOrNull() in IntRange(0, 100)) {
                            batteryLevel = level
                            preferences.putInt("last_battery_level", level.toInt())
                            ShowCustomAnimActivity.onBatteryChanged(intent)
                            ShowWaveThemeActivity.onBatteryChanged(intent)
                            WaveThemeCreateActivity.onBatteryChanged(intent)
                            AnimatorActivity.onBatteryChanged(intent)
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    companion object {
        private var lastEventTime: Long = 0
        /**
         * Starts at "50" until onCreate or a battery-change broadcast overwrites it.
         */
        var batteryLevel: String? = "50"

        /**
         * Maps the stored type to a screen: "cs_anim" opens the custom animation screen,
         * "newTheme" the wave theme screen, and any other value opens nothing. NEW_TASK lets a
         * non-activity context such as a receiver's start the activity, and the fromservice extra
         * is set to true.
         */
        fun openScreen(preferences: IslandSettings, context: Context) {
            var cls: Class<*>? = null
            val type = preferences.getType()
            if ("cs_anim" == type) {
                cls = ShowCustomAnimActivity::class.java
            } else if ("newTheme" == type) {
                cls = ShowWaveThemeActivity::class.java
            }
            if (cls != null) {
                val intent = Intent(context, cls)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("fromservice", true)
                context.startActivity(intent)
            }
        }

        /**
         * Returns the BatteryInfo level when it parses to 0..100. An out-of-range number is
         * replaced by a fresh sticky-broadcast read, and if that is also invalid, by the saved
         * last level (default 50); any exception yields the saved level too. For example, a
         * reported 120 triggers the re-read, and if that gives -1, the saved value is returned.
         */
        fun getBatteryLevel(context: Context, batteryInfo: BatteryInfo): String {
            return try {
                var batteryLevel = batteryInfo.getLevel().toString()
                if (batteryLevel == null || batteryLevel.length == 0) {
                    val batteryIntent = context.registerReceiver(
                        null,
                        IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                    )
                    val level =
                        if (batteryIntent != null) batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) else -1
                    if (level >= 0 && level < 101) {
                        return level.toString()
                    }
                    return IslandSettings(context).getInt("last_battery_level", 50).toString()
                }

                val levelValue = batteryLevel.toIntOrNull()
                if (levelValue != null && !(levelValue >= 0 && levelValue < 101)) {
                    val batteryIntent = context.registerReceiver(
                        null,
                        IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                    )
                    val level =
                        if (batteryIntent != null) batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) else -1
                    if (level >= 0 && level < 101) {
                        return level.toString()
                    }
                    return IslandSettings(context).getInt("last_battery_level", 50).toString()
                }

                // Non-numeric text reaches here unchanged, and the receiver's range check then
                // discards it.
                batteryLevel
            } catch (e: Exception) {
                return IslandSettings(context).getInt("last_battery_level", 50).toString()
            }
        }
    }
}
