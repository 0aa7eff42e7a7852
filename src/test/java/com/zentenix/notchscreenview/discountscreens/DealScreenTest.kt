/*
 * Opens the valentine deal activity with a title extra and checks the title shown and the Dining
 * tag. It also checks the hours and minutes countdown, each spread over two digit views, and that
 * the claim button starts PremiumActivity.
 */
package com.zentenix.notchscreenview.discountscreens

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.zentenix.notchscreenviex.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DealScreenTest {
    @Test
    fun aDealShowsItsCaptionsAndCountsDownTwoDaysFromOpening() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DiscountValentineDayDealActivity::class.java)
            .putExtra(BaseDiscountActivity.EXTRA_TITLE_TEXT, "Flat 50% off")
        val deal = Robolectric.buildActivity(DiscountValentineDayDealActivity::class.java, intent).setup().get()
        // Runs work posted to the main looper during setup before any view text is read.
        shadowOf(Looper.getMainLooper()).idle()
        fun text(id: Int) = deal.findViewById<TextView>(id).text.toString()

        assertEquals("Flat 50% off", text(R.id.valentineDealsTitle))
        assertEquals("Dining", text(R.id.valentineDealsTag))
        // Two days is 48 hours. Once the countdown is under that, it reads 47 hours 59 minutes,
        // shown as digits 4, 7 and 5, 9.
        assertEquals("47", text(R.id.txtHoursCountdownDigit1) + text(R.id.txtHoursCountdownDigit2))
        assertEquals("59", text(R.id.txtMinutesCountdownDigit1) + text(R.id.txtMinutesCountdownDigit2))

        deal.findViewById<android.view.View>(R.id.btnClaimOffer).performClick()
        assertEquals(com.zentenix.notchscreenviex.activity.PremiumActivity::class.java.name, shadowOf(deal).nextStartedActivity.component?.className)
    }
}
