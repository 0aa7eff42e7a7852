/*
 * Copies two stored flags into the caller's refs, reading both through the passed service's
 * application context.
 */
package com.zentenix.notchscreenviex.service

import app.recorder.AppPreferences
import kotlin.jvm.internal.Ref

fun FloatingNotifService.loadNotifPrefs(
    isNotifLayoutShowEnableState: Ref.BooleanRef,
    service: FloatingNotifService,
    notifInStatusbar: Ref.BooleanRef,
    seperate: String,
) {
    isNotifLayoutShowEnableState.element =
        AppPreferences.getBoolean(service.applicationContext, "isNotifEnabled", false)
    // The key is whatever string the caller passes, and it defaults to true where isNotifEnabled
    // defaults to false.
    notifInStatusbar.element =
        AppPreferences.getBoolean(service.applicationContext, seperate, true)
}
