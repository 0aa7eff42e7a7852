/*
 * Static integer IDs that code uses to reference three XML resource files.
 */
package com.zentenix.notchscreenview;

public final class R$xml {
    public static int accessibility_service_config = 2132148224;
    public static int media_file_provider = 2132148228;
    public static int motion_scene = 2132148229;

    private R$xml() {
    }
}
