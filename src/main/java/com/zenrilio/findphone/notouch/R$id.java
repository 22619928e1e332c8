/*
 * Maps ID names to integers that tag elements in the app's layouts. A caller passes one to
 * findViewById on an Activity, View or Dialog and gets the first view in that hierarchy carrying
 * it, or null when none does. Values rise strictly from 2131296329 to 2131297385. One ID name can
 * appear in several layouts, so which view a field matches depends on the hierarchy searched.
 */
package com.zenrilio.findphone.notouch;

public final class R$id {
    /**
     * The ad_ IDs run from 2131296329 to 2131296355 with gaps. No field in this class holds
     * 2131296331, 2131296332 or 2131296344, so ad_countdown_container is not ad_close_container
     * plus one.
     */
    public static int ad_call_to_action = 2131296329;
    public static int ad_close_container = 2131296330;
    public static int ad_countdown_container = 2131296333;
    public static int ad_exit_container = 2131296334;
    public static int ad_feature_container = 2131296335;
    public static int ad_guide_container = 2131296336;
    public static int ad_headline = 2131296337;
    public static int ad_howuse_container = 2131296338;
    public static int ad_icon = 2131296339;
    public static int ad_image = 2131296340;
    public static int ad_language_container = 2131296341;
    public static int ad_notification_view = 2131296342;
    public static int ad_permission_container = 2131296343;
    public static int ad_setting_container = 2131296345;
    public static int ad_setting_flash_container = 2131296346;
    public static int ad_setting_sensitivity_container = 2131296347;
    public static int ad_setting_sound_container = 2131296348;
    public static int ad_setting_vibration_container = 2131296349;
    public static int ad_sound_container = 2131296350;
    public static int ad_sound_select_container = 2131296351;
    public static int ad_splash_container = 2131296352;
    public static int ad_template = 2131296353;
    public static int ad_uninstall_detail_container = 2131296354;
    public static int ad_uninstall_note_container = 2131296355;
    /**
     * background at 2131296401 comes 46 past ad_uninstall_note_container at 2131296355.
     */
    public static int background = 2131296401;
    public static int base_title_bar = 2131296407;
    public static int body = 2131296414;
    public static int cl_guide_top = 2131296449;
    public static int content = 2131296474;
    public static int crb = 2131296482;
    public static int cta = 2131296483;
    public static int dl_drawerlayout = 2131296513;
    /**
     * ed_voice_text (2131296528) and et_voice_text (2131296545) are distinct IDs, so findViewById
     * with one never returns a view that carries only the other.
     */
    public static int ed_select_language = 2131296527;
    public static int ed_voice_text = 2131296528;
    public static int et_passcode = 2131296543;
    public static int et_rating = 2131296544;
    public static int et_voice_text = 2131296545;
    public static int fl_main_top_ad = 2131296560;
    public static int headline = 2131296578;
    public static int icon = 2131296602;
    public static int iv_dialog_close = 2131296626;
    public static int iv_dialog_icon = 2131296627;
    public static int iv_flash_select = 2131296628;
    public static int iv_flash_setting = 2131296629;
    /**
     * iv_gif1 to iv_gif4 take the consecutive values 2131296630 to 2131296633. The same holds for
     * iv_howuse_icon1 to iv_howuse_icon5 (2131296642 to 2131296646) and tv_howuse_title1 to
     * tv_howuse_title5 (2131297300 to 2131297304).
     */
    public static int iv_gif1 = 2131296630;
    public static int iv_gif2 = 2131296631;
    public static int iv_gif3 = 2131296632;
    public static int iv_gif4 = 2131296633;
    public static int iv_guide = 2131296634;
    public static int iv_has_select = 2131296635;
    public static int iv_help = 2131296636;
    public static int iv_home_sound_isselect = 2131296637;
    public static int iv_home_sound_next = 2131296638;
    public static int iv_home_sound_select = 2131296639;
    public static int iv_home_top_icon = 2131296640;
    public static int iv_home_top_select = 2131296641;
    public static int iv_howuse_icon1 = 2131296642;
    public static int iv_howuse_icon2 = 2131296643;
    public static int iv_howuse_icon3 = 2131296644;
    public static int iv_howuse_icon4 = 2131296645;
    public static int iv_howuse_icon5 = 2131296646;
    public static int iv_item_language = 2131296647;
    public static int iv_item_setting = 2131296648;
    public static int iv_item_sound = 2131296649;
    public static int iv_item_sound_bg = 2131296650;
    public static int iv_item_sound_select = 2131296651;
    public static int iv_item_sound_vip = 2131296652;
    public static int iv_main_bottom = 2131296653;
    public static int iv_main_share = 2131296654;
    public static int iv_main_subscription = 2131296655;
    public static int iv_notify_big = 2131296656;
    public static int iv_permission_camera = 2131296657;
    public static int iv_permission_new_camera = 2131296658;
    public static int iv_permission_new_recording = 2131296659;
    public static int iv_permission_recording = 2131296660;
    public static int iv_rating_close = 2131296661;
    public static int iv_reminder_image = 2131296662;
    public static int iv_setting = 2131296663;
    public static int iv_sign_sign = 2131296664;
    public static int iv_sound_icon = 2131296665;
    public static int iv_sound_play = 2131296666;
    public static int iv_sound_select = 2131296667;
    public static int iv_sound_setting = 2131296668;
    public static int iv_subscription_close = 2131296669;
    public static int iv_subscription_icon = 2131296670;
    public static int iv_vibration_select = 2131296671;
    public static int iv_vibration_setting = 2131296672;
    public static int iv_voice_record = 2131296673;
    /**
     * The 39 ll_ fields fill every value from 2131296689 to 2131296727 in name order.
     */
    public static int ll_ad_layout = 2131296689;
    public static int ll_bottom = 2131296690;
    public static int ll_close = 2131296691;
    public static int ll_dialog_bg = 2131296692;
    public static int ll_dialog_center = 2131296693;
    public static int ll_dialog_noclose = 2131296694;
    public static int ll_dots = 2131296695;
    public static int ll_guide_top = 2131296696;
    public static int ll_has_subscription = 2131296697;
    public static int ll_high_start = 2131296698;
    public static int ll_home_sound_footer = 2131296699;
    public static int ll_home_top = 2131296700;
    public static int ll_house5 = 2131296701;
    public static int ll_item_language = 2131296702;
    public static int ll_item_select_language = 2131296703;
    public static int ll_item_setting = 2131296704;
    public static int ll_item_setting_flash = 2131296705;
    public static int ll_item_setting_vibration = 2131296706;
    public static int ll_item_sign = 2131296707;
    public static int ll_item_sign_bg = 2131296708;
    public static int ll_item_sound = 2131296709;
    public static int ll_item_uninstall = 2131296710;
    public static int ll_low_start = 2131296711;
    public static int ll_main_bottom = 2131296712;
    public static int ll_main_center = 2131296713;
    public static int ll_main_passcode = 2131296714;
    public static int ll_main_top = 2131296715;
    public static int ll_menu = 2131296716;
    public static int ll_no_subscription = 2131296717;
    public static int ll_notify_big = 2131296718;
    public static int ll_notify_small = 2131296719;
    public static int ll_permission_top = 2131296720;
    public static int ll_record_voice = 2131296721;
    public static int ll_setting_top = 2131296722;
    public static int ll_sign = 2131296723;
    public static int ll_text_language = 2131296724;
    public static int ll_text_to_voice = 2131296725;
    public static int ll_voice_listen = 2131296726;
    public static int ll_voice_save = 2131296727;
    /**
     * lottie_item_language is 2131296730 and lottie_loading is 2131296732, and no field here holds
     * 2131296731.
     */
    public static int lottie_close = 2131296728;
    public static int lottie_countdown = 2131296729;
    public static int lottie_item_language = 2131296730;
    public static int lottie_loading = 2131296732;
    public static int lottie_open = 2131296733;
    public static int lottie_voice = 2131296734;
    public static int magic_indicator = 2131296736;
    /**
     * media_view is 2131296950. The native_ad_ fields run from 2131296988 to 2131296997 but skip
     * 2131296993, which falls between native_ad_image and native_ad_media.
     */
    public static int media_view = 2131296950;
    public static int native_ad_btn = 2131296988;
    public static int native_ad_description = 2131296989;
    public static int native_ad_flag = 2131296990;
    public static int native_ad_icon = 2131296991;
    public static int native_ad_image = 2131296992;
    public static int native_ad_media = 2131296994;
    public static int native_ad_rating = 2131296995;
    public static int native_ad_title = 2131296996;
    public static int native_ad_view = 2131296997;
    /**
     * navigation_home is 2131297014, then navigation_setting is 2131297016 and navigation_view is
     * 2131297017; no field holds 2131297015.
     */
    public static int navigation_home = 2131297014;
    public static int navigation_setting = 2131297016;
    public static int navigation_view = 2131297017;
    public static int notification_background = 2131297027;
    /**
     * The five p_title_bar_ fields are consecutive, from 2131297059 to 2131297063.
     */
    public static int p_title_bar_left_btn = 2131297059;
    public static int p_title_bar_right_btn = 2131297060;
    public static int p_title_bar_right_tv = 2131297061;
    public static int p_title_bar_root_layout = 2131297062;
    public static int p_title_bar_title = 2131297063;
    public static int primary = 2131297081;
    public static int rating_bar = 2131297086;
    public static int rb_item_language = 2131297088;
    public static int rb_item_setting_flash = 2131297089;
    public static int rb_item_setting_vibration = 2131297090;
    public static int rb_item_uninstall = 2131297091;
    /**
     * rb_time_10s through rb_time_never take 2131297092 to 2131297096 in name order. rg_time sits
     * apart at 2131297111.
     */
    public static int rb_time_10s = 2131297092;
    public static int rb_time_20s = 2131297093;
    public static int rb_time_30s = 2131297094;
    public static int rb_time_60s = 2131297095;
    public static int rb_time_never = 2131297096;
    public static int rc_sound = 2131297097;
    public static int remind_notification_layout = 2131297099;
    public static int reminder_detail = 2131297100;
    public static int reminder_image = 2131297101;
    public static int reminder_title = 2131297102;
    public static int rg_time = 2131297111;
    /**
     * The rl_ fields and root together fill every value from 2131297116 to 2131297130.
     */
    public static int rl_back = 2131297116;
    public static int rl_bottom = 2131297117;
    public static int rl_guide = 2131297118;
    public static int rl_home_sound_left = 2131297119;
    public static int rl_home_sound_right = 2131297120;
    public static int rl_main_bg = 2131297121;
    public static int rl_main_content = 2131297122;
    public static int rl_permission_camera = 2131297123;
    public static int rl_permission_recording = 2131297124;
    public static int rl_remote_find = 2131297125;
    public static int rl_remote_passcode = 2131297126;
    public static int rl_remote_pocket = 2131297127;
    public static int rl_remote_touch = 2131297128;
    public static int rl_sign = 2131297129;
    public static int root = 2131297130;
    public static int row_two = 2131297133;
    /**
     * The eight rv_ fields take 2131297134 to 2131297141.
     */
    public static int rv_language = 2131297134;
    public static int rv_select = 2131297135;
    public static int rv_setting = 2131297136;
    public static int rv_setting_flash = 2131297137;
    public static int rv_setting_vibration = 2131297138;
    public static int rv_sound_choose = 2131297139;
    public static int rv_sound_select = 2131297140;
    public static int rv_uninstall = 2131297141;
    public static int secondary = 2131297163;
    public static int shimmer_layout = 2131297169;
    /**
     * The eight slider fields, slider to slider_value, take 2131297180 to 2131297187.
     */
    public static int slider = 2131297180;
    public static int slider_sensitivity = 2131297181;
    public static int slider_setting_sensitivity = 2131297182;
    public static int slider_setting_sound = 2131297183;
    public static int slider_sound = 2131297184;
    public static int slider_sound_choose = 2131297185;
    public static int slider_splash = 2131297186;
    public static int slider_value = 2131297187;
    public static int tab_howuse = 2131297222;
    public static int tab_layout = 2131297223;
    public static int title_bar = 2131297260;
    public static int toast_text = 2131297263;
    public static int toolbar = 2131297265;
    /**
     * The 76 tv_ fields fill every value from 2131297281 to 2131297356 in name order.
     * tv_main_tilte, for example, is 2131297317.
     */
    public static int tv_about_update = 2131297281;
    public static int tv_about_version = 2131297282;
    public static int tv_close = 2131297283;
    public static int tv_close_detail = 2131297284;
    public static int tv_confirm = 2131297285;
    public static int tv_countdown = 2131297286;
    public static int tv_countdown_detail = 2131297287;
    public static int tv_countdown_title = 2131297288;
    public static int tv_dialog_content = 2131297289;
    public static int tv_dialog_title = 2131297290;
    public static int tv_dialog_yes = 2131297291;
    public static int tv_feature_back = 2131297292;
    public static int tv_flash_select = 2131297293;
    public static int tv_got_it = 2131297294;
    public static int tv_guide = 2131297295;
    public static int tv_guide_detail = 2131297296;
    public static int tv_guide_skip = 2131297297;
    public static int tv_home_top = 2131297298;
    public static int tv_home_top_active = 2131297299;
    public static int tv_howuse_title1 = 2131297300;
    public static int tv_howuse_title2 = 2131297301;
    public static int tv_howuse_title3 = 2131297302;
    public static int tv_howuse_title4 = 2131297303;
    public static int tv_howuse_title5 = 2131297304;
    public static int tv_item_language = 2131297305;
    public static int tv_item_select_language = 2131297306;
    public static int tv_item_setting = 2131297307;
    public static int tv_item_setting_flash = 2131297308;
    public static int tv_item_setting_vibration = 2131297309;
    public static int tv_item_sign = 2131297310;
    public static int tv_item_sound = 2131297311;
    public static int tv_item_uninstall = 2131297312;
    public static int tv_later = 2131297313;
    public static int tv_left = 2131297314;
    public static int tv_main_bottom = 2131297315;
    public static int tv_main_passcode = 2131297316;
    public static int tv_main_tilte = 2131297317;
    public static int tv_men_battery = 2131297318;
    public static int tv_men_clean = 2131297319;
    public static int tv_men_feedback = 2131297320;
    public static int tv_notify_big_sub = 2131297321;
    public static int tv_notify_big_title = 2131297322;
    public static int tv_notify_small = 2131297323;
    public static int tv_permission_camera = 2131297324;
    public static int tv_permission_new_next = 2131297325;
    public static int tv_permission_next = 2131297326;
    public static int tv_permission_recording = 2131297327;
    public static int tv_rating_prompt = 2131297328;
    public static int tv_rating_warm = 2131297329;
    public static int tv_reminder_detail = 2131297330;
    public static int tv_reminder_title = 2131297331;
    public static int tv_remote_find = 2131297332;
    public static int tv_remote_passcode = 2131297333;
    public static int tv_remote_pocket = 2131297334;
    public static int tv_remote_touch = 2131297335;
    public static int tv_right = 2131297336;
    public static int tv_select_cancel = 2131297337;
    public static int tv_select_language = 2131297338;
    public static int tv_select_select = 2131297339;
    public static int tv_sensitivity_select = 2131297340;
    public static int tv_setting_top = 2131297341;
    public static int tv_sound_select = 2131297342;
    public static int tv_sound_sensitivity_value = 2131297343;
    public static int tv_splash_countdown = 2131297344;
    public static int tv_submit = 2131297345;
    public static int tv_subscription_pay = 2131297346;
    public static int tv_subscription_reset = 2131297347;
    public static int tv_text_count = 2131297348;
    public static int tv_text_language = 2131297349;
    public static int tv_tooltip = 2131297350;
    public static int tv_uninstall_detail = 2131297351;
    public static int tv_uninstall_detail_cancel = 2131297352;
    public static int tv_uninstall_note_adjust = 2131297353;
    public static int tv_uninstall_note_continue = 2131297354;
    public static int tv_vibration_select = 2131297355;
    public static int tv_voice_language = 2131297356;
    /**
     * view_pager is 2131297371, vp_guide and vp_howuse are 2131297380 and 2131297381, and the
     * class ends with webview at 2131297382 and window_layout at 2131297385.
     */
    public static int view_pager = 2131297371;
    public static int vp_guide = 2131297380;
    public static int vp_howuse = 2131297381;
    public static int webview = 2131297382;
    public static int window_layout = 2131297385;

    /**
     * The private constructor stops instances; callers use the static fields directly.
     */
    private R$id() {
    }
}
