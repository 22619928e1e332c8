/*
 * Maps drawable resource names to integer resource IDs. A caller passes one to
 * ImageView.setImageResource, View.setBackgroundResource or ContextCompat.getDrawable to load the
 * image or shape. Values rise strictly from 2131165368 to 2131165930, and no other resource class
 * here holds a value in that range. Shared prefixes such as ic_language_ or ic_sound_ group
 * entries only by name; every field is an independent int.
 */
package com.zenrilio.findphone.notouch;

public final class R$drawable {
    /**
     * The number in a name such as bg_gray_radius12 is text only. The field holds the ID
     * 2131165369 and carries nothing about a radius.
     */
    public static int bg_background_radius12 = 2131165368;
    public static int bg_gray_radius12 = 2131165369;
    public static int bg_purple_gradient_radius12 = 2131165370;
    public static int bg_reminder_activity = 2131165371;
    public static int bg_whtie_radius12 = 2131165372;
    public static int bg_whtie_radius32 = 2131165373;
    public static int bg_whtie_radius50 = 2131165374;
    public static int bg_whtie_radius54 = 2131165375;
    public static int bg_whtie_top_radius12 = 2131165376;
    public static int btn_blue_radius18 = 2131165377;
    public static int btn_blue_radius6 = 2131165378;
    public static int btn_blue_stroke_radius12 = 2131165379;
    public static int btn_blue_stroke_radius6 = 2131165380;
    public static int btn_blue_style = 2131165381;
    public static int btn_c1_radius54 = 2131165382;
    public static int btn_c1_stroke_radius50 = 2131165383;
    /**
     * The btn_ entries run from 2131165377 to 2131165407 with breaks. btn_c3_radius50 is
     * 2131165392 and btn_disable_radius18 is 2131165397, so no field here holds 2131165393 through
     * 2131165396.
     */
    public static int btn_c2_radius18 = 2131165384;
    public static int btn_c2_radius48 = 2131165385;
    public static int btn_c2_radius50 = 2131165386;
    public static int btn_c2_radius6 = 2131165387;
    public static int btn_c2_stroke = 2131165388;
    public static int btn_c2_stroke_radius10 = 2131165389;
    public static int btn_c3_radius34 = 2131165390;
    public static int btn_c3_radius48 = 2131165391;
    public static int btn_c3_radius50 = 2131165392;
    public static int btn_disable_radius18 = 2131165397;
    public static int btn_green_radius18 = 2131165398;
    public static int btn_green_radius6 = 2131165399;
    public static int btn_orange_solid_radius6 = 2131165400;
    public static int btn_orange_stroke_radius12 = 2131165401;
    public static int btn_purple_radius54 = 2131165402;
    public static int btn_whtie_stroke_radius10 = 2131165407;
    /**
     * gnt_outline_shape and gnt_rounded_corners_shape are adjacent at 2131165455 and 2131165456,
     * yet they sit 48 past btn_whtie_stroke_radius10 at 2131165407. Stepping from one drawable ID
     * to another by an offset does not follow the list.
     */
    public static int gnt_outline_shape = 2131165455;
    public static int gnt_rounded_corners_shape = 2131165456;
    public static int gradient_bule_radius12 = 2131165459;
    public static int guide_dot = 2131165460;
    public static int guide_non_dot = 2131165461;
    public static int ic_about = 2131165467;
    public static int ic_ad_flag = 2131165468;
    public static int ic_ad_rating = 2131165469;
    public static int ic_ad_rating_selected = 2131165470;
    public static int ic_ad_rating_unselected = 2131165471;
    public static int ic_app_shortcut_anti = 2131165472;
    public static int ic_app_shortcut_clap = 2131165473;
    public static int ic_app_shortcut_uninstall = 2131165474;
    public static int ic_back = 2131165476;
    public static int ic_clap_close = 2131165483;
    public static int ic_clap_open = 2131165484;
    public static int ic_close_icon = 2131165487;
    public static int ic_common_dis_select = 2131165488;
    public static int ic_common_select = 2131165489;
    public static int ic_create_by_voice = 2131165490;
    public static int ic_exit_bg = 2131165491;
    public static int ic_feature_top = 2131165494;
    public static int ic_flash_settings = 2131165495;
    /**
     * ic_guide0, ic_guide1 and ic_guide3 take the consecutive IDs 2131165496 to 2131165498, and
     * this class has no ic_guide2. The digit in a name is not a position in the ID sequence.
     */
    public static int ic_guide0 = 2131165496;
    public static int ic_guide1 = 2131165497;
    public static int ic_guide3 = 2131165498;
    public static int ic_guide_dis_left = 2131165499;
    public static int ic_guide_left = 2131165500;
    public static int ic_guide_permission = 2131165501;
    public static int ic_guide_permission_dis_select = 2131165502;
    public static int ic_guide_permission_select = 2131165503;
    public static int ic_guide_right = 2131165504;
    public static int ic_home_charger = 2131165505;
    public static int ic_home_clap = 2131165506;
    public static int ic_home_icon_dis_select = 2131165507;
    public static int ic_home_icon_select = 2131165508;
    public static int ic_home_pocket = 2131165509;
    public static int ic_home_select = 2131165510;
    public static int ic_home_sound_select = 2131165511;
    public static int ic_home_top_protect = 2131165512;
    public static int ic_home_touch = 2131165513;
    public static int ic_home_voice = 2131165514;
    public static int ic_howuse_app_ring = 2131165515;
    public static int ic_howuse_clap = 2131165516;
    public static int ic_howuse_click = 2131165517;
    public static int ic_howuse_connect_charger = 2131165518;
    public static int ic_howuse_disconnect_charger = 2131165519;
    public static int ic_howuse_down = 2131165520;
    public static int ic_howuse_help = 2131165521;
    public static int ic_howuse_ring = 2131165522;
    public static int ic_howuse_ring_alarm = 2131165523;
    public static int ic_howuse_setting = 2131165524;
    public static int ic_howuse_speed = 2131165525;
    public static int ic_howuse_touch = 2131165526;
    public static int ic_howuse_up = 2131165527;
    public static int ic_howuse_voice = 2131165528;
    /**
     * The 36 ic_language_ fields take every ID from 2131165530 to 2131165565 in name order,
     * including ic_language_search at 2131165558 and ic_language_select at 2131165559.
     * ic_language_english, for example, is 2131165539.
     */
    public static int ic_language_albanian = 2131165530;
    public static int ic_language_arabic = 2131165531;
    public static int ic_language_bengali = 2131165532;
    public static int ic_language_brazil = 2131165533;
    public static int ic_language_bulgarian = 2131165534;
    public static int ic_language_burmese = 2131165535;
    public static int ic_language_croatian = 2131165536;
    public static int ic_language_czech = 2131165537;
    public static int ic_language_dutch = 2131165538;
    public static int ic_language_english = 2131165539;
    public static int ic_language_finnish = 2131165540;
    public static int ic_language_french = 2131165541;
    public static int ic_language_german = 2131165542;
    public static int ic_language_greek = 2131165543;
    public static int ic_language_hindi = 2131165544;
    public static int ic_language_hungarian = 2131165545;
    public static int ic_language_indonesian = 2131165546;
    public static int ic_language_italian = 2131165547;
    public static int ic_language_japanese = 2131165548;
    public static int ic_language_kazakh = 2131165549;
    public static int ic_language_korean = 2131165550;
    public static int ic_language_latin_spanish = 2131165551;
    public static int ic_language_latvian = 2131165552;
    public static int ic_language_lithuanian = 2131165553;
    public static int ic_language_malay = 2131165554;
    public static int ic_language_polish = 2131165555;
    public static int ic_language_portuguese = 2131165556;
    public static int ic_language_russian = 2131165557;
    public static int ic_language_search = 2131165558;
    public static int ic_language_select = 2131165559;
    public static int ic_language_spain = 2131165560;
    public static int ic_language_thai = 2131165561;
    public static int ic_language_traditional_chinese = 2131165562;
    public static int ic_language_turkish = 2131165563;
    public static int ic_language_ukrainian = 2131165564;
    public static int ic_language_vietnamese = 2131165565;
    public static int ic_main_bottom_icon = 2131165569;
    public static int ic_main_passcode = 2131165570;
    public static int ic_main_share = 2131165571;
    public static int ic_main_subscription = 2131165572;
    public static int ic_menu_clap_unselected = 2131165573;
    public static int ic_menu_setting_unselected = 2131165574;
    /**
     * The eight ic_notify_ fields run from 2131165580 to 2131165587, and the ic_passcode_ fields
     * continue straight on from 2131165588 to 2131165593.
     */
    public static int ic_notify_bg = 2131165580;
    public static int ic_notify_charger = 2131165581;
    public static int ic_notify_clap = 2131165582;
    public static int ic_notify_pocket = 2131165583;
    public static int ic_notify_sign = 2131165584;
    public static int ic_notify_sound = 2131165585;
    public static int ic_notify_touch = 2131165586;
    public static int ic_notify_voice = 2131165587;
    public static int ic_passcode_close = 2131165588;
    public static int ic_passcode_listen = 2131165589;
    public static int ic_passcode_open = 2131165590;
    public static int ic_passcode_record = 2131165591;
    public static int ic_passcode_save = 2131165592;
    public static int ic_passcode_text = 2131165593;
    public static int ic_pocket_close = 2131165594;
    public static int ic_pocket_open = 2131165595;
    public static int ic_radio_dis_select = 2131165596;
    public static int ic_radio_select = 2131165597;
    public static int ic_rating = 2131165598;
    public static int ic_rating_dis_select = 2131165599;
    public static int ic_rating_good = 2131165600;
    public static int ic_rating_select = 2131165601;
    public static int ic_remote_find = 2131165602;
    public static int ic_remote_passcode = 2131165603;
    public static int ic_remote_pocket = 2131165604;
    public static int ic_remote_touch = 2131165605;
    public static int ic_right_icon = 2131165606;
    public static int ic_save = 2131165607;
    /**
     * ic_save is 2131165607 and ic_select_success is 2131165609; no field in this class holds
     * 2131165608.
     */
    public static int ic_select_success = 2131165609;
    public static int ic_setting = 2131165610;
    public static int ic_settings_about = 2131165611;
    public static int ic_settings_flash = 2131165612;
    public static int ic_settings_language = 2131165613;
    public static int ic_settings_privacy = 2131165614;
    public static int ic_settings_rating = 2131165615;
    public static int ic_settings_sensitivity = 2131165616;
    public static int ic_settings_service = 2131165617;
    public static int ic_settings_share = 2131165618;
    public static int ic_settings_sound = 2131165619;
    public static int ic_settings_vibration = 2131165620;
    public static int ic_sign_cansign = 2131165621;
    public static int ic_sign_gift = 2131165622;
    public static int ic_sign_hassign = 2131165623;
    public static int ic_sign_hassign_bg = 2131165624;
    public static int ic_sign_music = 2131165625;
    public static int ic_sign_nosign = 2131165626;
    public static int ic_sign_nosign_bg = 2131165627;
    public static int ic_slider_text_bg = 2131165628;
    public static int ic_slider_top_bg = 2131165629;
    /**
     * The 40 ic_sound_ fields take every ID from 2131165630 to 2131165669 in name order.
     * ic_sound_item_bg, ic_sound_play and ic_sound_stop sit inside the same run, so nothing in the
     * values separates them from the other ic_sound_ entries.
     */
    public static int ic_sound_add = 2131165630;
    public static int ic_sound_air_horn = 2131165631;
    public static int ic_sound_alarm_clock = 2131165632;
    public static int ic_sound_baby = 2131165633;
    public static int ic_sound_beep = 2131165634;
    public static int ic_sound_bird = 2131165635;
    public static int ic_sound_car_honk = 2131165636;
    public static int ic_sound_cat = 2131165637;
    public static int ic_sound_change = 2131165638;
    public static int ic_sound_clap = 2131165639;
    public static int ic_sound_custom = 2131165640;
    public static int ic_sound_dog = 2131165641;
    public static int ic_sound_drum = 2131165642;
    public static int ic_sound_frog = 2131165643;
    public static int ic_sound_gun = 2131165644;
    public static int ic_sound_harp_sound = 2131165645;
    public static int ic_sound_hello = 2131165646;
    public static int ic_sound_here = 2131165647;
    public static int ic_sound_item_bg = 2131165648;
    public static int ic_sound_item_select = 2131165649;
    public static int ic_sound_item_vip = 2131165650;
    public static int ic_sound_laugh_sound = 2131165651;
    public static int ic_sound_messager = 2131165652;
    public static int ic_sound_more = 2131165653;
    public static int ic_sound_party = 2131165654;
    public static int ic_sound_piano_sound = 2131165655;
    public static int ic_sound_play = 2131165656;
    public static int ic_sound_police = 2131165657;
    public static int ic_sound_police_whistle = 2131165658;
    public static int ic_sound_rain = 2131165659;
    public static int ic_sound_ring = 2131165660;
    public static int ic_sound_rooster = 2131165661;
    public static int ic_sound_settings_time = 2131165662;
    public static int ic_sound_settings_volume = 2131165663;
    public static int ic_sound_ship = 2131165664;
    public static int ic_sound_siren = 2131165665;
    public static int ic_sound_stop = 2131165666;
    public static int ic_sound_train = 2131165667;
    public static int ic_sound_whistle = 2131165668;
    public static int ic_sound_wind_chimes = 2131165669;
    public static int ic_splash_icon = 2131165670;
    public static int ic_subscription_ads = 2131165671;
    public static int ic_subscription_better = 2131165672;
    public static int ic_subscription_close = 2131165673;
    public static int ic_subscription_icon = 2131165674;
    public static int ic_subscription_select = 2131165675;
    public static int ic_subscription_sound = 2131165676;
    public static int ic_subscription_vip = 2131165677;
    public static int ic_touch_close = 2131165678;
    public static int ic_touch_open = 2131165679;
    public static int ic_uninstall_detail_bg = 2131165680;
    public static int ic_vibration_settings = 2131165681;
    public static int ic_voice_edit = 2131165682;
    public static int ic_weather_banner = 2131165683;
    public static int ic_weather_logo = 2131165684;
    public static int ic_weather_tips = 2131165685;
    /**
     * The last four entries jump to 2131165924 from ic_weather_tips at 2131165685. They are
     * 2131165924, 2131165925, 2131165929 and 2131165930, under the names exactly as written here.
     */
    public static int radio_buttion_shap = 2131165924;
    public static int shape_ad_box = 2131165925;
    public static int tooltip_image_background = 2131165929;
    public static int track_selctor = 2131165930;

    /**
     * The private constructor stops instances of a class that holds only static fields.
     */
    private R$drawable() {
    }
}
