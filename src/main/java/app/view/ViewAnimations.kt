/*
 * Provides View helpers for scale-in and scale-out show/hide animations, a short bounce, plain
 * visibility setters and looping rotate and pulse effects. The scale animations build AnimatorSets
 * and record each one in runningAnimators, keyed by view. cancelAnimations runs first in scaleIn,
 * scaleOut and bounce. It stops the recorded set and any property animation on that view, so a new
 * animation does not compete with an old one. scaleIn posts its real work so that it can read the
 * view's width for the pivot. The rotate and pulse loops are main-thread coroutines held in one
 * shared Job field each, so starting a loop on a second view stops the loop on the first.
 */
package app.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object ViewAnimations {

    /**
     * Each entry is removed when its set ends or when cancelAnimations clears it, so the map only
     * holds sets that are still running.
     */
    private val runningAnimators = mutableMapOf<View, AnimatorSet>()

    // -----------------------------------------------------------
    // Розумне скасування старих анімацій (щоб не було конфліктів)
    // -----------------------------------------------------------
    private fun cancelAnimations(target: View) {
        // Listeners are removed before cancel so the old set's cancel handler does not run. That
        // handler would set scale and alpha back to 1 and remove the map entry itself, which is
        // why the entry is removed explicitly here.
        runningAnimators[target]?.let {
            it.removeAllListeners()
            it.cancel()
            runningAnimators.remove(target)
        }

        // Також відміняємо animate()
        target.animate().cancel()
    }

    // -----------------------------------------------------------
    // SCALE IN
    // -----------------------------------------------------------
    fun View.scaleIn(
        duration: Long = 400,
        onEnd: (() -> Unit)? = null
    ) {
        cancelAnimations(this)

        // The view starts fully shrunk and transparent, so it is not shown at full size while the
        // posted work waits.
        scaleX = 0f
        alpha = 0f
        visibility = View.VISIBLE

        // A zero or negative duration skips the post, and the end state and onEnd happen
        // synchronously.
        if (duration <= 0L) {
            scaleX = 1f
            alpha = 1f
            visibility = View.VISIBLE
            onEnd?.invoke()
            return
        }

        // IMPORTANT: чекаємо measure()
        post {
            // scaleInAfterLayout still checks the width, because it can be zero when this posted
            // message runs.
            scaleInAfterLayout(this, onEnd, duration)
        }
    }

    private fun scaleInAfterLayout(
        target: View,
        onEnd: (() -> Unit)?,
        duration: Long
    ) {
        val width = target.width.toFloat()

        // When the view has no width, it is shown at full size without animating and onEnd is
        // called at once.
        if (width <= 0f) {
            // fallback, якщо view ще не має розмірів
            target.scaleX = 1f
            target.alpha = 1f
            target.visibility = View.VISIBLE
            onEnd?.invoke()
            return
        }

        // The pivot is the right edge at mid-height, and only scaleX is animated, so the view
        // grows leftward from its right edge. Example: a width of 200 gives pivotX = 200.
        target.pivotX = width
        target.pivotY = target.height / 2f

        // These values are set again so the animation starts from zero even if they changed
        // between the post and this run.
        target.scaleX = 0f
        target.alpha = 0f

        val scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0f, 1f)
        val alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f)

        val animator = AnimatorSet().apply {
            playTogether(scaleX, alpha)
            this.duration = duration
            interpolator = DecelerateInterpolator(1.5f)

            addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator) {
                    runningAnimators.remove(target)
                    target.scaleX = 1f
                    target.alpha = 1f
                    target.visibility = View.VISIBLE
                    onEnd?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                    runningAnimators.remove(target)
                    target.scaleX = 1f
                    target.alpha = 1f
                    target.visibility = View.VISIBLE
                }
            })
        }

        // The set is recorded before start so a later call on the same view can cancel it.
        runningAnimators[target] = animator
        animator.start()
    }

    // -----------------------------------------------------------
    // SCALE OUT
    // -----------------------------------------------------------
    fun View.scaleOut(
        duration: Long = 400,
        onEnd: (() -> Unit)? = null
    ) {
        cancelAnimations(this)

        // Unlike scaleIn, the current width is read directly without posting.
        pivotX = width.toFloat()
        pivotY = height / 2f

        val scaleX = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 0f)
        val alpha = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f)

        val animator = AnimatorSet().apply {
            playTogether(scaleX, alpha)
            this.duration = duration
            interpolator = AccelerateInterpolator(1.5f)

            addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator) {
                    runningAnimators.remove(this@scaleOut)
                    // INVISIBLE, unlike hide()'s GONE, keeps the view's space in the layout.
                    this@scaleOut.visibility = View.INVISIBLE

                    // відновити значення — на випадок повторного scaleIn()
                    this@scaleOut.scaleX = 1f
                    this@scaleOut.alpha = 1f

                    onEnd?.invoke()
                }
            })
        }

        runningAnimators[this] = animator
        animator.start()
    }

    // -----------------------------------------------------------
    // Прості функції
    // -----------------------------------------------------------
    fun View.hide() {
        visibility = View.GONE
    }

    fun View.makeInvisible() {
        visibility = View.INVISIBLE
    }

    fun View.show() {
        visibility = View.VISIBLE
    }

    /**
     * A single short bounce: the view dips to 0.85 and springs back to full size with a slight
     * overshoot.
     */
    fun View.bounce() {
        // The second stage is chained with withEndAction, which runs only if the 100 ms dip ends
        // without being cancelled. The whole bounce takes 300 ms.
        cancelAnimations(this)
        scaleX = 1f
        scaleY = 1f
        animate().scaleX(0.85f).scaleY(0.85f).setDuration(100)
            .withEndAction {
                animate().scaleX(1f).scaleY(1f).setDuration(200)
                    .setInterpolator(OvershootInterpolator())
                    .start()
            }
            .start()
    }

    // -----------------------------------------------------------
    // Обертання
    // -----------------------------------------------------------
    private var rotateJob: Job? = null

    fun ImageView.startRotate() {
        if (rotateJob?.isActive == true) stopRotate()
        // Each pass sets rotation back to 0 and turns to 360 over 1200 ms, then waits 1500 ms.
        // That leaves a 300 ms pause after each turn, and because 0 and 360 look the same, the
        // reset cannot be seen.
        rotateJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                rotation = 0f
                animate()
                    .rotation(360f)
                    .setDuration(1200)
                    .start()
                delay(1500)
            }
        }
    }

    fun stopRotate() {
        // Only the loop is cancelled: a turn already in progress finishes, and rotation is not
        // reset.
        rotateJob?.cancel()
        rotateJob = null
    }

    // -----------------------------------------------------------
    // Пульсація
    // -----------------------------------------------------------
    private var pulseJob: Job? = null

    fun ImageView.startPulse() {
        if (pulseJob?.isActive == true) stopPulse()
        pulseJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                // The delays match the 800 ms durations, so shrinking to 0.8 and growing back run
                // back to back in a 1600 ms cycle.
                animate().scaleX(0.8f).scaleY(0.8f).setDuration(800).start()
                delay(800)
                animate().scaleX(1f).scaleY(1f).setDuration(800).start()
                delay(800)
            }
        }
    }

    fun ImageView.stopPulse() {
        // pulseJob is shared by all views, so calling this on any view stops the loop. Only the
        // receiver's animation is cancelled and its scale restored.
        pulseJob?.cancel()
        pulseJob = null
        animate().cancel()
        scaleX = 1f
        scaleY = 1f
    }
}
