package com.zentenix.notchscreenview.service

import utils.AdTracker
import kotlin.jvm.internal.Ref

/**
 * Results come back through the refs; a missing notification switch reads as off, a missing
 * per-key switch as on.
 */
internal suspend fun FloatingNotifService.FloatingNotifPrefsLoader(
    notifEnabled: Ref.BooleanRef,
    key: String,
    enabled: Ref.BooleanRef
) {
    notifEnabled.element = AdTracker.getBoolean(
        applicationContext,
        "isNotifEnabled",
        false
    )

    enabled.element = AdTracker.getBoolean(
        applicationContext,
        key,
        true
    )
}
