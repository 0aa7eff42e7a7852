/*
 * Maps style and theme resource names to integer IDs, such as those passed to setTheme or a dialog
 * constructor, with one static int per style. The fields are ordered by name, uppercase names
 * before lowercase ones, and the values rise with that order.
 */
package com.zentenix.notchscreenviex;

public final class R$style {
    public static int BottomLeftCornerShape = 0x7f140121;
    public static int BottomRightCornerShape = 0x7f140122;
    public static int BottomSheetDialogAnimation = 0x7f140123;
    public static int BottomSheetDialogTheme = 0x7f140124;
    public static int CircleImageViewShape = 0x7f140128;
    public static int CustomBottomSheet = 0x7f140129;
    public static int OverlayDialog = 0x7f140190;
    /**
     * Java identifiers cannot contain dots, so a style name written with dots can only appear here
     * with underscores. A field name may therefore differ from the name used in XML.
     */
    public static int Theme_BlackLaunch = 0x7f1402a2;
    public static int Theme_DynamicAITextGetter = 0x7f1402a9;
    public static int Theme_ZenteNix = 0x7f1402aa;
    public static int Theme_ZenteNix_Launch = 0x7f1402ab;
    public static int Theme_NoBackgroundSplash = 0x7f1402fa;
    public static int Theme_Transparent = 0x7f1402fc;
    public static int TopLeftCornerShape = 0x7f140370;
    public static int TopRightCornerShape = 0x7f140371;
    public static int TransparentActivityTheme = 0x7f140372;
    public static int TransparentBottomSheetDialog = 0x7f140373;
    public static int TransparentBottomSheetStyle = 0x7f140374;
    public static int round = 0x7f1404f6;
    public static int roundedImageView = 0x7f1404f7;
    public static int roundedImageView10 = 0x7f1404f8;
    public static int roundedImageViewAll = 0x7f1404f9;
    public static int roundedImageViewAllSmall = 0x7f1404fa;

    private R$style() {
    }
}
