/*
 * Shows a screen of ten FAQ questions whose answers expand and collapse with a height animation
 * while an arrow rotates. It logs analytics when opened, on back and on each question tap, and
 * picks one banner ad source at startup. Each question listener goes through a companion on*
 * wrapper to a track* method, which logs QuestionNButton and passes that question's answer view
 * and arrow from binding to toggleAnswer. toggleAnswer chooses by the answer's current visibility:
 * a visible answer collapses, any other expands. binding is filled in onCreate, and the handlers
 * read views only through it.
 */
package com.zentenix.notchscreenviex.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.nativead.NativeBannerHelper
import app.notch2.QuickToggleHelper
import app.recorder.AnimationTracker
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.facebook.ads.NativeAdLayout
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import viewbinding.FaqLayoutBinding

class FAQActivity : AppCompatActivity() {

    /**
     * Null until onCreate inflates it. The handlers use safe calls, so with a null binding
     * toggleAnswer receives null and does nothing.
     */
    @JvmField
    var binding: FaqLayoutBinding? = null

    /**
     * Sets the view to GONE when the collapse animation ends. This lets toggleAnswer's visibility
     * check choose expand on the next tap; without it, a zero-height view would stay VISIBLE and
     * every later tap would collapse it again.
     */
    class HideOnEndListener(
        private val view: View
    ) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(
            animation: Animator
        ) {
            view.visibility = View.GONE
        }
    }

    companion object {

        /**
         * Passed as a function reference to setOnApplyWindowInsetsListener in onCreate.
         */
        @JvmStatic
        fun onApplyInsets(v: View, insets: WindowInsetsCompat) = applySystemBarPadding(v, insets)

        @JvmStatic
        fun onQuestion3Click(activity: FAQActivity, view: View) = trackQuestion3Click(activity, view)

        @JvmStatic
        fun onQuestion9Click(activity: FAQActivity, view: View) = trackQuestion9Click(activity, view)

        /**
         * Collapse and expand frames do the same work, copying the animated int into the height,
         * so this only forwards to applyExpandHeight.
         */
        @JvmStatic
        fun applyCollapseHeight(view: View, animator: ValueAnimator) = applyExpandHeight(view, animator)

        /**
         * The cast to Int holds because collapse and expand build their animators with ofInt.
         * requestLayout is what makes each new height take effect. For example, collapsing from
         * 240 px gives heights falling from 240 to 0 over 300 ms.
         */
        @JvmStatic
        fun applyExpandHeight(view: View, animator: ValueAnimator) {
            view.layoutParams.height = animator.animatedValue as Int
            view.requestLayout()
        }

        /**
         * Pads the root view by the system bar insets so content is not drawn under the bars after
         * enableEdgeToEdge. The insets are returned unconsumed, so child views still receive them.
         */
        @JvmStatic
        private fun applySystemBarPadding(
            v: View,
            insets: WindowInsetsCompat
        ): WindowInsetsCompat {
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            return insets
        }

        @JvmStatic
        fun trackBackClick(activity: FAQActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FAQScreen",
                "BackButton"
            )
            activity.onBackPressed()
        }

        /**
         * Every trackQuestionN follows the same pattern: log QuestionNButton, then toggle answerN
         * with arrowN. The number in the event name and in the binding fields must match for the
         * log to describe the answer that moves.
         */
        @JvmStatic
        fun trackQuestion9Click(activity: FAQActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FAQScreen",
                "Question9Button"
            )
            activity.toggleAnswer(
                activity.binding?.answer9,
                activity.binding?.arrow9
            )
        }

        @JvmStatic
        fun trackQuestion10Click(activity: FAQActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FAQScreen",
                "Question10Button"
            )
            activity.toggleAnswer(
                activity.binding?.answer10,
                activity.binding?.arrow10
            )
        }

        @JvmStatic
        fun trackQuestion1Click(activity: FAQActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FAQScreen",
                "Question1Button"
            )
            activity.toggleAnswer(activity.binding?.answer1, activity.binding?.arrow1)
        }

        @JvmStatic
        fun trackQuestion2Click(activity: FAQActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FAQScreen",
                "Question2Button"
            )
            activity.toggleAnswer(
                activity.binding?.answer2,
                activity.binding?.arrow2
            )
        }

        @JvmStatic
        fun trackQuestion3Click(activity: FAQActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FAQScreen",
                "Question3Button"
            )
            activity.toggleAnswer(
                activity.binding?.answer3,
                activity.binding?.arrow3
            )
        }

        @JvmStatic
        fun trackQuestion4Click(activity: FAQActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FAQScreen",
                "Question4Button"
            )
            activity.toggleAnswer(
                activity.binding?.answer4,
                activity.binding?.arrow4
            )
        }

        @JvmStatic
        fun trackQuestion5Click(activity: FAQActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FAQScreen",
                "Question5Button"
            )
            activity.toggleAnswer(
                activity.binding?.answer5,
                activity.binding?.arrow5
            )
        }

        @JvmStatic
        fun trackQuestion6Click(activity: FAQActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FAQScreen",
                "Question6Button"
            )
            activity.toggleAnswer(activity.binding?.answer6, activity.binding?.arrow6)
        }

        /**
         * The on* wrappers appear in no particular order, and each one only forwards to its track*
         * method.
         */
        @JvmStatic
        fun onQuestion7Click(activity: FAQActivity, view: View) = trackQuestion7Click(activity, view)

        @JvmStatic
        fun trackQuestion7Click(activity: FAQActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FAQScreen",
                "Question7Button"
            )
            activity.toggleAnswer(activity.binding?.answer7, activity.binding?.arrow7)
        }

        @JvmStatic
        fun onQuestion4Click(activity: FAQActivity, view: View) = trackQuestion4Click(activity, view)

        @JvmStatic
        fun trackQuestion8Click(activity: FAQActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "FAQScreen",
                "Question8Button"
            )
            activity.toggleAnswer(
                activity.binding?.answer8, activity.binding?.arrow8
            )
        }

        @JvmStatic
        fun onQuestion2Click(activity: FAQActivity, view: View) = trackQuestion2Click(activity, view)

        @JvmStatic
        fun onQuestion10Click(activity: FAQActivity, view: View) = trackQuestion10Click(activity, view)

        @JvmStatic
        fun onBackClick(activity: FAQActivity, view: View) = trackBackClick(activity, view)

        @JvmStatic
        fun onQuestion8Click(activity: FAQActivity, view: View) = trackQuestion8Click(activity, view)

        @JvmStatic
        fun onQuestion5Click(activity: FAQActivity, view: View) = trackQuestion5Click(activity, view)

        @JvmStatic
        fun onQuestion1Click(activity: FAQActivity, view: View) = trackQuestion1Click(activity, view)

        @JvmStatic
        fun onQuestion6Click(activity: FAQActivity, view: View) = trackQuestion6Click(activity, view)

        /**
         * Called by the animator's update listener on every frame.
         */
        @JvmStatic
        fun onCollapseUpdate(view: View, animator: ValueAnimator) = applyCollapseHeight(view, animator)

        @JvmStatic
        fun onExpandUpdate(view: View, animator: ValueAnimator) = applyExpandHeight(view, animator)

    }

    /**
     * Animates the height from the last measured height down to 0 over 300 ms, then
     * HideOnEndListener sets GONE. If setting this up throws, the view is hidden at once without
     * animation.
     */
    fun collapse(
        view: View
    ) {
        try {
            val animator =
                ValueAnimator.ofInt(view.measuredHeight, 0)

            animator.addUpdateListener { onCollapseUpdate(view, it) }

            animator.addListener(HideOnEndListener(view))

            animator.duration = 300
            animator.start()

        } catch (e: Exception) {
            view.visibility = View.GONE
        }
    }

    /**
     * Measures the view at exactly its parent's width and unrestricted height. This gives its full
     * wrapped height even while it is GONE, which becomes the animation target.
     */
    fun expand(
        view: View
    ) {
        try {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(
                    (view.parent as View).width,
                    View.MeasureSpec.EXACTLY
                ),
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
            )

            val targetHeight = view.measuredHeight

            // Height is set to 0 before the view becomes VISIBLE, so the answer does not flash at
            // full size before the animation starts. For example, with a target of 180 px the
            // height grows from 0 to 180 over 300 ms.
            view.layoutParams.height = 0
            view.visibility = View.VISIBLE

            val animator =
                ValueAnimator.ofInt(0, targetHeight)

            animator.addUpdateListener { onExpandUpdate(view, it) }

            animator.duration = 300
            animator.start()

        } catch (e: Exception) {
            // Fallback that shows the answer without animation when measuring or starting the
            // animator fails.
            view.visibility = View.VISIBLE
        }
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        // Inflated and set as the content view before any lookup, because findViewById and every
        // click handler depend on this layout.
        binding = FaqLayoutBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)

        // Requires a view with id main in FaqLayoutBinding's layout to receive the system bar
        // padding.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.main),
            ::onApplyInsets
        )

        MyAppIsland.logAnalyticsEvent(this, "FAQScreen", "Opened")

        binding?.backButton?.setOnClickListener { onBackClick(this, it) }
        AnimationTracker.attachPressFeedback(binding?.backButton)

        binding?.question1?.setOnClickListener { onQuestion1Click(this, it) }

        // The branches are checked in order: the country check first, then storeName containing
        // "google", then "fb", otherwise an image banner. A storeName containing both words takes
        // the google branch. Any exception is swallowed, so the screen still works without an ad.
        try {
            if (MyAppIsland.isCountryAllowedWithTag(this)) {
                NativeBannerHelper.showBanner(
                    this,
                    findViewById<RelativeLayout>(R.id.parentYandNative),
                    findViewById<FrameLayout>(R.id.frameYandNative)
                )
            } else if (
                !TextUtils.isEmpty(MyAppIsland.storeName) &&
                MyAppIsland.storeName.contains(
                    "google"
                )
            ) {
                NativeAdHelper.showUnifiedBannerAd(
                    this,
                    findViewById<FrameLayout>(R.id.framSmall),
                    findViewById<RelativeLayout>(R.id.rlBanner)
                )
            } else if (
                !TextUtils.isEmpty(MyAppIsland.storeName) &&
                MyAppIsland.storeName.contains(
                    "fb"
                )
            ) {
                AdBannerHelper2.loadBannerAd(
                    this,
                    findViewById<RelativeLayout>(R.id.relFasBanner),
                    findViewById<FrameLayout>(R.id.framefbattach),
                    findViewById<NativeAdLayout>(R.id.nativelayfbsLayout)
                )
            } else {
                AdBannerHelper2.showImageBanner(
                    this,
                    findViewById<RelativeLayout>(R.id.rlBanner),
                    findViewById<FrameLayout>(R.id.framSmall)
                )
            }
        } catch (e: Exception) {
        }

        // These listeners are set after the ad block. Because that block catches every exception,
        // an ad failure cannot stop them from being attached.
        binding?.question2?.setOnClickListener { onQuestion2Click(this, it) }
        binding?.question3?.setOnClickListener { onQuestion3Click(this, it) }
        binding?.question4?.setOnClickListener { onQuestion4Click(this, it) }
        binding?.question5?.setOnClickListener { onQuestion5Click(this, it) }
        binding?.question6?.setOnClickListener { onQuestion6Click(this, it) }
        binding?.question7?.setOnClickListener { onQuestion7Click(this, it) }
        binding?.question8?.setOnClickListener { onQuestion8Click(this, it) }
        binding?.question9?.setOnClickListener { onQuestion9Click(this, it) }
        binding?.question10?.setOnClickListener { onQuestion10Click(this, it) }
    }

    /**
     * Decides only by the answer's visibility. Taps during a running animation see the state as it
     * is at that moment; during a collapse, for example, the view is still VISIBLE, so a tap
     * starts another collapse.
     */
    fun toggleAnswer(
        answer: View?,
        arrow: ImageView?
    ) {
        // A null answer does nothing at all, and the arrow is left as it is.
        answer?.let {
            if (it.visibility == View.VISIBLE) {
                collapse(it)
                // The arrow turns in 200 ms, which is shorter than the 300 ms height animation, so
                // it finishes first.
                arrow?.animate()
                    ?.rotation(0f)
                    ?.setDuration(200)
                    ?.start()
            } else {
                expand(it)
                arrow?.animate()
                    ?.rotation(180f)
                    ?.setDuration(200)
                    ?.start()
            }
        }
    }
}
