/*
 * Returns NotchStateStore.isChargingConnectPopup, read with the service holder's context.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService

fun serviceBoundQuery(): Boolean =
    NotchStateStore.isChargingConnectPopup(MyAccesibilityService.holder.context())
