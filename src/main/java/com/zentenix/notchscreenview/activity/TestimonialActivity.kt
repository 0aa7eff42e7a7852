/*
 * Provides helpers for the testimonial screen. A player listener hides a progress view once media
 * is ready, two comparators bring testimonials from a given country to the front, and a permission
 * callback opens the recording screen.
 */
package com.zentenix.notchscreenview.activity

import android.content.Intent
import android.view.View
import app.recorder.ContactCallback
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.modelpremium.UserTestimonial
import androidx.media3.common.Player
import com.zentenix.notchscreenviex.activity.TestimonialRecordActivity

class TestimonialActivity  {

    /**
     * Hides progressView on STATE_READY; buffering, idle and ended states leave its visibility
     * unchanged, so nothing here shows it again.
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
         * Ranks by whether countryCode equals query, ignoring case, not by name. The arguments to
         * compareValues are swapped so matches sort first: if a matches and b does not,
         * compareValues(false, true) gives -1 and a comes earlier. Two matches, or two
         * non-matches, compare as 0, so a stable sort keeps their order.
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
         * Uses the same country-first rule as the comparator above.
         */
        override fun compare(a: UserTestimonial, b: UserTestimonial): Int {
            val aScore = a.countryCode.equals(query, ignoreCase = true)
            val bScore = b.countryCode.equals(query, ignoreCase = true)

            return compareValues(bScore, aScore)
        }
    }

    class RecordPermissionListener(
        private val activity: TestimonialActivity
    ) : ContactCallback {

        /**
         * The permission is checked again before navigating, so a success callback without record
         * permission does nothing.
         */
        override fun onSuccess() {
            // When user grants permission, we move to audio‐recording screen
            if (activity.hasRecordPermission()) {
                MyAppIsland.logEvent(activity, "TestimonialScreen", "StartRecording_AfterPermission")
                val recordIntent = Intent(activity, TestimonialRecordActivity::class.java)
                activity.startActivity(recordIntent)
            }
        }

        override fun onDenied() {
            // No action needed for 'denied' vs. 'permanently denied' at this point
        }

        override fun onPermanentlyDenied() {
            // If permission is permanently denied, redirect user to app settings
            activity.openPermissionSettings()
        }

        override fun onRequested() {
            // Nothing to do if the permission dialog is dismissed
        }
    }
}
