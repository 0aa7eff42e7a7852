/*
 * Calls IslandAnimator.pauseMusicIfIdle first, then stores zero as the referral code time count,
 * using MyAccesibilityService.serviceContext() as the context.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun hostSequenceTask() {
    IslandAnimator.pauseMusicIfIdle()
    NotchPreferences.saveReferralCodeTimeCount(MyAccesibilityService.serviceContext(), 0)
}
