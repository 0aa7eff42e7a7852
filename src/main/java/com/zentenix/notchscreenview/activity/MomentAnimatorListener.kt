package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.modelpremium.UserMoment
import com.google.android.material.imageview.ShapeableImageView
import com.bumptech.glide.request.RequestOptions
import com.zentenix.notchscreenviex.activity.PremiumActivity

/**
 * When a moment's animation ends, this swaps the moment into the shown slot and records its image
 * URL.
 */
class MomentAnimatorListener(
    private val index: Int?,
    private val activity: PremiumActivity,
    private val imageView: ShapeableImageView,
    private val moment: UserMoment,
    private val layout: RelativeLayout
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // A null index means no earlier URL is removed, so the list only grows by one.
        if (index != null) {
            activity.pendingUrls.removeAt(index)
        }
        // Glide must not be started for a finishing or destroyed activity, but the bookkeeping
        // below still runs.
        if (!activity.isFinishing && !activity.isDestroyed) {
            Glide.with(imageView.context).load(moment.userImage).apply(RequestOptions()).into(imageView)
        }
        imageView.tag = moment.userImage
        activity.pendingUrls.add(moment.userImage)
        activity.bindMomentDetails(
            layout,
            moment.userName,
            moment.countryName
        )
        // The set check keeps each image URL recorded once.
        if (!activity.loadedUrls.contains(moment.userImage)) {
            activity.loadedUrls.add(moment.userImage.toString())
        }
    }
}
