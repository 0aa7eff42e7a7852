package com.zentenix.notchscreenviex.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.modelpremium.UserMoment
import com.zentenix.notchscreenviex.modelpremium.UserTestimonial
import com.google.android.material.imageview.ShapeableImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import androidx.media3.common.Player
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zentenix.notchscreenviex.R

import java.util.Comparator
import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PremiumActivity : Activity() {

    /** Image URLs of the moments in the carousel slots, in display order. */
    val pendingUrls = ArrayList<Any>()

    /** Image URLs already loaded once (Glide has them cached). */
    val loadedUrls = HashSet<Any>()

    /** Moments whose image finished loading. */
    val loadedMoments = ArrayList<UserMoment>()

    /** Shows the moment's user name and country in its slot layout. */
    fun bindMomentDetails(layoutParent: RelativeLayout, userName: String, countryName: String) {
        val nameIds = intArrayOf(R.id.user_nm1, R.id.user_nm2, R.id.user_nm3, R.id.user_nm4)
        val countryIds = intArrayOf(R.id.user_cn1, R.id.user_cn2, R.id.user_cn3, R.id.user_cn4)
        for (i in nameIds.indices) {
            layoutParent.findViewById<TextView>(nameIds[i])?.text = userName
            layoutParent.findViewById<TextView>(countryIds[i])?.text = countryName
        }
    }

    /**
     * Swaps a moment in: it drops the old URL at positionParent and appends the new one, so list
     * order changes. With a null position it only appends.
     */
    class MomentAnimatorListener(
        private val positionParent: Int?,
        private val activity: PremiumActivity,
        private val imageView: ShapeableImageView,
        private val userMoments: UserMoment,
        private val layoutParent: RelativeLayout,
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (positionParent != null) {
                activity.pendingUrls.removeAt(positionParent)
            }
            // The image load is skipped once the activity is finishing or destroyed, but the tag,
            // lists and details still update.
            if (!activity.isFinishing && !activity.isDestroyed) {
                Glide.with(imageView.context)
                    .load(userMoments.userImage)
                    .apply(RequestOptions())
                    .into(imageView)
            }
            imageView.tag = userMoments.userImage
            activity.pendingUrls.add(userMoments.userImage)
            activity.bindMomentDetails(
                layoutParent, userMoments.userName, userMoments.countryName
            )

            // Membership is checked on userImage, but its string form is what gets stored.
            if (!activity.loadedUrls.contains(userMoments.userImage)) {
                activity.loadedUrls.add(userMoments.userImage.toString())
            }
        }
    }

    class PlaybackStateListener(private val exoPlayerIdleViewClean: View) : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // The placeholder is hidden only on READY. Other states leave it as it is.
            if (state == Player.STATE_READY) {
                exoPlayerIdleViewClean.visibility = View.GONE
            }
        }
    }

    /**
     * Moments whose countryCode contains query, ignoring case, sort before the rest, since true
     * compares above false. Non-UserTestimonial items throw on the cast.
     */
    class TestimonialNameComparator(private val query: String) : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {

            val pos1 = o1 as UserTestimonial

            val pos2 = o2 as UserTestimonial
            val d1 = pos1.countryCode.contains(query, ignoreCase = true)
            val d2 = pos2.countryCode.contains(query, ignoreCase = true)


            return compareValues(d2, d1)
        }
    }

    /**
     * Orders exactly like TestimonialNameComparator: matching country codes come first.
     */
    class TestimonialNameComparatorReverse(private val query: String) : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {

            val pos1 = o1 as UserTestimonial

            val pos2 = o2 as UserTestimonial
            val d1 = pos1.countryCode.contains(query, ignoreCase = true)
            val d2 = pos2.countryCode.contains(query, ignoreCase = true)


            return compareValues(d2, d1)
        }
    }

    class MomentImageListener(
        private val latch: CountDownLatch,
        private val activity: PremiumActivity,
        private val urlToCache: Any,
        private val userMoment: UserMoment,
    ) : RequestListener<Drawable> {
        /**
         * Counting down on failure too lets an awaiting caller proceed when an image fails.
         * Returning false keeps Glide's default error handling.
         */
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            latch.countDown()
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            // urlToCache must be a String, or the cast throws.
            activity.loadedUrls.add(urlToCache as String)
            activity.loadedMoments.add(userMoment)
            latch.countDown()
            return false
        }
    }

    /**
     * latch.await() blocks the current thread until the count reaches zero, so call this off the
     * main thread. onComplete then runs on Main.
     */
    private suspend fun awaitThenCallback(
        latch: CountDownLatch,
        onComplete: () -> Unit,
    ) {
        latch.await()
        withContext(Dispatchers.Main) {
            onComplete()
        }
    }

}
