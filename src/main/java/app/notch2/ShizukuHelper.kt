package app.notch2

import android.content.pm.PackageManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland

/** Shizuku gives the call recorder the shell rights it needs; it has to be installed first. */
object ShizukuHelper {
    private const val SHIZUKU_PACKAGE = "moe.shizuku.privileged.api"

    val isShizukuAvailable: Boolean
        get() = try {
            MyAppIsland.appContext()?.packageManager?.getPackageInfo(SHIZUKU_PACKAGE, 0) != null
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
}
