/*
 * Drives the trial-expiry Lottie view held by NotchLayoutHolder through two phases that share the
 * static lottieReady flag. stopLottie rewinds the view, plays it on a loop and marks the flag
 * false. resetLottie acts only while the flag is false: it rewinds the view to frame zero without
 * playing and sets the flag back to true, so repeated resets do nothing until the next stopLottie.
 */
package app.notch2;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;

public final class LottieController {

    @NonNull
    public static final LottieController INSTANCE = new LottieController();

    // State tracking
    public static boolean lottieReady = true;

    /**
     * Resets the trial expiry Lottie animation view, runs it again and clears the ready flag.
     */
    public final void stopLottie() {
        try {
            LottieAnimationView lottie = NotchLayoutHolder.INSTANCE.getTrialExpireLottie();
            if (lottie != null) {
                lottie.cancelAnimation();
                lottie.removeAllAnimatorListeners();
                lottie.clearAnimation();
                lottie.setProgress(0f);
                lottie.loop(true);
                lottie.playAnimation();
            }
            // Cleared even when the view is null, so a later resetLottie still runs; an exception
            // above skips this line and leaves the flag as it was.
            lottieReady = false;
        } catch (Exception ignored) {
            // ignore
        }
    }

    /**
     * Resets the trial expiry Lottie animation view once after {@link #stopLottie()}.
     */
    public final void resetLottie() {
        try {
            if (!lottieReady) {
                LottieAnimationView lottie = NotchLayoutHolder.INSTANCE.getTrialExpireLottie();
                if (lottie != null) {
                    lottie.cancelAnimation();
                    lottie.removeAllAnimatorListeners();
                    lottie.clearAnimation();
                    lottie.setProgress(0f);
                }
                lottieReady = true;
            }
        } catch (Exception ignored) {
            // ignore
        }
    }

    public final void setLottieReady(boolean ready) {
        lottieReady = ready;
    }
}
