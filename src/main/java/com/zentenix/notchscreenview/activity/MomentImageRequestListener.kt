package com.zentenix.notchscreenview.activity

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zentenix.notchscreenviex.modelpremium.UserMoment
import java.util.concurrent.CountDownLatch
import com.zentenix.notchscreenviex.activity.PremiumActivity

/**
 * Counts the latch down once per request, on success or failure, so a waiter never blocks on a
 * failed image.
 */
class MomentImageRequestListener(
    private val latch: CountDownLatch,
    private val activity: PremiumActivity,
    private val url: Any?,
    private val moment: UserMoment
) : RequestListener<Drawable> {
    /**
     * Records the URL and moment before counting down, so a thread woken by the latch sees both.
     */
    fun handleResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Throws if url is not a String.
        activity.loadedUrls.add(url as String)
        activity.loadedMoments.add(moment)
        latch.countDown()
        // Returning false lets Glide still deliver the image to its target.
        return false
    }

    /**
     * A failure adds nothing to the sets but still releases the latch.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        latch.countDown()
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        return handleResourceReady(resource, model, target, dataSource, isFirstResource)
    }
}
