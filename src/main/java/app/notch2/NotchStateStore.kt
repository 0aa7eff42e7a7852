package app.notch2

import android.content.Context
import android.graphics.Color
import android.view.View

import app.adapters.ColorAdapter
import app.recorder.AppPreferences

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.FlexibleRelativeLayout
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings

object NotchStateStore {

    suspend fun accessibilityStatusJob(ctx: Context): Pair<Boolean, Boolean> {
        val service = MyAccesibilityService.Companion
        // Enabled is true if any feature is on, or if limited premium is active even with every
        // feature off. The second flag depends only on the extension check.
        val enabled = AppSettings.isAnyFeatureEnabled(service.currentService()) ||
            NotchPreferences.isLimitedPremiumActive(ctx)
        val hasValidKey = NotchPreferences.hasPremiumAccess(service.currentService())
        return Pair(enabled, hasValidKey)
    }

    suspend fun hideLayoutJob() {
        val service = MyAccesibilityService.Companion
        // The width is updated before the island is made visible. Nothing here ever hides the
        // island.
        if (NotchLayout.isNotchVisible()) {
            val relativeLayout = service.islandView() as FlexibleRelativeLayout?
            relativeLayout?.updateForScreenWidth()
            service.islandView()?.visibility = View.VISIBLE
            // 0 is the value of View.VISIBLE, so the stored state matches the view set just above.
            service.setIslandVisibility(0)
        }
        val pendingIds = service.pendingItems() as Collection<*>?
        if (pendingIds.isNullOrEmpty() && service.activeCount() == 0) {
            // Both the view and the stored visibility are set, so the two stay in agreement.
            service.secondaryView()?.visibility = View.GONE
            service.setSecondaryVisibility(View.GONE)
        }
    }

    suspend fun fontStyleJob(ctx: Context): String {
        // Returns "System" when no font style has been saved.
        return AppPreferences.getString(ctx, "key_font_style", "System")
    }

    suspend fun fontLoadJob(ctx: Context): Int {
        val size = NotchPreferences.getNotificationTextButtonTextSize(ctx)
        return NotchManager.scaleIntForFold(SettingsRepo.resolveSize(size))
    }

    suspend fun themeColorsJob(color: Int, adapter: ColorAdapter): Pair<Int, Int> {
        // Perceived brightness of the given color decides which palette is used
        val isLight = Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 > 180.0
        // The weights sum to 1.0, so a gray keeps its own value. White (255) is light, and mid
        // gray (128) is not, since the threshold is 180.
        val primary = if (isLight) d2.c_2.p(adapter.primaryColor(), 190) else d2.c_2.p(Color.WHITE, 160)
        val secondary = if (isLight) d2.c_2.p(Color.BLACK, 70) else d2.c_2.p(Color.WHITE, 110)
        return Pair(primary, secondary)
    }

    suspend fun textColorJob(adapter: ColorAdapter): Int = d2.c_2.p(adapter.primaryColor(), 25)

    suspend fun resetAndDisable() {
        CallSessionManager.resetState()
        NotchAnimator.smsActive = false
    }

    suspend fun loadStateJob() {
        CallSessionManager.showDownloadUpload()
    }

    suspend fun initJob() {
        CallSessionManager.showAlarmNotch()
    }

    suspend fun serviceWarmupJob() {
        IslandAnimator.hideSecondaryView()
    }

    suspend fun startServiceJob() {
        IslandAnimator.hideSecondaryView()
    }

    suspend fun checkPermissionJob() {
        CallSessionManager.showExpiry()
    }

    suspend fun reloadJob() {
        CallSessionManager.reload()
    }

    suspend fun setEnabledJob() {
        CallSessionManager.showWelcome()
    }

    suspend fun alphaClampJob(color: Int): Int = d2.c_2.p(color, 127)

    suspend fun dataRefreshJob() {
        CallSessionManager.refreshData()
    }

    suspend fun syncOverlayJob() {
        syncOverlay()
    }

    suspend fun refreshOverlayJob() {
        refreshOverlay()
    }
}
