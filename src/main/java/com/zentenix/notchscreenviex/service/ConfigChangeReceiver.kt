package com.zentenix.notchscreenviex.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ConfigChangeReceiver.kt
 * BroadcastReceiver that listens for ACTION_CONFIGURATION_CHANGED and triggers
 * a coroutine to handle configuration changes in the accessibility service.
 */
class ConfigChangeReceiver(private val service: MyAccesibilityService) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val action = intent?.action
            // Only configuration changes are handled; every other action is ignored.
            if (action == "android.intent.action.CONFIGURATION_CHANGED") {
                // Handling runs in a fresh scope off the receiver thread; that scope is never
                // cancelled.
                CoroutineScope(Dispatchers.Default).launch {
                    ConfigChangeHandler(context, service)
                }
            }
        } catch (_: Exception) {}
    }
}
