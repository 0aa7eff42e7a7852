/*
 * Checks that DrawOverPopupActivity finishes when its main view is clicked. Left alone, it
 * finishes by itself between 3.4 and 3.6 seconds after setup.
 */
package com.zentenix.notchscreenviex.activity

import android.os.Looper
import android.view.View
import com.zentenix.notchscreenviex.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DrawOverPopupActivityTest {
    @Test
    fun thePopupClosesOnATapOrByItselfAfter3point5Seconds() {
        val tapped = Robolectric.buildActivity(DrawOverPopupActivity::class.java).setup().get()
        tapped.findViewById<View>(R.id.main).performClick()
        assertTrue(tapped.isFinishing)

        val waited = Robolectric.buildActivity(DrawOverPopupActivity::class.java).setup().get()
        // The looper clock is advanced by 3400 ms and then 200 ms more, so the 3.5 second close is
        // bracketed from both sides without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400))
        assertFalse(waited.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(waited.isFinishing)
    }
}
