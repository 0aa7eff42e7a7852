package com.zentenix.notchscreenviex.activity

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * Reads the same flag as startupCoroutine, but on the caller's dispatcher.
 */
suspend fun referralStatusCoroutine(activity: MainActivity
): Boolean = NotchPreferences.readPreferenceFlag(activity)
