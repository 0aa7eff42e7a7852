/*
 * Holds four plurals resource IDs; the values skip from 0x7f110001 to 0x7f110005.
 */
package com.zentenix.notchscreenviex;

public final class R$plurals {
    public static int at_day = 0x7f110000;
    public static int balls = 0x7f110001;
    public static int runs = 0x7f110005;
    public static int wickets = 0x7f110006;

    private R$plurals() {
    }
}
