/*
 * Holds integer Android resource ids for animations; a caller passes one with a Context to
 * AnimationUtils.loadAnimation to get the Animation it names, then starts it on a view.
 */
package com.zentenix.notchscreenviex;

public final class R$anim {
    private R$anim() {
    }

    public static int anim_pulse = 2130771980;
    public static int jump_animation = 2130771998;
    public static int shadow_scale = 2130772019;
    public static int shake_animation_ring = 2130772020;
    public static int shake_animation_vb = 2130772021;
    public static int slide_in_up = 2130772022;
    public static int slide_left = 2130772023;
    public static int slide_out_down = 2130772024;
    public static int slide_right = 2130772025;
}
