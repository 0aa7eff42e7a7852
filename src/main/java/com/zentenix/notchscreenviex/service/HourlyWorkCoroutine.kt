/*
 * Runs a background purchase sync through BillingManager, passing the string "Hourly".
 */
package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.BillingManager

suspend fun MyAccesibilityService.hourlyWorkCoroutine() {
    BillingManager.syncPurchasesInBackground(applicationContext, "Hourly")
}
