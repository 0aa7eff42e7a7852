/*
 * Holds six mipmap resource IDs as consecutive static ints, 0x7f100000 through 0x7f100005, in a
 * class that cannot be instantiated.
 */
package com.zentenix.notchscreenviex;

public final class R$mipmap {
    public static int ic_logo_round = 0x7f100000;
    public static int ic_logo_round_adaptive_back = 0x7f100001;
    public static int ic_logo_round_adaptive_fore = 0x7f100002;
    public static int ic_logo_square = 0x7f100003;
    public static int ic_logo_square_adaptive_back = 0x7f100004;
    public static int ic_logo_square_adaptive_fore = 0x7f100005;

    private R$mipmap() {
    }
}
