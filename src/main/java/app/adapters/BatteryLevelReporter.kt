/*
 * Shows one card per entry of ChargingAnimManager.models, each previewing a charging notch: a
 * background Lottie animation whose width follows the battery percent, a character animation
 * placed at the end of that bar, and a percent label. bind stores the model number in the holder,
 * paints the label and selection background, then, once the card is laid out, measures it, loads
 * both compositions from assets and attaches an update listener and click handler to the model.
 * Each asset and layout callback compares the holder's animationNumber with its model's number, so
 * work for a model the recycled holder no longer shows is dropped. percent, playedPositions,
 * notchHeight and containerWidth are shared by all holders, and the coroutine scope ends when the
 * adapter is detached.
 */
package app.adapters

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.notch2.ChargingAnimManager
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.Models.BatteryNotchModel
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customviews.FlexibleAspectRatioLayout
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.utils.SelectionListener
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.RenderMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.math.min

class BatteryLevelReporter(
    val context: Context,
    val listener: SelectionListener?,
    val darkMode: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * percent is the battery level every holder reads, in 0..100 for the width math to fit.
     * playedPositions is checked against animationNumber, which is a model number and not an
     * adapter position; a number in it lets its animations start as soon as their composition
     * loads.
     */
    companion object {
        var percent = 0
        val playedPositions = mutableSetOf<Int>()
    }

    /**
     * Both are overwritten from mainCard's size by each bind that reaches layout, so every holder
     * uses the size of the card measured last.
     */
    var notchHeight = 0
    var containerWidth = 0

    /**
     * The SupervisorJob keeps one failing child from cancelling the others. After
     * onDetachedFromRecyclerView cancels the scope, any later launch on it never runs its block.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Read live from the shared model list, so changes to that list need a matching notify call on
     * this adapter.
     */
    override fun getItemCount(): Int = ChargingAnimManager.models.size

    fun bindAnimation(holder: BatteryViewHolder, position: Int) {
        val animation = ChargingAnimManager.models[position]
        holder.bind(animation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatteryViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_notch_battery_animation, parent, false)
        return BatteryViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever returns BatteryViewHolder, so the cast holds for every view
        // type.
        bindAnimation(holder as BatteryViewHolder, position)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        scope.cancel()
    }

    inner class BatteryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout = itemView.findViewById<FlexibleAspectRatioLayout>(R.id.rootLayout)
        val mainCard = itemView.findViewById<CardView>(R.id.mainNotch)
        private val amongUsImage = itemView.findViewById<ImageView>(R.id.amongUsImage)
        val backgroundAnimation = itemView.findViewById<LottieAnimationView>(R.id.background)
        val characterAnimation = itemView.findViewById<LottieAnimationView>(R.id.CharacterNormal)
        val chargingView = itemView.findViewById<LinearLayout>(R.id.chargingView)
        val batteryPercentage = itemView.findViewById<TextView>(R.id.batteryPercentage)
        val chargingView2 = itemView.findViewById<LinearLayout>(R.id.chargingView2)
        val batteryPercentage2 = itemView.findViewById<TextView>(R.id.batteryPercentage2)

        /**
         * Number of the model this holder shows now; async callbacks compare against it to ignore
         * results meant for an earlier model.
         */
        var animationNumber = 0
        /**
         * Index 0 tracks the background animation and index 1 the character; true means
         * playAnimation was already called, so it is not restarted.
         */
        val playingFlags = mutableListOf(false, false)

        /**
         * Called through post so the image's height is already measured when it is copied into the
         * width.
         */
        private fun syncImageWidth() {
            // Keep a square look
            amongUsImage.layoutParams.width = amongUsImage.height
        }

        /**
         * The listener added here only fires on a successful load, so a missing or broken asset
         * never reaches the callback and leaves the view without a composition.
         */
        private fun loadAnimation(context: Context, key: String, callback: (LottieComposition) -> Unit) {
            LottieCompositionFactory.fromAsset(context, key).addListener { callback(it) }
        }

        /**
         * Returns as soon as the load starts; the composition is applied later in the callback,
         * either right away if the view has a settled layout or on its next layout change.
         */
        private suspend fun loadPrimaryAnimation(model: BatteryNotchModel) {
            loadAnimation(context, model.background) { image ->
                if (animationNumber != model.number) return@loadAnimation
                if (backgroundAnimation.isLaidOut && !backgroundAnimation.isLayoutRequested) {
                    // Bar width is the percent share of the card, truncated: containerWidth 400
                    // and percent 45 give 180 px.
                    backgroundAnimation.layoutParams.width = (containerWidth * percent) / 100
                    backgroundAnimation.setComposition(image)

                    // Starts only for model numbers listed in playedPositions and only once;
                    // otherwise the animation waits for setPlaying.
                    if (!playingFlags[0] && playedPositions.contains(animationNumber)) {
                        backgroundAnimation.playAnimation()
                        playingFlags[0] = true
                    }
                    // requestLayout is needed because the width was changed through layoutParams.
                    backgroundAnimation.invalidate()
                    backgroundAnimation.requestLayout()
                } else {
                    backgroundAnimation.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int,
                        ) {
                            // Removed first so the listener runs once per load; the number is
                            // checked again because the holder may have been rebound before the
                            // layout came.
                            v.removeOnLayoutChangeListener(this)
                            if (animationNumber != model.number) return
                            backgroundAnimation.layoutParams.width = (containerWidth * percent) / 100
                            backgroundAnimation.setComposition(image)
                            if (!playingFlags[0] && playedPositions.contains(animationNumber)) {
                                backgroundAnimation.playAnimation()
                                playingFlags[0] = true
                            }
                            backgroundAnimation.invalidate()
                            backgroundAnimation.requestLayout()
                        }
                    })
                }
            }
        }

        /**
         * The character is sized to the notch height, made height × dimension wide, then scaled,
         * and shifted so its right edge sits at the end of the bar.
         */
        private suspend fun loadSecondaryAnimation(model: BatteryNotchModel) {
            loadAnimation(context, model.character) { image ->
                if (animationNumber != model.number) return@loadAnimation
                if (characterAnimation.isLaidOut && !characterAnimation.isLayoutRequested) {
                    val targetWidth = (containerWidth * percent) / 100

                    characterAnimation.layoutParams.height = notchHeight
                    characterAnimation.layoutParams.width = (notchHeight * model.dimension).toInt()
                    characterAnimation.scaleX = model.scaleX
                    characterAnimation.scaleY = model.scaleY
                    characterAnimation.setComposition(image)
                    characterAnimation.visibility = View.VISIBLE

                    // charWidth is the scaled width. With containerWidth 400, percent 60,
                    // notchHeight 40, dimension 1.5 and scaleX 1: target 240, charWidth 60,
                    // maxTrans 340, so translateX is min(180, 340) = 180. At percent 10 the target
                    // 40 is below 60, giving 0; at 100 it is maxTrans, 340.
                    val charWidth = (notchHeight * model.dimension) * model.scaleX
                    val maxTrans = (containerWidth - charWidth)

                    val translateX = when {
                        targetWidth < charWidth -> 0f
                        percent != 100 -> min((targetWidth - charWidth).toFloat(), maxTrans)
                        else -> maxTrans
                    }
                    characterAnimation.translationX = translateX

                    if (!playingFlags[1] && playedPositions.contains(animationNumber)) {
                        characterAnimation.playAnimation()
                        playingFlags[1] = true
                    }
                    // Posted so the recalculation runs after the new layout params take effect and
                    // can use the measured width.
                    characterAnimation.post { launchTranslation() }
                } else {
                    characterAnimation.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int,
                        ) {
                            // Same one-shot removal and stale-model check as the background
                            // listener.
                            v.removeOnLayoutChangeListener(this)
                            if (animationNumber != model.number) return

                            val targetWidth = (containerWidth * percent) / 100

                            characterAnimation.layoutParams.height = notchHeight
                            characterAnimation.layoutParams.width = (notchHeight * model.dimension).toInt()
                            characterAnimation.scaleX = model.scaleX
                            characterAnimation.scaleY = model.scaleY
                            characterAnimation.setComposition(image)
                            characterAnimation.visibility = View.VISIBLE

                            val charWidth = (notchHeight * model.dimension) * model.scaleX
                            val maxTrans = (containerWidth - charWidth)

                            val translateX = when {
                                targetWidth < charWidth -> 0f
                                percent != 100 -> min((targetWidth - charWidth).toFloat(), maxTrans)
                                else -> maxTrans
                            }
                            characterAnimation.translationX = translateX

                            if (!playingFlags[1] && playedPositions.contains(animationNumber)) {
                                characterAnimation.playAnimation()
                                playingFlags[1] = true
                            }
                            characterAnimation.post { launchTranslation() }
                        }
                    })
                }
            }
        }

        /**
         * Recomputes bar width, label, character offset and charging view from the current
         * percent. It is called at the end of bind, after each character load, and from the
         * model's onDismiss, which is how a new percent reaches a card already on screen. Here
         * charWidth is the measured, unscaled view width, unlike the load path, which multiplies
         * by scaleX.
         */
        private fun launchTranslation() {
            // Dispatchers.Main replaces the scope's immediate dispatcher, so the block is posted
            // and runs after the calling code returns instead of inline.
            scope.launch(Dispatchers.Main) {
                val targetWidth = (containerWidth * percent) / 100
                backgroundAnimation.layoutParams.width = targetWidth

                val charWidth = characterAnimation.width
                val maxTrans = containerWidth - charWidth

                // The text is the number, a thin space, the percent sign and a trailing space; the
                // span from length − 2 to length − 1 covers only the sign. For 45 the text has
                // five characters and the span is index 3 to 4, drawn at 60% size.
                val percentText = "$percent\u2009% "
                val tempText = SpannableString(percentText)
                tempText.setSpan(RelativeSizeSpan(0.6f), percentText.length - 2, percentText.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                batteryPercentage.text = tempText
                batteryPercentage2.text = tempText

                val translateX = when {
                    targetWidth < charWidth -> 0f
                    percent != 100 -> min((targetWidth - charWidth).toFloat(), maxTrans.toFloat())
                    else -> maxTrans.toFloat()
                }
                characterAnimation.translationX = translateX

                // Above 70 the second charging view shows; exactly 70 still picks the first one.
                if (percent > 70) {
                    chargingView2.visibility = View.VISIBLE
                    chargingView.visibility = View.GONE
                } else {
                    chargingView2.visibility = View.GONE
                    chargingView.visibility = View.VISIBLE
                }
            }
        }

        /**
         * For each animation, playing starts it only if its composition is loaded and its flag is
         * clear, and pausing clears the flag. With no composition the flag is cleared, so the load
         * callback can start it later, though only for numbers in playedPositions.
         */
        fun setPlaying(playing: Boolean) {
            if (backgroundAnimation.composition != null) {
                if (playing) {
                    if (!playingFlags[0]) {
                        playingFlags[0] = true
                        backgroundAnimation.playAnimation()
                    }
                } else {
                    playingFlags[0] = false
                    backgroundAnimation.pauseAnimation()
                }
            } else {
                playingFlags[0] = false
            }

            if (characterAnimation.composition != null) {
                if (playing) {
                    if (!playingFlags[1]) {
                        playingFlags[1] = true
                        characterAnimation.playAnimation()
                    }
                } else {
                    playingFlags[1] = false
                    characterAnimation.pauseAnimation()
                }
            } else {
                playingFlags[1] = false
            }
        }

        /**
         * animationNumber and the flags are reset before any async work, so callbacks started for
         * this holder's previous model fail their number check.
         */
        fun bind(animation: BatteryNotchModel) {
            characterAnimation.setRenderMode(RenderMode.HARDWARE)
            backgroundAnimation.setRenderMode(RenderMode.HARDWARE)
            animationNumber = animation.number
            playingFlags[0] = false
            playingFlags[1] = false

            // The image is shown only for the model numbered 1.
            amongUsImage.visibility = if (animation.number == 1) View.VISIBLE else View.GONE
            amongUsImage.post { syncImageWidth() }

            // Shrink the percent sign
            val percentText = "$percent\u2009% "
            val tempText = SpannableString(percentText)
            tempText.setSpan(RelativeSizeSpan(0.6f), percentText.length - 2, percentText.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            batteryPercentage.text = tempText
            batteryPercentage2.text = tempText

            // Same 70 threshold as launchTranslation, so both paths pick the same view.
            if (percent > 70) {
                chargingView2.visibility = View.VISIBLE
                chargingView.visibility = View.GONE
            } else {
                chargingView2.visibility = View.GONE
                chargingView.visibility = View.VISIBLE
            }

            // Four backgrounds: selected or not, crossed with light or dark mode.
            if (animation.selected) {
                rootLayout.setBackgroundResource(if (!darkMode) R.drawable.bg_with_border_5_blue_light else R.drawable.bg_with_border_5_blue_dark)
            } else {
                rootLayout.setBackgroundResource(if (!darkMode) R.drawable.bg_corner5_white else R.drawable.bg_corner5_dark)
            }

            // Layout is checked on rootLayout, but the sizes come from mainCard; without a settled
            // layout, the work waits for one layout change.
            if (rootLayout.isLaidOut && !rootLayout.isLayoutRequested) {
                containerWidth = mainCard.width
                notchHeight = mainCard.height

                // The launch runs inline because of Main.immediate, and both loads return at once,
                // so the try covers only starting the loads and attaching the listeners, not the
                // later Lottie callbacks.
                scope.launch {
                    try {
                        loadPrimaryAnimation(animation)
                        loadSecondaryAnimation(animation)

                        // Replaced on every bind, so only the holder bound to this model most
                        // recently gets its calls. onDismiss redraws with the current percent;
                        // select ignores its index and repaints from animation.selected.
                        animation.update = object : SelectionListener {
                            override fun onDismiss() = launchTranslation()
                            override fun select(index: Int) {
                                // A recycled holder shows another model now: that one's bind paints it.
                                if (animationNumber != animation.number) return
                                if (animation.selected) {
                                    rootLayout.setBackgroundResource(if (!darkMode) R.drawable.bg_with_border_5_blue_light else R.drawable.bg_with_border_5_blue_dark)
                                } else {
                                    rootLayout.setBackgroundResource(if (!darkMode) R.drawable.bg_corner5_white else R.drawable.bg_corner5_dark)
                                }
                            }
                        }

                        // A click stores the model number in NotchPreferences before passing it to
                        // the listener. The click handler is set only after layout.
                        rootLayout.setOnClickListener {
                            NotchPreferences.setChargingConnectPopupNotchNumber(context, animation.number)
                            listener?.select(animation.number)
                        }
                    } catch (e: Exception) {
                    }
                }
            } else {
                rootLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        // Same stale-model check as the loaders, since the holder may have been
                        // rebound before the card was laid out.
                        if (animationNumber != animation.number) return
                        containerWidth = mainCard.width
                        notchHeight = mainCard.height

                        scope.launch {
                            try {
                                loadPrimaryAnimation(animation)
                                loadSecondaryAnimation(animation)

                                animation.update = object : SelectionListener {
                                    override fun onDismiss() = launchTranslation()
                                    override fun select(index: Int) {
                                        if (animationNumber != animation.number) return
                                        if (animation.selected) {
                                            rootLayout.setBackgroundResource(if (!darkMode) R.drawable.bg_with_border_5_blue_light else R.drawable.bg_with_border_5_blue_dark)
                                        } else {
                                            rootLayout.setBackgroundResource(if (!darkMode) R.drawable.bg_corner5_white else R.drawable.bg_corner5_dark)
                                        }
                                    }
                                }

                                rootLayout.setOnClickListener {
                                    NotchPreferences.setChargingConnectPopupNotchNumber(context, animation.number)
                                    listener?.select(animation.number)
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                })
            }
            // Runs on both branches, posted after bind returns; before layout, it uses whatever
            // containerWidth and character width the views hold at that moment.
            launchTranslation()
        }
    }
}
