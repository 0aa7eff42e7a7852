/*
 * Spins three notch icons one full turn at a time with a linear ViewPropertyAnimator, each turn's
 * end action starting the next, so an icon keeps turning until its stop method cancels the
 * animator. The main icon comes from NotchLayoutHolder, the secondary and third from
 * MyAccesibilityService.serviceState, and each has a static rotating flag that blocks a second
 * start unless force is set. Stops fold the angle into one turn (the third icon only outside a
 * 2000 ms throttle) and zero it when rotation is off in NotchPreferences. The static methods
 * ending in Default fill omitted arguments from a bit mask.
 */
package app.notch2;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.zentenix.notchscreenviex.service.MyAccesibilityService;
import com.zentenix.notchscreenviex.utils.NotchPreferences;

/**
 * Handles rotation animation for the notch icons.
 *
 * Features:
 *  - Start/stop rotation for main, secondary, and third icons
 *  - Safe handling of null views
 *  - Preference-based icon reset
 */
public final class RotationAnimator {

    /**
     * Shared instance that the restart methods call back into from each animation's end action.
     */
    @NonNull
    public static final RotationAnimator INSTANCE = new RotationAnimator();

    // -----------------------------
    // Animation state flags
    // -----------------------------
    public static boolean mainRotating = false;
    public static boolean secondaryRotating = false;
    public static boolean thirdRotating = false;
    /**
     * Milliseconds on the elapsedRealtime clock; stopThirdRotation compares against it to throttle
     * writing back the third icon's angle, and only setLastStopTime and resetTimers change it.
     */
    public static long lastStopTime = 0L;

    // ---------------- Main icon ----------------
    // Bits of mask select the default for each argument: bit 1 the duration, bit 2 force.
    public static void startMainRotationDefault(@NonNull RotationAnimator timer, long durationMs, boolean force, int mask, Object marker) {
        // Bit 1 of mask replaces durationMs with 9000 and bit 2 replaces force with false;
        // example: mask 3 always gives startMainRotation(9000, false), while mask 2 keeps the
        // passed duration.
        if ((mask & 1) != 0) {
            durationMs = 9000L;
        }

        if ((mask & 2) != 0) {
            force = false;
        }

        timer.startMainRotation(durationMs, force);
    }

    /**
     * Returns without animating when the icon is missing, or when a turn is already running and
     * force is false; restarts pass force true because the flag is still set when a turn ends.
     */
    public final void startMainRotation(long durationMs, boolean force) {
        if (NotchLayoutHolder.INSTANCE.getNotchSideIcon() == null) return;
        if (mainRotating && !force) return;

        // Set before the animator is built, so on this path only an exception while starting
        // clears it again.
        mainRotating = true;

        try {
            View icon = NotchLayoutHolder.INSTANCE.getNotchSideIcon();
            if (icon != null) {
                ViewPropertyAnimator animator = icon.animate();
                if (animator != null) {
                    // rotationBy adds 360 to the current angle, so each turn continues from where
                    // the last ended and the value keeps growing, e.g. 0, 360, 720; the stop
                    // methods fold it back with % 360.
                    animator.rotationBy(360).setDuration(durationMs)
                            .setInterpolator(new LinearInterpolator())
                            .withEndAction(() -> restartMainRotation(durationMs))
                            .start();
                }
            }
        } catch (Exception e) {
            mainRotating = false;
        }
    }

    /**
     * Runs when a turn ends normally and starts the next with the same duration; a cancelled
     * animator skips its end action, which is how the stop methods break the loop.
     */
    public static void restartMainRotation(long durationMs) {
        INSTANCE.startMainRotation(durationMs, true);
    }

    public static void stopMainRotationDefault(@NonNull RotationAnimator timer, boolean force, int mask, Object marker) {
        // Here bit 1 of mask defaults force to false, since no duration is taken.
        if ((mask & 1) != 0) {
            force = false;
        }
        timer.stopMainRotation(force);
    }

    /**
     * Acts only when the flag is set or force is true; otherwise it just clears the flag.
     */
    public final void stopMainRotation(boolean force) {
        try {
            if (mainRotating || force) {
                NotchLayoutHolder controller = NotchLayoutHolder.INSTANCE;

                View icon = controller.getNotchSideIcon();
                if (icon != null) {
                    ViewPropertyAnimator animator = icon.animate();
                    if (animator != null) {
                        animator.cancel();
                    }
                }

                View icon2 = controller.getNotchSideIcon();
                if (icon2 != null) {
                    View icon3 = controller.getNotchSideIcon();
                    float currentRotation = icon3 != null ? icon3.getRotation() : 0f;
                    // Folds the stopped angle into one turn, e.g. 1125 becomes 45, so the icon
                    // looks the same while the number stays small.
                    icon2.setRotation(currentRotation % 360);
                }

                // With rotation turned off in the preferences, the icon goes back to 0 rather than
                // keeping the folded angle.
                if (!NotchPreferences.Companion.isRotationEnabled(MyAccesibilityService.serviceState.getContext())) {
                    View icon4 = controller.getNotchSideIcon();
                    if (icon4 != null) icon4.setRotation(0f);
                }
            }
            mainRotating = false;
        } catch (Exception e) {
            mainRotating = false;
        }
    }

    // ---------------- Secondary icon ----------------
    public static void startSecondaryRotationDefault(@NonNull RotationAnimator timer, long durationMs, boolean force, int mask, Object marker) {
        if ((mask & 1) != 0) {
            // Secondary and third icons default to 6000 ms per turn, against 9000 for the main
            // icon.
            durationMs = 6000L;
        }
        if ((mask & 2) != 0) {
            force = false;
        }
        timer.startSecondaryRotation(durationMs, force);
    }

    public final void startSecondaryRotation(long durationMs, boolean force) {
        if (MyAccesibilityService.serviceState.getSecondaryIcon() == null) return;
        if (secondaryRotating && !force) return;

        try {
            View icon = MyAccesibilityService.serviceState.getSecondaryIcon();
            if (icon != null) {
                ViewPropertyAnimator animator = icon.animate();
                if (animator != null) {
                    animator.rotationBy(360).setDuration(durationMs)
                            .setInterpolator(new LinearInterpolator())
                            .withEndAction(() -> restartSecondaryRotation(durationMs))
                            .start();
                }
            }
            // This icon sets its flag after starting the animator, where main and third set it
            // before; an exception leaves it false either way.
            secondaryRotating = true;
        } catch (Exception e) {
            secondaryRotating = false;
        }
    }

    public static void restartSecondaryRotation(long durationMs) {
        INSTANCE.startSecondaryRotation(durationMs, true);
    }

    public static void stopSecondaryRotationDefault(@NonNull RotationAnimator timer, boolean force, int mask, Object marker) {
        if ((mask & 1) != 0) {
            force = false;
        }
        timer.stopSecondaryRotation(force);
    }

    public final void stopSecondaryRotation(boolean force) {
        try {
            if (secondaryRotating || force) {
                MyAccesibilityService.ServiceState serviceState = MyAccesibilityService.serviceState;

                View icon = serviceState.getSecondaryIcon();
                if (icon != null) {
                    ViewPropertyAnimator animator = icon.animate();
                    if (animator != null) {
                        animator.cancel();
                    }
                }

                View icon2 = serviceState.getSecondaryIcon();
                if (icon2 != null) {
                    View icon3 = serviceState.getSecondaryIcon();
                    float currentRotation = icon3 != null ? icon3.getRotation() : 0f;
                    icon2.setRotation(currentRotation % 360);
                }
                secondaryRotating = false;

                if (!NotchPreferences.Companion.isRotationEnabled(serviceState.getContext())) {
                    View icon4 = serviceState.getSecondaryIcon();
                    if (icon4 != null) icon4.setRotation(0f);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        // Cleared again outside the try, so the flag ends false even when an exception was
        // swallowed above.
        secondaryRotating = false;
    }

    // ---------------- Third icon ----------------
    public static void startThirdRotationDefault(@NonNull RotationAnimator timer, long durationMs, boolean force, int mask, Object marker) {
        if ((mask & 1) != 0) {
            durationMs = 6000L;
        }
        if ((mask & 2) != 0) {
            force = false;
        }
        timer.startThirdRotation(durationMs, force);
    }

    public final void startThirdRotation(long durationMs, boolean force) {
        if (MyAccesibilityService.serviceState.getThirdIcon() == null) return;
        if (thirdRotating && !force) return;

        thirdRotating = true;

        try {
            View icon = MyAccesibilityService.serviceState.getThirdIcon();
            if (icon != null) {
                ViewPropertyAnimator animator = icon.animate();
                if (animator != null) {
                    animator.rotationBy(360).setDuration(durationMs)
                            .setInterpolator(new LinearInterpolator())
                            .withEndAction(() -> restartThirdRotation(durationMs))
                            .start();
                }
            }
        } catch (Exception e) {
            thirdRotating = false;
        }
    }

    public static void restartThirdRotation(long durationMs) {
        INSTANCE.startThirdRotation(durationMs, true);
    }

    public static void stopThirdRotationDefault(@NonNull RotationAnimator timer, boolean force, int mask, Object marker) {
        if ((mask & 1) != 0) {
            force = false;
        }
        timer.stopThirdRotation(force);
    }

    public final void stopThirdRotation(boolean force) {
        try {
            if (thirdRotating || force) {
                MyAccesibilityService.ServiceState serviceState = MyAccesibilityService.serviceState;

                View icon = serviceState.getThirdIcon();
                if (icon != null) {
                    ViewPropertyAnimator animator = icon.animate();
                    if (animator != null) {
                        animator.cancel();
                    }
                }

                View icon2 = serviceState.getThirdIcon();
                // Read and folded before the throttle check, e.g. 725 gives 5.
                float currentRotation = (icon2 != null ? icon2.getRotation() : 0f) % 360;

                // Without force, the folded angle is written back only if more than 2000 ms have
                // passed since lastStopTime; inside that window the icon keeps its raw, unfolded
                // rotation.
                if (force || (SystemClock.elapsedRealtime() - lastStopTime) > 2000L) {
                    View icon3 = serviceState.getThirdIcon();
                    if (icon3 != null) icon3.setRotation(currentRotation);
                }

                thirdRotating = false;

                if (!NotchPreferences.Companion.isRotationEnabled(serviceState.getContext())) {
                    View icon4 = serviceState.getThirdIcon();
                    if (icon4 != null) icon4.setRotation(0f);
                }
            }
        } catch (Exception e) {
            thirdRotating = false;
        }
    }

    public final boolean isThirdRotating() {
        return thirdRotating;
    }

    public final void setMainRotating(boolean rotating) {
        mainRotating = rotating;
    }

    /**
     * Takes an elapsedRealtime value, the clock stopThirdRotation compares it with.
     */
    public final void setLastStopTime(long time) {
        lastStopTime = time;
    }

    public final void setSecondaryRotating(boolean rotating) {
        secondaryRotating = rotating;
    }

    public final void setThirdRotating(boolean rotating) {
        thirdRotating = rotating;
    }

    // ---------------- Resets ----------------
    /**
     * Playback stopped: each running turn is stopped where it is, folded into one turn like a
     * plain stop.
     */
    public final void resetRotations() {
        // Non-forced stops, so an icon whose flag is already clear keeps its angle even when
        // rotation is disabled.
        stopMainRotation(false);
        stopSecondaryRotation(false);
        stopThirdRotation(false);
    }

    /**
     * Restarts the third icon's turn when it is not running; a running turn is left alone.
     */
    public final void resetRotation() {
        // Same 6000 ms duration as the third icon's default start.
        startThirdRotation(6000L, false);
    }

    /**
     * Stops every rotation and clears the stop throttle, so the next third-icon stop writes its
     * angle back at once.
     */
    public final void resetTimers() {
        resetRotations();
        // Cleared after the stops, so the stopThirdRotation call inside still compares against the
        // previous lastStopTime.
        lastStopTime = 0L;
    }
}
