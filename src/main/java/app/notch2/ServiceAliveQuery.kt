/*
 * Returns the isAllowSmallNotifInLock preference, read with the context from
 * MyAccesibilityService.holder.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

fun serviceAliveQuery(): Boolean =
    NotchPreferences.isAllowSmallNotifInLock(MyAccesibilityService.holder.context())
