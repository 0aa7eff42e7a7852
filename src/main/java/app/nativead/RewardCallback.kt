package app.nativead

/**
 * Result of a rewarded ad request. onReward comes when the reward is earned, before onDismiss when
 * the ad is closed; onFailed comes instead of both when no ad could be shown.
 */
interface RewardCallback {
    fun onReward(result: String)

    fun onDismiss(result: String)

    fun onFailed(result: String)
}
