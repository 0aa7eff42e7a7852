package app.notch2

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.motion.widget.MotionLayout

/**
 * Plays the entry animation of an island panel again, for instance after the notch was resized
 * by a configuration change, so the panel ends laid out for its new size.
 * Must be called on the main thread.
 */
object AnimationController {

    @JvmField
    val instance: AnimationController = this

    private const val REPLAY_DURATION_MS = 250L

    fun animateFeatureHighlights() = replay(NotchLayoutHolder.featureHighlightsLayout)

    fun animateAlarm() = replay(NotchLayoutHolder.alarmCard)

    fun animateTimer() = replay(NotchLayoutHolder.timerLayout)

    fun animateNotchFooter() = replay(NotchLayoutHolder.notchFooter2)

    /** Stops the footer animation and leaves the footer at rest, fully shown. */
    fun resetNotchFooter() {
        val footer = NotchLayoutHolder.notchFooter2 ?: return
        footer.animate().cancel()
        footer.alpha = 1f
        footer.scaleX = 1f
        footer.scaleY = 1f
    }

    fun animatePrompt() = replay(NotchLayoutHolder.promptLayout)

    fun animateExpand() = replay(NotchLayoutHolder.homeLayout)

    /** Quick settings panel, after its toggles and volume bar were refreshed. */
    fun runAnimation() = replay(NotchLayoutHolder.quickLayout)

    /** App-installed card: its title, app name and icon fade in again. */
    fun refreshAnimation(context: Context) {
        for (view in listOf<View?>(NotchLayoutHolder.notchTitle, NotchLayoutHolder.cricTitle, NotchLayoutHolder.infoIcon)) {
            view?.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
        }
    }

    /**
     * A motion layout runs its transition from the start again; any other view fades and grows
     * back in from 90 %.
     */
    private fun replay(view: View?) {
        when (view) {
            null -> return
            is MotionLayout -> {
                view.progress = 0f
                view.transitionToEnd()
            }
            else -> {
                view.animate().cancel()
                view.alpha = 0f
                view.scaleX = 0.9f
                view.scaleY = 0.9f
                view.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(REPLAY_DURATION_MS)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }
        }
    }
}
