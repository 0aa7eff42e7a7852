/*
 * Keeps a battery level string and the plug state current for the notch screens, and opens a
 * chosen animation screen when power is connected. onCreate seeds the shared lastBatteryLevel from
 * the sticky battery broadcast or the saved "last_battery_level" value. It then registers
 * PowerConnectionReceiver for connect, disconnect and battery-change broadcasts, and onDestroy
 * unregisters it. Each broadcast is ignored unless the preferences' isService flag is set. The
 * companion object holds the level and the debounce time, and every receiver instance shares them.
 */
package com.zentenix.notchscreenview.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import app.notch2.NotchMetrics
import app.recorder.FontPreferences
import com.zentenix.notchscreenview.Models.BatteryInfo
import com.zentenix.notchscreenview.activity.AnimatorActivity
import com.zentenix.notchscreenview.activity.WaveThemeCreateActivity
import com.zentenix.notchscreenview.showAct.ShowCustomAnimActivity
import com.zentenix.notchscreenview.showAct.ShowWaveThemeActivity

class ChargingService : Service() {

    /**
     * Created in onCreate and null before that, which is why the later calls on it are null-safe.
     */
    private var preferences: FontPreferences? = null
    private var powerReceiver: BroadcastReceiver? = null

    /**
     * Nested rather than inner, so it holds no reference to the service and reads preferences from
     * the given context on every broadcast.
     */
    class PowerConnectionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action ?: return
                val preferences = FontPreferences(context)

                // Preferences are read again on each broadcast, so turning isService off takes
                // effect on the next broadcast without restarting the service.
                if (!preferences.isService)
                    return

                when (action) {
                    Intent.ACTION_POWER_CONNECTED -> {
                        // The plug state is recorded before the debounce check, so even a
                        // suppressed connect still updates it.
                        NotchMetrics.setPlugged(true)

                        val now = SystemClock.elapsedRealtime()
                        // A connect within 3 s of the last accepted one launches nothing. For
                        // example, if one is accepted at 10,000 ms and another arrives at 12,000
                        // ms, the gap is 2,000 < 3000, so onReceive returns and lastConnectTime
                        // stays at 10,000.
                        if (now - lastConnectTime < 3000) return
                        lastConnectTime = now


                        launchActivityFor(preferences, context)
                    }

                    Intent.ACTION_POWER_DISCONNECTED -> {
                        NotchMetrics.setPlugged(false)

                        ShowWaveThemeActivity.onPowerDisconnected()
                        ShowCustomAnimActivity.onPowerDisconnected()
                    }

                    Intent.ACTION_BATTERY_CHANGED -> {
                        val batteryLevel =
                            getBatteryLevelText(context, BatteryInfo(intent))
                        // toIntOrNull gives null for non-numeric text, and null is not in 0..100.
                        // So only levels from 0 to 100 are stored and forwarded, and any other
                        // text keeps the previous value.
                        if (batteryLevel.toIntOrNull() in 0..100) {
                            lastBatteryLevel = batteryLevel
                            preferences.putInt(
                                "last_battery_level",
                                batteryLevel.toInt()
                            )

                            // Pass the new battery state on to the animation screens
                            ShowCustomAnimActivity.onBatteryChanged(intent)
                            ShowWaveThemeActivity.onBatteryChanged(intent)
                            WaveThemeCreateActivity.onBatteryChanged(intent)
                            AnimatorActivity.onBatteryChanged(intent)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

    }

    override fun onCreate() {
        super.onCreate()
        preferences = FontPreferences(applicationContext)
        // Initialize battery level immediately
        try {
            // Registering a null receiver only returns the current sticky battery intent and
            // subscribes to nothing.
            val batteryIntent =
                applicationContext.registerReceiver(
                    null,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                )
            val level =
                batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            if (level in 0..100) {
                lastBatteryLevel = level.toString()
                preferences?.putInt("last_battery_level", level)
            } else {
                // If the extra is missing or out of range, the saved level is used, or 50 if none
                // was ever saved.
                lastBatteryLevel = (preferences?.getInt("last_battery_level", 50) ?: 50).toString()
            }
        } catch (e: Exception) {
            lastBatteryLevel = (preferences?.getInt("last_battery_level", 50) ?: 50).toString()
        }

        try {
            // Prevents registering a second receiver while one is already held.
            if (powerReceiver != null) return
            powerReceiver = PowerConnectionReceiver()
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_POWER_CONNECTED)
                addAction(Intent.ACTION_POWER_DISCONNECTED)
                addAction(Intent.ACTION_BATTERY_CHANGED)
            }
            // The overload that takes an export flag exists only from API 33, so older versions
            // use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(powerReceiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                @Suppress("DEPRECATION")
                registerReceiver(powerReceiver, filter)
            }
        } catch (_: Exception) {
        }
    }

    override fun onDestroy() {
        try {
            powerReceiver?.let {
                unregisterReceiver(it)
                // Cleared after unregistering so the field never points at a receiver that is no
                // longer registered.
                powerReceiver = null
            }
        } catch (_: Exception) {
        }
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after killing it, which makes
        // onCreate register the receiver again.
        return START_STICKY
    }


    companion object {
        private var lastConnectTime = 0L

        /**
         * Exposed to Java callers as a plain static field rather than through a getter and setter.
         */
        @JvmField
        var lastBatteryLevel: String = "50"


        fun launchActivityFor(shDynamicPreference: FontPreferences, context: Context) {
            val type = shDynamicPreference.getType()
            // Only "cs_anim" and "newTheme" map to a screen; any other value launches nothing.
            val cls: Class<*>? = when (type) {
                "cs_anim" -> ShowCustomAnimActivity::class.java
                "newTheme" -> ShowWaveThemeActivity::class.java
                else -> null
            }
            cls?.let {
                context.startActivity(Intent(context, it).apply {
                    // This flag is required because the context here need not be an activity. The
                    // "fromservice" extra marks the launch as coming from this path.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("fromservice", true)
                })
            }

        }

        // Falls back to the sticky battery broadcast, then to the last saved level
        fun getBatteryLevelText(context: Context, batteryInfo: BatteryInfo): String {
            return try {
                val value = "${batteryInfo.a()}"
                // Non-empty text passes if it is non-numeric (null != false is true) or a number
                // in 0..100. For example, "120" fails this check and falls through to the sticky
                // broadcast.
                if (value.isNotEmpty()
                    && value.toIntOrNull()?.let { it in 0..100 } != false
                ) {
                    value
                } else {
                    val level = context.registerReceiver(
                        null,
                        android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                    )?.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1) ?: -1
                    if (level in 0..100) {
                        "$level"
                    } else {
                        "${FontPreferences(context).getInt("last_battery_level", 50)}"
                    }
                }
            } catch (e: Exception) {
                "${FontPreferences(context).getInt("last_battery_level", 50)}"
            }

        }
    }


}
