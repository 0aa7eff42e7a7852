/*
 * Initialises the ads SDK on the splash screen and records, from the first window layout emission
 * only, whether the device counts as foldable. Both steps swallow every exception, so a failure
 * leaves ads uninitialised or the preference unwritten without reaching the caller.
 */
package com.zentenix.notchscreenview.activity

import app.recorder.AppPreferences
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.yandex.mobile.ads.common.MobileAds
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class SplashActivity  {

    fun initAds() {
        try {
            // A null application instance throws here and is absorbed by the empty catch.
            val myAppApplication = MyAppIsland.getInstance()!!
            MobileAds.initialize(myAppApplication) {}
        } catch (_: Exception) {
        }
    }

    /**  Theo dõi trạng thái mở màn hình (gập/mở máy gập). */
    class FoldingStatusCollector(
        private val initialRead: Ref.BooleanRef,
        private val forceSave: Boolean,
        private val activity: SplashActivity,
        private val isWindowLarge: Boolean
    ) : FlowCollector<WindowLayoutInfo> {

        /**
         * Only FoldingFeature entries are kept; all other display features are dropped.
         */
        override suspend fun emit(value: WindowLayoutInfo) {
            try {
                val itemList = value.displayFeatures
                val activeItems = ArrayList<Any>()

                for (item in itemList) {
                    if (item is FoldingFeature) {
                        activeItems.add(item)
                    }
                }

                // The shared flag limits the write to the first emission, and forceSave true skips
                // it. The saved value is true when any folding feature exists or the window is
                // large, so no features and a normal window save false.
                if (initialRead.element) {
                    val empty = activeItems.isEmpty()
                    if (!forceSave) {
                        AppPreferences.saveBoolean(
                            activity.applicationContext,
                            "ConfigFoldingStatus",
                            !empty || isWindowLarge
                        )
                    }
                }
                // The flag is cleared even when nothing was saved, so later emissions never write
                // the preference.
                initialRead.element = false
            } catch (_: Exception) {
            }
        }
    }
}
