/*
 * Updates the star artwork and the label colour as the user rates. A top rating also opens the
 * store page for this package, closes the review dialog and saves reviewIsComplete.
 */
package com.zentenix.notchscreenview.activity

import android.content.Context
import android.content.SharedPreferences
import android.widget.ImageView
import android.widget.TextView
import com.zentenix.notchscreenview.R
import com.willy.ratingbar.BaseRatingBar

/** Star rating listener. When a rating above four stars is picked, the user's review is marked complete. */
class RatingChangeListener(
    private val starImage: ImageView,
    private val activity: MainActivity,
    private val preferences: SharedPreferences?,
    private val ratingText: TextView,
    private val context: Context,
    private val darkTheme: Boolean
) : BaseRatingBar.OnRatingChangeListener {

    override fun onRatingChange(ratingBar: BaseRatingBar, rating: Float, fromUser: Boolean) {
        // Rating changes made in code rather than by the user are ignored.
        if (fromUser) {
            try {
                // Ratings are compared exactly, so a half-step value such as 2.5 matches no branch
                // and the previous star image stays.
                when {
                    rating == 1f -> starImage.setImageResource(R.drawable.star1)
                    rating == 2f -> starImage.setImageResource(R.drawable.star2)
                    rating == 3f -> starImage.setImageResource(R.drawable.star3)
                    rating == 4f -> starImage.setImageResource(R.drawable.star4)
                    rating > 4f -> {
                        activity.isRatingSubmitted = true
                        starImage.setImageResource(R.drawable.star5)

                        val appPackageName = activity.packageName
                        activity.openAppStore(appPackageName)

                        activity.reviewDialog?.dismiss()
                        // When preferences is null, the safe calls skip the save.
                        preferences?.edit()?.putBoolean("reviewIsComplete", true)?.apply()
                    }
                }
                // Any rating of 1 or more gives the label full colour. A rating of 0 dims it to
                // the 35 variants.
                if (rating >= 1) {
                    ratingText.setTextColor(
                        context.resources.getColor(if (darkTheme) R.color.white else R.color.black)
                    )
                } else {
                    ratingText.setTextColor(
                        context.resources.getColor(if (darkTheme) R.color.white_35 else R.color.black_35)
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }
}
