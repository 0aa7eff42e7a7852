package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.modelpremium.UserMoment
import com.google.android.material.imageview.ShapeableImageView
import o8.k_2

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
            PremiumActivity.urlList(activity).removeAt(index)
        }
        // Glide must not be started for a finishing or destroyed activity, but the bookkeeping
        // below still runs.
        if (!activity.isFinishing && !activity.isDestroyed) {
            Glide.with(imageView.context).load(moment.userImage).s2(k_2.h()).into(imageView)
        }
        imageView.tag = moment.userImage
        PremiumActivity.urlList(activity).add(moment.userImage)
        PremiumActivity.bindMoment(
            activity,
            layout,
            moment.userName,
            moment.countryName
        )
        // The set check keeps each image URL recorded once.
        if (!PremiumActivity.urlSet(activity).contains(moment.userImage)) {
            PremiumActivity.urlSet(activity).add(moment.userImage.toString())
        }
    }
}
