/*
 * Reacts to user changes on a star rating bar. Each whole star from one to four shows a matching
 * image. Anything above four shows the top image, opens the store page for this package, dismisses
 * the review dialog and stores reviewIsComplete. The label colour also changes: full strength once
 * a star is chosen, faded at zero, with dark-mode variants.
 */
package com.zentenix.notchscreenviex.activity

import android.content.Context
import android.content.SharedPreferences
import android.widget.ImageView
import android.widget.TextView
import com.zentenix.notchscreenviex.R
import com.willy.ratingbar.BaseRatingBar

class RatingChangeListener(
    private val babyimg: ImageView,
    private val activity: MainActivity,
    private val prefs: SharedPreferences?,
    private val textRating: TextView,
    private val context: Context,
    private val isDarkMode: Boolean
) : BaseRatingBar.OnRatingChangeListener {

    override fun onRatingChange(
        ratingBar: BaseRatingBar?, rating: Float,
        fromUser: Boolean
    ) {
        // Changes set from code are ignored, so they never open the store or write prefs.
        if (!fromUser) return

        // Any exception is printed and swallowed, so the rating bar never receives it.
        try {
            // Exact whole values pick images one to four. Above four, such as 4.5 or 5, takes the
            // top branch. Fractions below four, such as 2.5, match nothing and keep the previous
            // image.
            when {
                rating == 1.0f -> babyimg.setImageResource(R.drawable.star1)
                rating == 2.0f -> babyimg.setImageResource(R.drawable.star2)
                rating == 3.0f -> babyimg.setImageResource(R.drawable.star3)
                rating == 4.0f -> babyimg.setImageResource(R.drawable.star4)
                rating > 4.0f -> {
                    // Top rating: open the store page and mark the review as done
                    activity.setNavReady(true)
                    babyimg.setImageResource(R.drawable.star5)

                    activity.openPlayStore(activity.packageName)

                    activity.getReviewDialog()?.dismiss()
                    prefs?.edit()?.putBoolean("reviewIsComplete", true)?.apply()
                }
            }

            // A rating of 1 or more gets the full colour. A rating of 0 gets the 35 variant.
            if (rating >= 1f) {
                textRating.setTextColor(context.resources.getColor(if (isDarkMode) R.color.white else R.color.black))
            } else {
                textRating.setTextColor(context.resources.getColor(if (isDarkMode) R.color.white_35 else R.color.black_35))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
