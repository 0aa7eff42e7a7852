package com.zentenix.notchscreenviex.activity

import android.view.View
import app.strings.StringTable
import com.zentenix.notchscreenviex.utils.NotchPreferences
import viewbinding.ReferToPremiumBinding

/**
 * Description: Marks the steps up to count as done and refreshes the counter and plan texts.
 */
internal fun ReferToGetPremiumActivity.updateItemsAction(binding: ReferToPremiumBinding, count: Int) {
    // The start marker is drawn only on the first update, while step is still 0.
    if (step == 0) binding.stepView.markStart(true)
    // When count is more than one ahead, steps step through count-1 are marked, e.g. step 1, count
    // 4 marks 1, 2, 3. Otherwise only count-1 is marked, which is -1 when count is 0.
    if (count - step > 1) for (i in step..count - 1) binding.stepView.markStep(i, true)
    else binding.stepView.markStep(count - 1, true)

    // step must be updated after marking, since the loop bounds read the old value.
    step = count
    binding.refreshTheCount.visibility = if (isPremium) View.GONE else View.VISIBLE
    binding.personCount.text = step.toString() + StringTable.lookup(-6776793634262368922L)

    // This count shadows the parameter; it comes from preferences, not from the referral count.
    val (text, count) = NotchPreferences.getCountText(this)
    binding.textLimitedActivePlans.text = text
    // The premium layout is shown only when the stored count is nonzero.
    binding.layoutIfActivePremium.visibility = if (count == 0) View.GONE else View.VISIBLE

    isLoaded = true
}
