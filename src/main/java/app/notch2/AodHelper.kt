/*
 * Decides whether to briefly wake the screen after a user click. acquireWakeLockAfterDelay waits
 * half a second and reads the always-on-display settings on the IO dispatcher through
 * isAodEnabled. Only when none of those settings is on does it replace any held wake lock with a
 * new one that times out after five seconds. The power manager and the current wake lock live in
 * IslandPrefs, so they are reused across calls and shared with anything else using those
 * accessors.
 */
package app.notch2

import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object AodHelper {

    // Checks the vendor-specific secure settings keys used for always-on display.
    fun isAodEnabled(context: Context?): Boolean? {
        // Returns true on the first key whose value is 1. A missing key reads as the default 0,
        // and a key that throws is skipped so the remaining keys are still tried.
        try {
            val resolver = context?.getContentResolver()
            val keys = listOf("doze_always_on", "aod_mode", "aod_show_state", "aod_display_mode", "always_on_display", "aod_using_super_wallpaper", "aod_state", "screen_off_memo", "user_aod_enabled", "dose_always_on", "oppo_aod_mode", "oppo_aod_enable", "com.oppo.aod.state")
            for (key in keys) {
                try {
                    if (Settings.Secure.getInt(resolver, key, 0) == 1) {
                        return true
                    }
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }

        return false
    }

    suspend fun acquireWakeLockAfterDelay() {
        if (IslandPrefs.isWakeOnClickEnabled()) {
            // The pause comes before the settings read, so cancelling the coroutine in this window
            // skips the wake entirely.
            delay(500L)
            val aodEnabled: Boolean = withContext(Dispatchers.IO) {
                isAodEnabled(MyAccesibilityService.getContext()) ?: false
            }
            // The power manager is fetched once and cached. If the service has no context it stays
            // null, the block below is skipped, and the next call tries again.
            if (IslandPrefs.getPowerManager() == null) {
                IslandPrefs.setPowerManager(MyAccesibilityService.getContext()?.getSystemService(Context.POWER_SERVICE) as? PowerManager)
            }

            if (IslandPrefs.getPowerManager() != null && !aodEnabled) {
                try {
                    val heldLock: PowerManager.WakeLock? = IslandPrefs.getWakeLock()
                    // Releasing the previous lock first means this path holds at most one lock,
                    // which the new one then replaces in IslandPrefs.
                    if (heldLock != null && heldLock.isHeld()) {
                        heldLock.release()
                    }

                    val manager: PowerManager? = IslandPrefs.getPowerManager()
                    IslandPrefs.setWakeLock(if (manager != null) manager.newWakeLock(268435466, "zenteNix:UserClickWakeLock") else null)

                    try {
                        val newLock: PowerManager.WakeLock? = IslandPrefs.getWakeLock()
                        if (newLock != null) {
                            // The timeout releases the lock after 5000 ms even if nothing calls
                            // release.
                            newLock.acquire(5000L)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } catch (_: Exception) {
                }
            }
        }

    }
}
