/*
 * Chooses, sizes and plays a Lottie charging animation in a notch view. A fixed list of models
 * pairs character and background assets with scale and ratio values. selectAnimation stores an
 * index and resolves currentModel through modelFactory, which swaps in a promo model and sets
 * specialEvent when MyAppIsland reports a promo. startAnimation sizes the view from a height, or
 * waits one posted frame when the height is 0. It then loads the character asset asynchronously,
 * plays it and passes the height times the model's dimension to the callback.
 */
package app.notch2

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.zentenix.notchscreenviex.Models.BatteryNotchModel
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

object ChargingAnimManager {
    /**
     * Delegates to selectModel, so the promo checks run again on every selectAnimation call rather
     * than once.
     */
    val modelFactory: (Context) -> BatteryNotchModel = { context -> selectModel(context) }
    /**
     * Must stay within 0 until models.size, because selectModel indexes the list without a bounds
     * check.
     */
    var selectedIndex = 0

    /**
     * Each of the 22 entries has a number equal to its position, so selectedIndex also equals the
     * model number for list entries; entries that omit dimension get the model's default.
     */
    val models =
        arrayListOf(
            BatteryNotchModel(
                0,
                "charginganims/0_ghost.json",
                "charginganims/0_Ghost_BG.lottie",
                dimension = 1f,
            ),
            BatteryNotchModel(
                1,
                "charginganims/1_amongUs.json",
                "charginganims/1_AmongUs_BG.json",
            ),
            BatteryNotchModel(
                2,
                "charginganims/2_crab.json",
                "charginganims/2_Crab_BG.json",
                dimension = 1.6657143f,
            ),
            BatteryNotchModel(
                3,
                "charginganims/3_car.json",
                "charginganims/3_Car_BG.json",
                0.9f,
                0.9f,
                2f,
            ),
            BatteryNotchModel(
                4,
                "charginganims/4_bee.json",
                "charginganims/4_Bee_BG.json",
            ),
            BatteryNotchModel(
                5,
                "charginganims/5_heart.lottie",
                "charginganims/5_Heart_BG.json",
                dimension = 1.4545455f,
            ),
            BatteryNotchModel(
                6,
                "charginganims/6_emoji.json",
                "charginganims/6_Emoji_BG.json",
            ),
            BatteryNotchModel(
                7,
                "charginganims/7_snail.json",
                "charginganims/7_Snail_BG.json",
                1.1f,
                1.1f,
            ),
            BatteryNotchModel(
                8,
                "charginganims/8_hand.json",
                "charginganims/8_Hand_BG.json",
            ),
            BatteryNotchModel(
                9,
                "charginganims/9_waterMelon.json",
                "charginganims/9_WaterMelon_BG.json",
            ),
            BatteryNotchModel(
                10,
                "charginganims/10_shark.json",
                "charginganims/10_BatteryLiquid_BG.json",
            ),
            BatteryNotchModel(
                11,
                "charginganims/11_flash.json",
                "charginganims/11_Flash_BG.json",
            ),
            BatteryNotchModel(
                12,
                "charginganims/12_bettle.json",
                "charginganims/12_Bettle_BG.json",
                dimension = 1.6129032f,
            ),
            BatteryNotchModel(
                13,
                "charginganims/13_pumpkin.json",
                "charginganims/13_Pumpkin_BG.json",
            ),
            BatteryNotchModel(
                14,
                "charginganims/14_fruit.json",
                "charginganims/14_Fruit_BG.json",
            ),
            BatteryNotchModel(
                15,
                "charginganims/15_magicWand.json",
                "charginganims/15_MagicWand_BG.json",
                dimension = 2.456221f,
            ),
            BatteryNotchModel(
                16,
                "charginganims/16_robot.json",
                "charginganims/16_Robot_BG.json",
                1.2f,
                1.2f,
                0.6666667f,
            ),
            BatteryNotchModel(
                17,
                "charginganims/17_shoes.json",
                "charginganims/17_Shoes_BG.json",
                dimension = 1.5f,
            ),
            BatteryNotchModel(
                18,
                "charginganims/18_snowMan.json",
                "charginganims/18_SnowMan_BG.json",
                1.2f,
                1.2f,
                0.868f,
            ),
            BatteryNotchModel(
                19,
                "charginganims/19_ninja.json",
                "charginganims/19_Ninja_BG.json",
            ),
            BatteryNotchModel(
                20,
                "charginganims/20_ball.json",
                "charginganims/20_Ball_BG.json",
            ),
            BatteryNotchModel(
                21,
                "charginganims/21_juice.json",
                "charginganims/21_Juice_BG.json",
            ),
        )
    var currentModel: BatteryNotchModel

    init {
        // Uses list entry 0 directly and skips the promo checks, so specialEvent stays false until
        // selectAnimation is first called.
        currentModel = models[selectedIndex]
    }

    /**
     * Sankranti is checked first and wins when both promos are active; promo models use numbers
     * 101 and 102, outside the list's 0–21 range.
     */
    private fun selectModel(context: Context): BatteryNotchModel {
        return if (MyAppIsland.Companion.isSankrantiPromo(context)) {
            specialEvent = true
            return BatteryNotchModel(
                number = 101,
                character = "charginganims/charging_notch_in_makar_sankranti.json",
                background = "charginganims/charging_notch_in_makar_sankranti_bg.json",
                dimension = 1.5f,
            )
        } else if (MyAppIsland.Companion.isRepublicDayPromo(context)) {
            specialEvent = true
            return BatteryNotchModel(
                number = 102,
                character = "charginganims/charging_notch_in_republic_day.json",
                background = "charginganims/charging_notch_in_republic_day_bg.json",
                dimension = 1.2f,
            )
        } else {
            specialEvent = false
            // Reached only when neither promo is active, and the flag is cleared first so that an
            // earlier promo result does not linger.
            return models[selectedIndex]
        }
    }

    /**
     * Its initializer runs after the init block in declaration order, so if init ever called
     * selectModel, this line would reset the flag to false.
     */
    var specialEvent = false
        private set

    fun selectAnimation(index: Int, context: Context) {
        // Must be set before the factory runs, because selectModel reads it; a promo result still
        // records the index for later non-promo calls.
        selectedIndex = index
        currentModel = modelFactory(context)
    }

    /**
     * Does nothing if either view is null; a height of 0 means the container has not been measured
     * yet.
     */
    fun startAnimation(
        notchLottieView: LottieAnimationView?,
        constraintLayout: View?,
        height: Int,
        animation: BatteryNotchModel,
        onEnd: (Int) -> Unit,
    ) {
        if (notchLottieView != null && constraintLayout != null) {
            // Seeded with the given height and later overwritten with the measured height in
            // applyAfterMeasure.
            val viewWidth = Ref.IntRef()
            viewWidth.element = height
            if (height == 0) {
                // Wait for layout so the height is known
                constraintLayout.post {
                    // Reads the container height inside the posted runnable; if it is still 0, the
                    // view is sized from 0 and the callback receives 0.
                    applyAfterMeasure(
                        viewWidth,
                        constraintLayout,
                        notchLottieView,
                        animation,
                        onEnd,
                    )
                }
            } else {
                setupAnimationView(notchLottieView, constraintLayout, height, animation, onEnd)
            }
        }
    }

    private fun applyAfterMeasure(
        viewWidth: Ref.IntRef,
        constraintLayout: View,
        notchLottieView: LottieAnimationView,
        model: BatteryNotchModel,
        getHeight: (Int) -> Unit,
    ) {

        val currentHeight = constraintLayout.height
        viewWidth.element = currentHeight
        setupAnimationView(notchLottieView, constraintLayout, currentHeight, model, getHeight)
    }

    /**
     * Sizes the animation view by the model's ratio and scale and loads its composition.
     *
     * @param notchLottieView The view to set up
     * @param constraintLayout Nothing is done when this is null
     * @param initialWidth The height the animation is sized from
     * @param model The animation model to use
     * @param getHeight Receives the height scaled by the model's ratio once loaded
     */
    private fun setupAnimationView(
        notchLottieView: LottieAnimationView?,
        constraintLayout: View?,
        initialWidth: Int,
        model: BatteryNotchModel,
        getHeight: (Int) -> Unit,
    ) {
        if (notchLottieView == null || constraintLayout == null) return

        // The cast requires the animation view's parent to be a ConstraintLayout; any other parent
        // throws ClassCastException.
        val params = notchLottieView.layoutParams as ConstraintLayout.LayoutParams
        // Builds a width:height ratio string, for example dimension 1.6657143 gives "1.6657143:1".
        params.dimensionRatio = "${model.dimension}:1"
        // The layout params are assigned back so the view picks up the ratio change in its next
        // layout pass.
        notchLottieView.layoutParams = params

        notchLottieView.scaleX = model.scaleX
        notchLottieView.scaleY = model.scaleY
        // Clears any horizontal offset left over from an earlier animation on the same view.
        notchLottieView.translationX = 0f

        // The asset loads asynchronously and only the success listener is attached, so the
        // callback never fires if loading fails.
        LottieCompositionFactory.fromAsset(notchLottieView.context, model.character)
            .addListener { composition ->
                playCompositionAnimation(notchLottieView, getHeight, initialWidth, model, composition)
            }
    }

    /**
     * Applies the composition to the view and reports the scaled size.
     *
     * @param notchLottieView The view to animate
     * @param getHeight Receives the height scaled by the model's ratio
     * @param initialWidth The height the animation is sized from
     * @param model The animation model to use
     * @param composition The Lottie composition to apply
     */
    private fun playCompositionAnimation(
        notchLottieView: LottieAnimationView,
        getHeight: (Int) -> Unit,
        initialWidth: Int,
        model: BatteryNotchModel,
        composition: LottieComposition,
    ) {
        notchLottieView.setComposition(composition)
        notchLottieView.playAnimation()
        // Fires right after playback starts, not when it ends; for example, 40 × 1.6657143 =
        // 66.63, which rounds to 67.
        getHeight((initialWidth * model.dimension).roundToInt())
    }
}
