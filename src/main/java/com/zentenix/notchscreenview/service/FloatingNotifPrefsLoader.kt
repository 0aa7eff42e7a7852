/*
 * Copies two boolean settings into refs the caller owns. The global "isNotifEnabled" flag defaults
 * to false, while the flag under the given key defaults to true, so a key that was never saved
 * counts as enabled.
 */
package com.zentenix.notchscreenview.service

import app.recorder.AppPreferences
import kotlin.jvm.internal.Ref
import com.zentenix.notchscreenviex.service.FloatingNotifService

internal suspend fun FloatingNotifService.FloatingNotifPrefsLoader(
    notifEnabled: Ref.BooleanRef,
    key: String,
    enabled: Ref.BooleanRef
) {
    notifEnabled.element = AppPreferences.getBoolean(
        applicationContext,
        "isNotifEnabled",
        false
    )

    enabled.element = AppPreferences.getBoolean(
        applicationContext,
        key,
        true
    )
}
