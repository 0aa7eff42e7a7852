package com.zentenix.notchscreenviex.discountscreens

import android.os.Looper
import android.widget.TextView
import com.zentenix.notchscreenviex.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DealScreenTest {
    @Test
    fun aDealCountsDownTwoDaysFromOpening() {
        val deal = Robolectric.buildActivity(DiscountWelcomeGiftActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        fun digits(first: Int, second: Int) =
            deal.findViewById<TextView>(first).text.toString() + deal.findViewById<TextView>(second).text
        assertEquals("47", digits(R.id.txtHoursCountdownDigit1, R.id.txtHoursCountdownDigit2))
        assertEquals("59", digits(R.id.txtMinutesCountdownDigit1, R.id.txtMinutesCountdownDigit2))
    }
}
