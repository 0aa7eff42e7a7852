/*
 * Holds resource IDs for three XML resources, read as static int fields.
 */
package com.zentenix.notchscreenviex;

public final class R$xml {
    public static int accessibility_service_config = 2132148224;
    public static int media_file_provider = 2132148228;
    public static int motion_scene = 2132148229;

    private R$xml() {
    }
}
