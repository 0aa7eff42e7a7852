/*
 * Holds one dimension resource id, resolved with Resources.getDimensionPixelSize or getDimension.
 */
package com.zentenix.notchscreenviex;

public final class R$dimen {
    private R$dimen() {
    }

    public static int ask_ai_init_height = 2131166026;
}
