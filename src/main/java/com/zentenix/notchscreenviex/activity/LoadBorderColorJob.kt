/*
 * Reads the stored expanded-notch border color string from AppPreferences, passing "#FFFF00FF" as
 * the default value.
 */
package com.zentenix.notchscreenviex.activity

import app.recorder.AppPreferences

private class LoadBorderColorJob(private val activity: QuickSettingsActivity) {
    operator fun invoke(): String? {
        return AppPreferences.getString(activity,
            "notchExpandedBorderColorKey",
            "#FFFF00FF"
        )
    }
}
