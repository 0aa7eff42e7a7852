/*
 * Provides helpers for the view-all testimonial screen: a player listener that hides a loading
 * view when playback is ready, and two comparators that order testimonials by country match.
 */
package com.zentenix.notchscreenview.activity

import android.view.View
import com.zentenix.notchscreenviex.modelpremium.UserTestimonial
import androidx.media3.common.Player

class TestimonialViewAllScreen {

    /**
     * Only STATE_READY hides progressView; nothing here makes it visible again.
     */
    class PlayerStateListener(private val progressView: View) : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                progressView.visibility = View.GONE
            }
        }
    }

    class NameDescendingComparator(private val query: String) :
        Comparator<UserTestimonial> {
        /**
         * Testimonials whose countryCode equals query, ignoring case, sort before the rest because
         * the arguments to compareValues are swapped. Two equal matches compare as 0.
         */
        override fun compare(a: UserTestimonial, b: UserTestimonial): Int {
            val aScore = a.countryCode.equals(query, ignoreCase = true)
            val bScore = b.countryCode.equals(query, ignoreCase = true)

            return compareValues(bScore, aScore)
        }
    }

    class NameDescendingComparator2(private val query: String) :
        Comparator<UserTestimonial> {
        /**
         * Applies the same country-first ordering as the comparator above.
         */
        override fun compare(a: UserTestimonial, b: UserTestimonial): Int {
            val aScore = a.countryCode.equals(query, ignoreCase = true)
            val bScore = b.countryCode.equals(query, ignoreCase = true)

            return compareValues(bScore, aScore)
        }
    }
}
