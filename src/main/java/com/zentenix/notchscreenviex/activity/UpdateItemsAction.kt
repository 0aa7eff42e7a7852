package com.zentenix.notchscreenviex.activity

import android.view.View
import app.strings.StringTable
import com.zentenix.notchscreenviex.utils.NotchPreferences
import viewbinding.ReferToPremiumBinding

/**
 * Description: Marks the steps up to count as done and refreshes the counter and plan texts.
 */
internal fun ReferToGetPremiumActivity.updateItemsAction(binding: ReferToPremiumBinding, count: Int) {
    // The start marker is drawn only on the first update, while referralCount is still 0.
    if (referralCount == 0) binding.stepView.done(true)
    // When count is more than one ahead, steps referralCount through count-1 are marked, e.g. referralCount 1, count
    // 4 marks 1, 2, 3. Otherwise only count-1 is marked, which is -1 when count is 0.
    if (count - referralCount > 1) for (i in referralCount..count - 1) binding.stepView.go(i, true)
    else binding.stepView.go(count - 1, true)

    // referralCount must be updated after marking, since the loop bounds read the old value.
    referralCount = count
    binding.refreshTheCount.visibility = if (isPremiumUnlocked) View.GONE else View.VISIBLE
    binding.personCount.text = referralCount.toString() + StringTable.lookup(-6776793634262368922L)

    // This count shadows the parameter; it comes from preferences, not from the referral count.
    val (text, count) = NotchPreferences.getLimitedPremiumRemaining(this)
    binding.textLimitedActivePlans.text = text
    // The premium layout is shown only when the stored count is nonzero.
    binding.layoutIfActivePremium.visibility = if (count == 0) View.GONE else View.VISIBLE

    isReady = true
}
