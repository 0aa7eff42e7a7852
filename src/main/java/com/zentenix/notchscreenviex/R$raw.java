/*
 * Maps each raw resource name to the integer ID used to open or load that resource, for example
 * through Resources.openRawResource. Every field is a static int whose value rises with the
 * alphabetical order of the names, and the class gives no way to create an instance. The values
 * are not contiguous, so each ID should be read from its field rather than computed.
 */
package com.zentenix.notchscreenviex;

/**
 * As in the other resource classes here, the fields lack final, so they are not constant
 * expressions. They cannot serve as switch case labels, and each use reads the field at runtime.
 */
public final class R$raw {
    /**
     * The values use the 0xPPTTEEEE layout with type byte 0x12. This one, 0x7f120000, is package
     * 0x7f, type 0x12 and entry 0, the lowest raw ID in the class.
     */
    public static int all_set_anim = 0x7f120000;
    public static int arrows_for_premium_notch = 0x7f120001;
    public static int back_confetti_president_screen = 0x7f120002;
    public static int call_test_lottie = 0x7f120003;
    public static int cam_lottie_updated = 0x7f120004;
    public static int christmas_audio = 0x7f120005;
    /**
     * The sequence skips 0x7f120006 and 0x7f120007 between the previous field, 0x7f120005, and
     * this one.
     */
    public static int confetti_plan_activated = 0x7f120008;
    public static int done_dg_lottie = 0x7f120009;
    public static int dunamic_no_internet = 0x7f12000a;
    public static int dynamic_ai = 0x7f12000b;
    public static int dynamic_battery_info_charging_mode_on = 0x7f12000c;
    public static int dynamic_loader = 0x7f12000d;
    public static int dynamic_update = 0x7f12000e;
    /**
     * The five emoji fields are consecutive from 0x7f12000f to 0x7f120013. The fourth is named
     * emoji_4_update, so a name built as emoji_ plus a digit matches every entry except the
     * fourth.
     */
    public static int emoji_1 = 0x7f12000f;
    public static int emoji_2 = 0x7f120010;
    public static int emoji_3 = 0x7f120011;
    public static int emoji_4_update = 0x7f120012;
    public static int emoji_5 = 0x7f120013;
    public static int enhance_notif_lottie = 0x7f120014;
    public static int face_unlock_lottie = 0x7f120015;
    /**
     * The numbered feature_hl series runs from 01 at 0x7f120016 to 34 at 0x7f120037 with no gaps,
     * so entry n sits at 0x7f120016 plus n minus 1; for n = 34 that gives 0x16 + 0x21 = 0x37. The
     * unnumbered feature_hl_rating_done follows at 0x7f120038 because it sorts after the digits.
     * This offset holds only for this exact list, so take the IDs from the fields.
     */
    public static int feature_hl_01_map_nav = 0x7f120016;
    public static int feature_hl_02_bluetooth = 0x7f120017;
    public static int feature_hl_03_text_customize = 0x7f120018;
    public static int feature_hl_04_auto_color = 0x7f120019;
    public static int feature_hl_05_weather = 0x7f12001a;
    public static int feature_hl_06_small_charging_anim = 0x7f12001b;
    public static int feature_hl_07_call = 0x7f12001c;
    public static int feature_hl_08_system_alert = 0x7f12001d;
    public static int feature_hl_09_hide_system_popup = 0x7f12001e;
    public static int feature_hl_10_quick_controls = 0x7f12001f;
    public static int feature_hl_11_rate_island = 0x7f120020;
    public static int feature_hl_12_survey = 0x7f120021;
    public static int feature_hl_13_whats_new = 0x7f120022;
    public static int feature_hl_14_christmas = 0x7f120023;
    public static int feature_hl_15_newyear = 0x7f120024;
    public static int feature_hl_16_friday = 0x7f120025;
    public static int feature_hl_17_notchdisappearauto = 0x7f120026;
    public static int feature_hl_18_refer_get_premium = 0x7f120027;
    public static int feature_hl_19_super_sunday = 0x7f120028;
    public static int feature_hl_20_more_apps = 0x7f120029;
    public static int feature_hl_21_makar_sankranti = 0x7f12002a;
    public static int feature_hl_22_in_republic_day = 0x7f12002b;
    public static int feature_hl_23_valentine = 0x7f12002c;
    public static int feature_hl_24_us_president = 0x7f12002d;
    public static int feature_hl_25_lunar_new_year = 0x7f12002e;
    public static int feature_hl_26_standby_mode = 0x7f12002f;
    public static int feature_hl_27_voice_recording = 0x7f120030;
    public static int feature_hl_28_testimonial = 0x7f120031;
    public static int feature_hl_29_live_cricscore = 0x7f120032;
    public static int feature_hl_30_ai_notch = 0x7f120033;
    public static int feature_hl_31_fav_contacts = 0x7f120034;
    public static int feature_hl_32_holidhuleti = 0x7f120035;
    public static int feature_hl_33_eid_al_fitr = 0x7f120036;
    public static int feature_hl_34_patricks = 0x7f120037;
    public static int feature_hl_rating_done = 0x7f120038;
    /**
     * The values jump from 0x7f120038 to 0x7f12003b, skipping two.
     */
    public static int gift_open_35_percent = 0x7f12003b;
    public static int gift_open_50_percent = 0x7f12003c;
    public static int grey_big_og = 0x7f12003d;
    public static int htu1_page_view = 0x7f12003e;
    public static int htu2_page_view = 0x7f12003f;
    public static int htu3_page_view = 0x7f120040;
    public static int htu4_page_view = 0x7f120041;
    public static int location_reached_icon = 0x7f120042;
    public static int lock_unlock_new2 = 0x7f120043;
    public static int lottie_bluetooth_airbuds_shadow = 0x7f120044;
    public static int lottie_enable_drawover = 0x7f120045;
    public static int lottie_referral_hand_shake = 0x7f120046;
    public static int lottie_small_tab_preview = 0x7f120047;
    /**
     * Another skip, from 0x7f120047 to 0x7f12004b, passes over three values.
     */
    public static int notch_ring_alert = 0x7f12004b;
    public static int notch_silent_alert = 0x7f12004c;
    public static int notch_vibrate_alert = 0x7f12004d;
    public static int noti_auto_hide = 0x7f12004e;
    public static int notifi_auto_expanded_view = 0x7f12004f;
    public static int notifi_tap_and_expand_view = 0x7f120050;
    public static int notification_ring_json = 0x7f120051;
    public static int notification_silent_json = 0x7f120052;
    public static int offer_eid_al_fitr_screen = 0x7f120053;
    public static int offer_holidhuleti_screen = 0x7f120054;
    public static int offer_patricks_screen = 0x7f120055;
    public static int offer_valentine_screen = 0x7f120056;
    public static int og_main_02_music_wave = 0x7f120057;
    public static int ongoing_call_lottie = 0x7f120058;
    public static int particless = 0x7f120059;
    public static int purchase_failed_dynamic = 0x7f12005a;
    public static int purchase_success_tick = 0x7f12005b;
    public static int random_banner = 0x7f12005c;
    public static int reached_destination = 0x7f12005d;
    public static int record_lines_full = 0x7f12005e;
    public static int red_lines_onlly = 0x7f12005f;
    public static int republic_day_aircraft_35_per = 0x7f120060;
    public static int republic_day_aircraft_50_per = 0x7f120061;
    public static int republic_day_building_anim = 0x7f120062;
    public static int reward_ulocked_lottie = 0x7f120063;
    public static int snow_1 = 0x7f120064;
    public static int snow_2 = 0x7f120065;
    /**
     * The splash loading line has two variants at adjacent IDs: the plain name at 0x7f120066 and
     * the _dark one at 0x7f120067. Here the dark variant comes second, unlike the layout loader
     * pairs.
     */
    public static int splash_loading_line = 0x7f120066;
    public static int splash_loading_line_dark = 0x7f120067;
    public static int star_upper = 0x7f120068;
    public static int sunday_offer_page_anim = 0x7f120069;
    public static int sunday_sun_banner = 0x7f12006a;
    public static int super_friday_banner = 0x7f12006b;
    public static int super_friday_scratch = 0x7f12006c;
    public static int swoosh_2 = 0x7f12006d;
    public static int testimonial_bg_og_80 = 0x7f12006e;
    public static int to_show_ad_gift = 0x7f12006f;
    public static int trial_expired_final = 0x7f120070;
    public static int unsubscribe_plan = 0x7f120071;
    public static int welcome_new_updated = 0x7f120072;
    public static int whatsnew_standby = 0x7f120073;
    public static int whatsusescreen1 = 0x7f120074;
    public static int whatsusescreen2 = 0x7f120075;
    public static int whatsusescreen3 = 0x7f120076;
    public static int whatuse9_hidesysnotif = 0x7f120077;
    public static int whatuse_call_speacker_lottie = 0x7f120078;
    public static int whatuse_location_lottie = 0x7f120079;
    public static int whatuse_weather_lottie = 0x7f12007a;

    /**
     * The constructor is private on a final class, so nothing can instantiate or extend it, and
     * the static fields are the only way in.
     */
    private R$raw() {
    }
}
