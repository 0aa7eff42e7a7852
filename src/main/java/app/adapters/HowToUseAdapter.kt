/*
 * Shows a series of how-to pages. Page i takes its title, description, Lottie animation and
 * placeholder background from index i of four parallel resource-id arrays. A still background
 * stays on screen until the animation's composition loads, and then it is hidden. Two flags decide
 * whether each page leaves room for a big or a medium native view; the big one wins when both are
 * set.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieOnCompositionLoadedListener

import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.DynamicInfoActivity
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView

class HowToUseAdapter(
    private val activity: DynamicInfoActivity,
    private val titles: Array<Int>,
    private val images: Array<Int>,
    private val descriptions: Array<Int>,
    private val backgrounds: Array<Int>,
    private val showBigNative: Boolean,
    private val showMediumNative: Boolean
) : RecyclerView.Adapter<HowToUseAdapter.HowToUseViewHolder>() {

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): HowToUseViewHolder {
        return HowToUseViewHolder(
            LayoutInflater.from(activity).inflate(
                R.layout.howtousexml,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(
        howToUseViewHolder: HowToUseViewHolder, i: Int
    ) {
        howToUseViewHolder.titleText.setResId(titles[i])
        howToUseViewHolder.descriptionText.setResId(descriptions[i])
        // The images array holds the ids passed to LottieAnimationView.setAnimation, not image
        // drawables.
        howToUseViewHolder.animationView.setAnimation(images[i])
        howToUseViewHolder.imageBack.setImageResource(backgrounds[i])
        // A recycled holder may still have this view GONE from an earlier page, so it is shown
        // again before the new animation loads.
        howToUseViewHolder.imageBack.visibility = View.VISIBLE
        // Hide the placeholder background once the animation is ready
        howToUseViewHolder.animationView.removeAllLottieOnCompositionLoadedListener()
        // The removal just above drops listeners from earlier binds of this recycled holder.
        // Without it, an old page's listener would stay attached beside the new one.
        howToUseViewHolder.animationView.addLottieOnCompositionLoadedListener(LottieOnCompositionLoadedListener { howToUseViewHolder.imageBack.visibility = View.GONE })
        // Big takes precedence: the medium view is hidden and the method returns. With both flags
        // false, both views end up GONE.
        if (showBigNative) {
            howToUseViewHolder.bigNativeView.visibility = View.VISIBLE
            howToUseViewHolder.mediumNativeView.visibility = View.GONE
            return
        }
        howToUseViewHolder.bigNativeView.visibility = View.GONE
        if (showMediumNative) {
            howToUseViewHolder.mediumNativeView.visibility = View.VISIBLE
        } else {
            howToUseViewHolder.mediumNativeView.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        // The count comes from titles alone, so images, descriptions and backgrounds need at least
        // as many entries. Otherwise binding the last pages throws ArrayIndexOutOfBoundsException.
        return titles.size
    }

    /**
     * Looks up each child view once per inflated row, so binding only assigns values.
     */
    class HowToUseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: MyLanguageTextView = itemView.findViewById(R.id.txtheading)
        val descriptionText: MyLanguageTextView = itemView.findViewById(R.id.txtdiscription)
        val animationView: LottieAnimationView = itemView.findViewById(R.id.lottieHtuPager)
        val imageBack: ImageView = itemView.findViewById(R.id.imgBackHTU)
        val bigNativeView: View = itemView.findViewById(R.id.viewHeightBigNative)
        val mediumNativeView: View = itemView.findViewById(R.id.viewHeightMediumNative)
    }
}
