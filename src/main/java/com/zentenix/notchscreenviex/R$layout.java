/*
 * Maps each layout resource name to the integer ID that Android resource lookups take, such as the
 * argument of setContentView or LayoutInflater.inflate. Every field is a static int holding one
 * ID, and the class cannot be instantiated. Fields appear in alphabetical order of name, and their
 * values rise with that order. The values are not contiguous, so an ID should always be read from
 * its field rather than worked out from a neighbour.
 */
package com.zentenix.notchscreenviex;

/**
 * The class is final and has a private constructor, so it serves only as a namespace for the
 * static ID fields below. The fields are not declared final, so they are not compile-time
 * constants. Each use reads the field at runtime instead of having the number inlined. None of
 * them can be a case label in a switch statement, which needs constant expressions, so callers
 * have to compare them with if/else instead.
 */
public final class R$layout {
    /**
     * Each value follows Android's resource ID layout 0xPPTTEEEE. The top byte 0x7f is the app's
     * own package, the next byte 0x0d is the resource type shared by every field in this class,
     * and the low 16 bits are the entry index. For example, 0x7f0d001c splits into package 0x7f,
     * type 0x0d and entry 0x001c, which is 28 in decimal.
     */
    public static int activity_adjust_bluetooth_img = 0x7f0d001c;
    public static int activity_animator = 0x7f0d001d;
    public static int activity_battery_info = 0x7f0d001e;
    public static int activity_blocked_notification_apps = 0x7f0d001f;
    public static int activity_bluetooth = 0x7f0d0020;
    public static int activity_call_end_summary = 0x7f0d0021;
    public static int activity_call_history_screen = 0x7f0d0022;
    public static int activity_cric_score = 0x7f0d0023;
    /**
     * The values skip here: the previous field holds 0x7f0d0023 and this one holds 0x7f0d0025, so
     * adding one to an ID does not always reach the next field in this list.
     */
    public static int activity_disable_popups = 0x7f0d0025;
    public static int activity_discount_christmas_deal = 0x7f0d0026;
    public static int activity_discount_eid_al_fitr_deal = 0x7f0d0027;
    public static int activity_discount_excusive_deal1 = 0x7f0d0028;
    public static int activity_discount_excusive_deal2 = 0x7f0d0029;
    public static int activity_discount_friday_pager = 0x7f0d002a;
    public static int activity_discount_friday_plans = 0x7f0d002b;
    public static int activity_discount_friday_scratch = 0x7f0d002c;
    public static int activity_discount_holidhuleti_deal = 0x7f0d002d;
    public static int activity_discount_in_republic_day_deal = 0x7f0d002e;
    public static int activity_discount_lunar_new_year_deal = 0x7f0d002f;
    public static int activity_discount_makar_sankranti_deal = 0x7f0d0030;
    public static int activity_discount_newyear_deal = 0x7f0d0031;
    public static int activity_discount_patricks_day_deal = 0x7f0d0032;
    public static int activity_discount_super_sunday_deal = 0x7f0d0033;
    public static int activity_discount_us_president_day_deal = 0x7f0d0034;
    public static int activity_discount_valentine_day_deal = 0x7f0d0035;
    public static int activity_discount_welcome_gift = 0x7f0d0036;
    public static int activity_discover_more_apps = 0x7f0d0037;
    public static int activity_draw_over_popup = 0x7f0d0038;
    public static int activity_dynamic_info = 0x7f0d0039;
    public static int activity_explore_new = 0x7f0d003a;
    public static int activity_faqactivity = 0x7f0d003b;
    public static int activity_feedback = 0x7f0d003c;
    public static int activity_help = 0x7f0d003d;
    public static int activity_hide_notch_app = 0x7f0d003e;
    public static int activity_language = 0x7f0d003f;
    public static int activity_live_alerts = 0x7f0d0040;
    public static int activity_main = 0x7f0d0041;
    public static int activity_music_block_apps = 0x7f0d0042;
    public static int activity_mutli_action = 0x7f0d0043;
    public static int activity_notch_auto_kill = 0x7f0d0044;
    public static int activity_notch_border_animation = 0x7f0d0045;
    public static int activity_notch_by_app_color = 0x7f0d0046;
    public static int activity_notification = 0x7f0d0047;
    public static int activity_other_notch_settings = 0x7f0d0048;
    public static int activity_permission = 0x7f0d0049;
    public static int activity_premium_new = 0x7f0d004a;
    public static int activity_quick_settings = 0x7f0d004b;
    public static int activity_record_testimonial = 0x7f0d004c;
    public static int activity_referer_to_get_premium = 0x7f0d004d;
    public static int activity_show_custom_anim = 0x7f0d004e;
    public static int activity_show_image_whats_use = 0x7f0d004f;
    public static int activity_show_wave_theme = 0x7f0d0050;
    public static int activity_small_charging_notch_anim = 0x7f0d0051;
    public static int activity_splash = 0x7f0d0052;
    public static int activity_survey = 0x7f0d0053;
    public static int activity_testimonial = 0x7f0d0054;
    public static int activity_testimonial_record_inspect = 0x7f0d0055;
    public static int activity_testimonial_view_all_screen = 0x7f0d0056;
    public static int activity_user_call_history = 0x7f0d0057;
    public static int activity_wave_theme_create = 0x7f0d0058;
    public static int activity_wave_theme_more = 0x7f0d0059;
    public static int activity_weather = 0x7f0d005a;
    public static int activity_whats_use = 0x7f0d005b;
    /**
     * The sequence breaks again, from 0x7f0d005b on the field above to 0x7f0d005d, so looping over
     * a numeric range of IDs would hit values that have no field in this class.
     */
    public static int ai_ask_ai_intro_view = 0x7f0d005d;
    public static int ai_code_block_layout = 0x7f0d005e;
    public static int ai_layout_popup_menu = 0x7f0d005f;
    public static int ai_q_and_a_layout = 0x7f0d0060;
    public static int ai_query_and_answer_layout = 0x7f0d0061;
    public static int ai_text_segment_layout = 0x7f0d0062;
    public static int app_integrity_failed_dialog = 0x7f0d0063;
    /**
     * 0x7f0d0063 on the field above is followed by 0x7f0d0065, skipping a single value.
     */
    public static int big_native_exit_custom = 0x7f0d0065;
    public static int bluetoothadpaterxml = 0x7f0d0066;
    public static int bluetoothdeviceaddxml = 0x7f0d0067;
    /**
     * The jump from 0x7f0d0067 to 0x7f0d006d shows that a gap can span several entries, here five
     * index values, 0x68 through 0x6c.
     */
    public static int channelslayoutxml = 0x7f0d006d;
    public static int cric_fixture_layout = 0x7f0d0076;
    public static int custome_switch_view = 0x7f0d0078;
    /**
     * The values jump from 0x7f0d0078 to 0x7f0d0091; 0x91 minus 0x78 is 0x19, or 25, so 24 index
     * values in between have no field here.
     */
    public static int dialog_action = 0x7f0d0091;
    public static int dialog_activate_limited_premium = 0x7f0d0092;
    public static int dialog_all_set = 0x7f0d0093;
    public static int dialog_animation_timeout = 0x7f0d0094;
    public static int dialog_app_launcher = 0x7f0d0095;
    public static int dialog_background_battery_usage = 0x7f0d0096;
    public static int dialog_bluetooth_custom_image = 0x7f0d0097;
    public static int dialog_choose_trial_or_full_extend = 0x7f0d0098;
    public static int dialog_connection_inside = 0x7f0d0099;
    public static int dialog_connection_network = 0x7f0d009a;
    public static int dialog_contact_options = 0x7f0d009b;
    public static int dialog_discard_testimonial = 0x7f0d009c;
    public static int dialog_enable_location_service = 0x7f0d009d;
    public static int dialog_feature_unlocked_for_7days = 0x7f0d009e;
    public static int dialog_loading = 0x7f0d009f;
    public static int dialog_location_and_blutooth = 0x7f0d00a0;
    public static int dialog_no_permission_on = 0x7f0d00a1;
    public static int dialog_no_plans_found = 0x7f0d00a2;
    public static int dialog_offer_deal_exit = 0x7f0d00a3;
    public static int dialog_openbatteryuse = 0x7f0d00a4;
    public static int dialog_openpowersavemangement = 0x7f0d00a5;
    public static int dialog_please_wait = 0x7f0d00a6;
    public static int dialog_premium_activated = 0x7f0d00a7;
    public static int dialog_prepare_reward_video = 0x7f0d00a8;
    public static int dialog_privacy_respect = 0x7f0d00a9;
    public static int dialog_rate_app = 0x7f0d00aa;
    public static int dialog_referrals = 0x7f0d00ab;
    public static int dialog_reset_notif_hidden = 0x7f0d00ac;
    public static int dialog_restore_hint = 0x7f0d00ad;
    public static int dialog_restoring_purchase = 0x7f0d00ae;
    public static int dialog_reward_load_failed = 0x7f0d00af;
    public static int dialog_sensitive_cont_show = 0x7f0d00b0;
    public static int dialog_setting_deny = 0x7f0d00b1;
    public static int dialog_sim_selection = 0x7f0d00b2;
    public static int dialog_stop_premium = 0x7f0d00b3;
    public static int dialog_survey_report = 0x7f0d00b4;
    public static int dialog_testimonial_video_preview = 0x7f0d00b5;
    public static int dialog_thanks_feedback = 0x7f0d00b6;
    public static int dialog_thanks_testimonial = 0x7f0d00b7;
    public static int dialog_turn_off_system_dynamic = 0x7f0d00b8;
    public static int dialog_warning_double_system_popup = 0x7f0d00b9;
    public static int dialog_weather_appearance = 0x7f0d00ba;
    public static int dialog_weather_temperature_formate = 0x7f0d00bb;
    public static int dialog_weather_time_formate = 0x7f0d00bc;
    public static int dialog_whatsapp_choice = 0x7f0d00bd;
    public static int dialog_wifi_turn_on = 0x7f0d00be;
    public static int disablepopupsxml = 0x7f0d00bf;
    /**
     * The four dynamic_notification fields run without gaps from 0x7f0d00c2 to 0x7f0d00c5, after a
     * skip of two values from 0x7f0d00bf.
     */
    public static int dynamic_notification_big_view = 0x7f0d00c2;
    public static int dynamic_notification_custom_samsung_heads_up = 0x7f0d00c3;
    public static int dynamic_notification_heads_up_view = 0x7f0d00c4;
    public static int dynamic_notification_small_view = 0x7f0d00c5;
    public static int edit_quick_app_list_item = 0x7f0d00c6;
    public static int enable_app_layout = 0x7f0d00c7;
    public static int favorite_contact_item = 0x7f0d00d3;
    public static int favorite_contact_list_bottom_view = 0x7f0d00d4;
    public static int font_item_layout = 0x7f0d00d5;
    public static int howtousexml = 0x7f0d00d6;
    public static int images_list = 0x7f0d00d9;
    public static int item_border_animation_color = 0x7f0d00dc;
    public static int item_call = 0x7f0d00dd;
    public static int item_call_history_date = 0x7f0d00de;
    public static int item_call_history_layout = 0x7f0d00df;
    public static int item_language = 0x7f0d00e0;
    /**
     * The loader layouts come in dark and light pairs at adjacent IDs, with the dark one first in
     * each pair: 0x7f0d00e1 and 0x7f0d00e2 here, then 0x7f0d00e3 and 0x7f0d00e4, and so on through
     * 0x7f0d00eb and 0x7f0d00ec. Choose a variant by its field rather than by adding one to the
     * dark ID.
     */
    public static int item_loader_banner_dark = 0x7f0d00e1;
    public static int item_loader_banner_light = 0x7f0d00e2;
    public static int item_loader_bignativebox_button_top_dark = 0x7f0d00e3;
    public static int item_loader_bignativebox_button_top_light = 0x7f0d00e4;
    public static int item_loader_bignativebox_content_top_dark = 0x7f0d00e5;
    public static int item_loader_bignativebox_content_top_light = 0x7f0d00e6;
    public static int item_loader_bignativebox_dark = 0x7f0d00e7;
    public static int item_loader_bignativebox_light = 0x7f0d00e8;
    public static int item_loader_nativebox_dark = 0x7f0d00e9;
    public static int item_loader_nativebox_light = 0x7f0d00ea;
    public static int item_loader_nativemedium_dark = 0x7f0d00eb;
    public static int item_loader_nativemedium_light = 0x7f0d00ec;
    public static int item_more_app = 0x7f0d00ed;
    public static int item_notch_battery_animation = 0x7f0d00ee;
    public static int item_notification_multi_big = 0x7f0d00ef;
    /**
     * These are two distinct layouts whose names differ only by a trailing s: item_quick_setting
     * is 0x7f0d00f0 and item_quick_settings is 0x7f0d00f1. Both are plain ints, so swapping them
     * inflates the other layout and no error appears at compile time.
     */
    public static int item_quick_setting = 0x7f0d00f0;
    public static int item_quick_settings = 0x7f0d00f1;
    public static int item_remaining_app = 0x7f0d00f2;
    public static int item_remaining_quick = 0x7f0d00f3;
    public static int item_section_title = 0x7f0d00f4;
    public static int item_selected_app = 0x7f0d00f5;
    public static int item_sim = 0x7f0d00f6;
    public static int item_story_page = 0x7f0d00f7;
    public static int item_user_call_history = 0x7f0d00f8;
    public static int item_user_testimonial_horizontal = 0x7f0d00f9;
    public static int item_user_testimonial_vertical = 0x7f0d00fa;
    public static int item_whatnew = 0x7f0d00fb;
    public static int item_whats_new_home = 0x7f0d00fc;
    public static int layout_accessibility = 0x7f0d00fd;
    public static int layout_apps_wise_color = 0x7f0d00fe;
    public static int layout_attach_banner_both = 0x7f0d00ff;
    public static int layout_attach_banner_both_nomargin = 0x7f0d0100;
    public static int layout_attach_native_both = 0x7f0d0101;
    public static int layout_attach_nativebanner_both = 0x7f0d0102;
    public static int layout_banner_ad_fab = 0x7f0d0103;
    /**
     * The layout_discount bar fields fill 0x7f0d0104 through 0x7f0d0114 without gaps, 17 IDs in
     * all, ordered by name like the rest of the class.
     */
    public static int layout_discount_christmas_bar = 0x7f0d0104;
    public static int layout_discount_christmas_timewith_bar = 0x7f0d0105;
    public static int layout_discount_eid_al_fitr_bar = 0x7f0d0106;
    public static int layout_discount_exclusive_deal_bar = 0x7f0d0107;
    public static int layout_discount_holidhuleti_bar = 0x7f0d0108;
    public static int layout_discount_in_makar_sankranti_bar = 0x7f0d0109;
    public static int layout_discount_in_republic_day_bar = 0x7f0d010a;
    public static int layout_discount_lunar_new_year_bar = 0x7f0d010b;
    public static int layout_discount_new_year_bar = 0x7f0d010c;
    public static int layout_discount_new_year_timewith_bar = 0x7f0d010d;
    public static int layout_discount_patricks_day_bar = 0x7f0d010e;
    public static int layout_discount_super_friday_pager_bar = 0x7f0d010f;
    public static int layout_discount_super_friday_spark_bar = 0x7f0d0110;
    public static int layout_discount_super_sunday_bar = 0x7f0d0111;
    public static int layout_discount_us_president_day_bar = 0x7f0d0112;
    public static int layout_discount_valentine_day_bar = 0x7f0d0113;
    public static int layout_discount_welcome_bar = 0x7f0d0114;
    public static int layout_floating_big = 0x7f0d0115;
    public static int layout_floating_small = 0x7f0d0116;
    public static int layout_header_title = 0x7f0d0117;
    /**
     * The values skip from 0x7f0d0117 to 0x7f0d0119 here. From this field the layout_notch_big run
     * is contiguous up to 0x7f0d0134, 28 IDs in all.
     */
    public static int layout_notch_big_alarm = 0x7f0d0119;
    public static int layout_notch_big_ask_ai = 0x7f0d011a;
    public static int layout_notch_big_bluetooth = 0x7f0d011b;
    public static int layout_notch_big_charging = 0x7f0d011c;
    public static int layout_notch_big_cric_score = 0x7f0d011d;
    public static int layout_notch_big_download = 0x7f0d011e;
    public static int layout_notch_big_expanded = 0x7f0d011f;
    public static int layout_notch_big_expiry = 0x7f0d0120;
    public static int layout_notch_big_facelock = 0x7f0d0121;
    public static int layout_notch_big_feature_highlight = 0x7f0d0122;
    public static int layout_notch_big_flash = 0x7f0d0123;
    public static int layout_notch_big_map = 0x7f0d0124;
    public static int layout_notch_big_multi_notification = 0x7f0d0125;
    public static int layout_notch_big_music = 0x7f0d0126;
    public static int layout_notch_big_ongoing_call = 0x7f0d0127;
    public static int layout_notch_big_ongoing_other_call = 0x7f0d0128;
    public static int layout_notch_big_other_call = 0x7f0d0129;
    public static int layout_notch_big_screen_recording = 0x7f0d012a;
    public static int layout_notch_big_silentalert = 0x7f0d012b;
    public static int layout_notch_big_single_notification = 0x7f0d012c;
    public static int layout_notch_big_stand_by_analog_clock = 0x7f0d012d;
    public static int layout_notch_big_stand_by_digital_clock = 0x7f0d012e;
    public static int layout_notch_big_stopwatch = 0x7f0d012f;
    public static int layout_notch_big_system_call = 0x7f0d0130;
    public static int layout_notch_big_timer = 0x7f0d0131;
    public static int layout_notch_big_voice_recording = 0x7f0d0132;
    public static int layout_notch_big_weather = 0x7f0d0133;
    public static int layout_notch_big_welcome = 0x7f0d0134;
    /**
     * After the last layout_notch_big ID, 0x7f0d0134, the values jump to 0x7f0d014b, a difference
     * of 0x17, or 23.
     */
    public static int mediumnative_qureka = 0x7f0d014b;
    /**
     * The next jump is from 0x7f0d014b to 0x7f0d0180; 0x180 minus 0x14b is 0x35, or 53.
     */
    public static int native_ad_yandex = 0x7f0d0180;
    public static int native_ad_yandex_exit_custom = 0x7f0d0181;
    public static int native_banner_vs = 0x7f0d0182;
    public static int native_call_end = 0x7f0d0183;
    public static int native_medium_button_at_top = 0x7f0d0184;
    public static int native_medium_common = 0x7f0d0185;
    public static int native_medium_content_at_top = 0x7f0d0186;
    public static int native_small_with_media = 0x7f0d0187;
    public static int nativebannerforqlayout = 0x7f0d0188;
    public static int nav_header_main = 0x7f0d0189;
    /**
     * The values jump from 0x7f0d0189 to 0x7f0d0199, then by only two to 0x7f0d019b on the next
     * field, and then by 0x11 to 0x7f0d01ac after that. The spacing between neighbouring fields
     * varies and can only be read from the fields.
     */
    public static int notificationactionlayout = 0x7f0d0199;
    public static int popup_layout_update = 0x7f0d019b;
    public static int quick_app_layout_item = 0x7f0d01ac;
    public static int quick_control_list_bottom_layout = 0x7f0d01ad;
    public static int quick_control_preview_layout = 0x7f0d01ae;
    public static int rating_bottom = 0x7f0d01af;
    public static int review_list = 0x7f0d01b0;
    public static int screen_dynamic_call = 0x7f0d01b1;
    public static int screen_dynamic_display = 0x7f0d01b2;
    public static int screen_dynamic_music = 0x7f0d01b3;
    /**
     * From 0x7f0d01b3 to 0x7f0d01b8 the sequence skips four values. The shimmer dark and light
     * items here sit at adjacent IDs with the dark one first, like the loader pairs.
     */
    public static int shimmer_item_call_dark = 0x7f0d01b8;
    public static int shimmer_item_call_light = 0x7f0d01b9;
    public static int shimmer_item_layout = 0x7f0d01ba;
    public static int smallbannerforqlayout = 0x7f0d01bb;
    public static int square_image_view = 0x7f0d01be;
    /**
     * This is the last break, from 0x7f0d01be to 0x7f0d01c9. The three weather fields from here on
     * are contiguous through 0x7f0d01cb, the highest layout ID in this class.
     */
    public static int weather_custom_view_hourly_forecast = 0x7f0d01c9;
    public static int weather_dialog_select_city = 0x7f0d01ca;
    public static int weather_search_city_item = 0x7f0d01cb;

    /**
     * The constructor is private, so no instance can be created and all access goes through the
     * static fields. Because the class is final, no subclass can add a constructor that would make
     * it instantiable.
     */
    private R$layout() {
    }
}
