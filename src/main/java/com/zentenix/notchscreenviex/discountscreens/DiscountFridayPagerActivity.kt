/*
 * Shows a full-screen run of five promo story pages in a ViewPager2, with a row of progress rails
 * that fill one after another and move the pager forward, closing the screen after the last page.
 * onCreate builds the story list, then the rails and their animators, then the pager, and starts
 * the first rail only after layout. The rails and animators share their index with the pages.
 * currentPage and progressPaused are shared by the page callback, the touch handler and the
 * animator listeners, so pausing and resuming only ever touch the animator of the shown page. Both
 * premium targets log an event, open the plans screen and finish this one.
 */
package com.zentenix.notchscreenviex.discountscreens

import adapters.FridayStoryPagerAdapter
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.WindowInsets
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2
import com.zentenix.notchscreenviex.Models.ModelFridayStory
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import kotlin.math.abs

class DiscountFridayPagerActivity : AppCompatActivity() {

    var pager: ViewPager2? = null
    var progressContainer: LinearLayout? = null
    private val premiumButton: LinearLayout by lazy { findViewById(R.id.btn_open_premium) }
    /**
     * Set only by onPageSelected. The animator end listeners compare against it, because cancel()
     * also ends an animator, and only the shown page's rail may move the pager.
     */
    private var currentPage = 0
    var progressPaused = false
    /**
     * Lets a first selection of page 0 from the pager's initial layout be skipped, since
     * startFirstStory starts that rail itself.
     */
    var isInitialSelectionDone = false
    private var closeButton: ImageView? = null

    // Clicker Bottom Instances
    private val clickerBottom: View by lazy { findViewById(R.id.viewClickerBottom) }

    // Touch handling
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var longPressTriggered = false
    private var touchMoved = false
    /**
     * A finger held still for 400 ms counts as a hold. Moving more than 25 raw pixels (not dp) on
     * either axis cancels both the hold and the tap.
     */
    private val holdDelay = 400L
    private val touchSlop = 25f
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Created anew on each ACTION_DOWN. The MOVE and UP branches unwrap it with !!, so they rely
     * on a DOWN having come first.
     */
    private var longPressRunnable: Runnable? = null

    /**
     * Its size sets the number of rails, animators and adapter pages, and the last index a tap can
     * go to.
     */
    var stories: List<ModelFridayStory> = emptyList()
    /**
     * Entry i animates the fill of rail child i in progressContainer and belongs to page i.
     */
    private val progressAnimators = mutableListOf<ObjectAnimator>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_friday_pager)

        enableEdgeToEdge()
        // Pads the root by the system bar insets so the content clears the bars while drawing edge
        // to edge.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v, insets -> applyInsetPadding(v, insets) }

        // On API 30+ the window is laid out behind the system bars and the status bar is kept
        // visible. Older versions use the legacy layout flags instead. Any exception here is
        // swallowed, so the screen still opens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.show(WindowInsets.Type.statusBars())
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            }
        } catch (ign: Exception) {}


        MyAppIsland.logEvent(this, eventCategory = "FridayStoryScreen", eventLabel = "ScreenShow")

        // Each story runs 5000 ms, so the whole run takes about 25 s if nobody touches it.
        stories = listOf(
            ModelFridayStory(
                getString(R.string.super1),getString(R.string.friday_sale),getString(R.string.end_soon),
                getString(R.string.all_live_activity_view), getString(R.string.track_every_live_activity_right_inside_the),
                R.drawable.story_img1,R.drawable.story_bg1, 5000L
            ),
            ModelFridayStory(
                getString(R.string.super1),getString(R.string.friday_sale),getString(R.string.end_soon),
                getString(R.string.all_live_activity_view), getString(R.string.track_every_live_activity_right_inside_the),
                R.drawable.story_img2, R.drawable.story_bg1, 5000L
            ),
            ModelFridayStory(
                getString(R.string.super1),getString(R.string.friday_sale),getString(R.string.end_soon),
                getString(R.string.live_weather_insights),  getString(R.string.stay_informed_with_real_time_weather),
                R.drawable.story_img3,R.drawable.story_bg1, 5000L
            ),
            ModelFridayStory(
                getString(R.string.super1),getString(R.string.friday_sale),getString(R.string.end_soon),
                getString(R.string.notch_charging_animation), getString(R.string.see_your_power_rise_in_real),
                R.drawable.story_img4, R.drawable.story_bg1, 5000L
            ),
            ModelFridayStory(
                getString(R.string.super1),getString(R.string.friday_sale),getString(R.string.end_soon),
                getString(R.string.all_live_activity_view), getString(R.string.see_your_power_rise_in_real),
                R.drawable.story_img5,R.drawable.story_bg1, 5000L
            )
        )

        pager = findViewById(R.id.fridayStoryPager)
        progressContainer = findViewById(R.id.progressContainer)
        closeButton = findViewById(R.id.btn_close_story)

        // The rails must exist before the pager is set up, because onPageSelected calls
        // restartProgress, which reads progressAnimators and the rail children.
        buildProgressBars()
        setupPager()

        // Posted so the first rail starts only after the pager has been laid out.
        pager?.post {
            startFirstStory()
        }

        closeButton?.setOnClickListener { onCloseClicked() }
        setupTouchListener()
        premiumButton.setOnClickListener { onPremiumClicked() }
        clickerBottom.setOnClickListener { onGoPremiumClicked() }
    }

    private fun applyInsetPadding(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    private fun startFirstStory() {
        restartProgress(0)
        isInitialSelectionDone = true
    }

    private fun onCloseClicked() {
        MyAppIsland.logEvent(this, eventCategory = "FridayStoryScreen", eventLabel = "Close")
        onBackPressed()
    }

    private fun onPremiumClicked() {
        MyAppIsland.logEvent(this, eventCategory = "FridayStoryScreen", eventLabel = "ZenteNixPremium")
        startActivity(Intent(this, DiscountFridayPlansActivity::class.java))
        finish()
    }

    private fun onGoPremiumClicked() {
        MyAppIsland.logEvent(this, eventCategory = "FridayStoryScreen", eventLabel = "GoPremiumBottomClick")
        startActivity(Intent(this, DiscountFridayPlansActivity::class.java))
        finish()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        val pagerView = pager?.getChildAt(0)
        if (pagerView != null) {
            // Returns true for every event, so the inner view's own onTouchEvent does not get
            // them.
            pagerView.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchDownX = event.x
                        touchDownY = event.y
                        touchMoved = false
                        longPressTriggered = false
                        longPressRunnable = Runnable { onLongPressStart() }
                        handler.postDelayed(longPressRunnable!!, holdDelay)
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // For example, a 30 px drag sideways marks the touch as moved and drops
                        // the pending hold, so the later UP is neither a tap nor a hold release.
                        if (abs((event.x - touchDownX)) > touchSlop || abs((event.y - touchDownY)) > touchSlop) {
                            touchMoved = true
                            handler.removeCallbacks(longPressRunnable!!)
                        }
                    }

                    // ACTION_CANCEL is handled like a release. After a hold this resumes the rail.
                    // A still touch counts as a tap and is sorted by x: on a 900 px wide view, x
                    // under 300 goes back, x over 600 goes forward, and a tap in between toggles
                    // pause.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        handler.removeCallbacks(longPressRunnable!!)
                        if (longPressTriggered) {
                            longPressTriggered = false
                            resumeProgress()
                        } else if (!touchMoved) {
                            val width = v.width
                            val x = event.x
                            when {
                                // The target page is clamped to 0..stories.size-1, so a tap on the
                                // first or last page does nothing but re-set the same item.
                                x < width / 3f -> pager?.setCurrentItem(((pager?.currentItem ?: 0) - 1).coerceAtLeast(0))
                                x > width * 2f / 3f -> pager?.setCurrentItem(((pager?.currentItem ?: 0) + 1).coerceAtMost(stories.size - 1))
                                else -> if (progressPaused) resumeProgress() else pauseProgress()
                            }
                        }
                    }
                }
                true
            }
            // Returns once the listener is attached, so the retry below only runs while ViewPager2
            // has no child yet.
            return
        }
        // The pager's inner view is not there yet; try again once it is laid out
        pager?.post { setupTouchListener() }
    }

    /**
     * Runs holdDelay after ACTION_DOWN unless MOVE or UP removed it. The guard keeps a hold from
     * pausing twice.
     */
    private fun onLongPressStart() {
        if (!touchMoved && !longPressTriggered) {
            longPressTriggered = true
            pauseProgress()
        }
    }

    /**
     * The result is truncated toward zero, for example 2 dp at density 2.75 gives 5 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * Both this method and resumeProgress act only on the current page's animator. The
     * progressPaused check makes repeated calls do nothing.
     */
    private fun pauseProgress() {
        if (!progressPaused) {
            progressAnimators.getOrNull(currentPage)?.pause()
            progressPaused = true
        }
    }

    private fun resumeProgress() {
        if (progressPaused) {
            progressAnimators.getOrNull(currentPage)?.resume()
            progressPaused = false
        }
    }

    /**
     * Each rail is a 4 dp high frame with equal weight and a translucent track, with a 6 dp gap
     * after every rail but the last. Inside it, a fill view grows from its left edge (pivotX 0) as
     * scaleX goes from 0 to 1. Setting clipToOutline on the frame clips the fill to the frame's
     * rounded outline.
     */
    private fun buildProgressBars() {
        val storyCount = stories.size
        progressContainer?.removeAllViews()
        progressAnimators.clear()

        val trackColor = Color.parseColor("#33222222")
        val fillColor = Color.parseColor("#222222")
        val railSize = 4
        val gap = 6
        val cornerPx = dpToPx(2).toFloat()

        for (i in 0 until storyCount) {
            val frame = FrameLayout(this).apply {
                layoutParams = LinearLayout.LayoutParams(0, dpToPx(railSize)).apply {
                    weight = 1f
                    marginEnd = if (i < storyCount - 1) dpToPx(gap) else 0
                }
                background = GradientDrawable().apply {
                    setColor(trackColor)
                    cornerRadius = cornerPx
                }
                // Ensure this FrameLayout clips its own background
                clipToOutline = true
                outlineProvider = PillOutlineProvider(cornerPx)
            }

            val fill = View(this).apply {
                layoutParams = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                scaleX = 0f
                pivotX = 0f
                background = GradientDrawable().apply {
                    setColor(fillColor)
                    cornerRadius = cornerPx
                }
                clipToOutline = true
                outlineProvider = RoundRectOutlineProvider(cornerPx)
            }

            frame.addView(fill)
            progressContainer?.addView(frame)

            // A linear scaleX animation over the story's durationMs. When it ends on the current
            // page, the pager moves to the next page, or the activity finishes after the last
            // story.
            val animator = ObjectAnimator.ofFloat(fill, "scaleX", 0f, 1f).apply {
                duration = stories[i].durationMs
                interpolator = LinearInterpolator()
                val index = i
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (currentPage == index) {
                            if (index < stories.size - 1) pager?.setCurrentItem(index + 1)
                            else finish()
                        }
                    }
                })
            }
            progressAnimators.add(animator)
        }

        // Resets every fill to empty so no rail shows progress before restartProgress runs.
        for (i in progressAnimators.indices) {
            (progressContainer?.getChildAt(i) as FrameLayout).getChildAt(0).scaleX = 0f
        }
    }

    private fun setupPager() {
        pager?.adapter = FridayStoryPagerAdapter(this, stories)
        pager?.isUserInputEnabled = true
        pager?.setCurrentItem(0, false)
        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPage = position
                // Only the first selection of page 0 is skipped. Every later selection restarts
                // the rail for that page.
                if (!isInitialSelectionDone && position == 0) {
                    isInitialSelectionDone = true
                    return
                }
                restartProgress(position)
            }
        })
    }

    /**
     * Cancels every other animator, then shows the earlier rails as full and this rail and all
     * later ones as empty. For example, index 2 of 5 fills rails 0 and 1 and empties 2 to 4. It
     * then restarts this rail from zero and clears the paused state, so changing page during a
     * pause resumes play.
     */
    private fun restartProgress(index: Int) {
        progressAnimators.forEachIndexed { i, anim ->
            if (i != index) anim.cancel()
        }

        for (i in 0 until progressAnimators.size) {
            val frame = progressContainer?.getChildAt(i) as FrameLayout
            frame.getChildAt(0).scaleX = if (i < index) 1f else 0f
        }

        progressAnimators.getOrNull(index)?.apply {
            cancel()
            start()
            progressPaused = false
        }
    }

    /**
     * Removes the pending hold callback. It also drops the animator listeners before cancel(),
     * since cancel() would otherwise fire onAnimationEnd and could move the pager or call finish()
     * during destroy.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        progressAnimators.forEach { anim ->
            anim.removeAllListeners()
            anim.cancel()
        }
        super.onDestroy()
    }

    /**
     * Sets the outline to a rounded rectangle the size of the view with the given radius, so
     * clipToOutline cuts the fill's corners to match its drawable.
     */
    class RoundRectOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }

    /**
     * Gives the rail frame a rounded-rectangle outline the size of the view. With clipToOutline
     * set, this also clips the scaled fill child inside it.
     */
    class PillOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
}
