/*
 * Holds integer ids of colour resources. An id is not a colour: a caller turns it into an ARGB int
 * with ContextCompat.getColor or Resources.getColor, and handing the raw id to a method such as
 * setTextColor instead paints whatever colour its bits spell. The fields are public static but not
 * final, so they are not compile-time constants and cannot serve as switch case labels.
 */
package com.zentenix.notchscreenviex;

public final class R$color {
    /**
     * Private so the class only groups static fields and cannot be instantiated from outside.
     */
    private R$color() {
    }

    public static int alarm_primary = 2131099675;
    /**
     * Names ending in _dark and _light, here and in card_bg, dot_unselected, text_secondary and
     * red, are separate ids rather than one themed resource, so choosing the variant for the
     * current mode is left to the caller.
     */
    public static int alphablue2_dark = 2131099676;
    public static int alphablue2_light = 2131099677;
    public static int alphablue3_dark = 2131099678;
    public static int alphablue3_light = 2131099679;
    public static int alphablue_dark = 2131099680;
    public static int alphablue_light = 2131099681;
    public static int background_blue = 2131099684;
    public static int background_red = 2131099689;
    public static int bg_backside_dark = 2131099690;
    public static int bg_backside_dark_new = 2131099691;
    public static int bg_backside_light = 2131099692;
    public static int black = 2131099693;
    /**
     * The black_ ids use the same thirteen numeric suffixes as the white_ ids below, from black_10
     * to black_85; the suffix is part of the name only, and each id still has to be resolved to
     * read its colour.
     */
    public static int black_10 = 2131099694;
    public static int black_15 = 2131099695;
    public static int black_2 = 2131099696;
    public static int black_20 = 2131099697;
    public static int black_35 = 2131099698;
    public static int black_4 = 2131099699;
    public static int black_5 = 2131099700;
    public static int black_50 = 2131099701;
    public static int black_60 = 2131099702;
    public static int black_7 = 2131099703;
    public static int black_70 = 2131099704;
    public static int black_75 = 2131099705;
    public static int black_85 = 2131099706;
    public static int blue = 2131099707;
    public static int blue03 = 2131099708;
    public static int blue_super_sunday_percent = 2131099709;
    public static int blue_welcome_percentage = 2131099710;
    public static int card_bg_dark = 2131099725;
    public static int card_bg_dark2 = 2131099726;
    public static int card_bg_dark3 = 2131099727;
    public static int card_bg_light = 2131099728;
    public static int colorOverlay = 2131099733;
    public static int colorPrimary = 2131099734;
    public static int dark_blue = 2131099746;
    public static int dark_box = 2131099747;
    public static int dark_box_60 = 2131099748;
    public static int dark_box_75 = 2131099749;
    public static int defd = 2131099759;
    public static int dot_unselected_dark = 2131099814;
    public static int dot_unselected_light = 2131099815;
    public static int dulltext_color = 2131099816;
    public static int dynamic_notification_dark_primary = 2131099817;
    public static int dynamic_notification_dark_secondary = 2131099818;
    public static int eid_yello = 2131099819;
    public static int green = 2131099831;
    public static int green03 = 2131099832;
    public static int green_christmas = 2131099833;
    public static int greenlight = 2131099834;
    public static int grey = 2131099835;
    public static int light_blue = 2131099838;
    public static int light_box = 2131099839;
    public static int lightblack = 2131099840;
    public static int lightblue = 2131099841;
    /**
     * offblack jumps well past lightblue in value, 2131100532 against 2131099841, so an id cannot
     * be derived from its position in this list.
     */
    public static int offblack = 2131100532;
    public static int orange = 2131100533;
    public static int orange_makarsankranti = 2131100534;
    public static int orange_republic_percentage = 2131100535;
    public static int owl_theme = 2131100536;
    public static int pink_president_day_persent = 2131100537;
    public static int purple_200 = 2131100547;
    public static int purple_500 = 2131100548;
    public static int purple_new_year_percentage = 2131100550;
    public static int red = 2131100551;
    public static int red_50 = 2131100552;
    public static int red_dark = 2131100553;
    public static int red_light = 2131100554;
    /**
     * status_color and status_color2 are two distinct ids whose values differ by one; that
     * closeness says nothing about how the colours they resolve to relate.
     */
    public static int status_color = 2131100567;
    public static int status_color2 = 2131100568;
    public static int teal_200 = 2131100584;
    public static int teal_700 = 2131100585;
    public static int text_lite = 2131100586;
    public static int text_red = 2131100587;
    public static int text_secondary_dark = 2131100588;
    public static int text_secondary_light = 2131100589;
    public static int white = 2131100618;
    public static int white_10 = 2131100619;
    public static int white_15 = 2131100620;
    public static int white_2 = 2131100621;
    public static int white_20 = 2131100622;
    public static int white_35 = 2131100623;
    public static int white_4 = 2131100624;
    public static int white_5 = 2131100625;
    public static int white_50 = 2131100626;
    public static int white_60 = 2131100627;
    public static int white_7 = 2131100628;
    public static int white_70 = 2131100629;
    public static int white_75 = 2131100630;
    public static int white_85 = 2131100631;
}
