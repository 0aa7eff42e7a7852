package app.notch2

/**
 * Music pause runs first, then the referral code time count is cleared.
 */
suspend fun hostSequenceTask() {
    IslandAnimator.pauseMusicIfIdle()
    NotchStateStore.clearReferralCodeTimeCount()
}
