/*
 * Starts billing setup with the service's application context, tagged with the source "Hourly".
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenview.utils.PurchaseManager

internal fun hourlyWorkCoroutine(service: MyAccesibilityService) {
    PurchaseManager.launchBillingSetup(service.applicationContext, "Hourly")
}
