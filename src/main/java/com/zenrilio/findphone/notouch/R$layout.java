/*
 * Maps layout resource names to integer IDs for APIs that take a layout ID, such as
 * Activity.setContentView, LayoutInflater.inflate or the RemoteViews constructor. Values rise
 * strictly from 2131492892 to 2131493163, and the field holds only the ID, not the layout.
 */
package com.zenrilio.findphone.notouch;

public final class R$layout {
    /**
     * The 32 activity_ fields fill every value from 2131492892 to 2131492923 in name order.
     */
    public static int activity_about = 2131492892;
    public static int activity_base_layout = 2131492893;
    public static int activity_browser = 2131492894;
    public static int activity_close = 2131492895;
    public static int activity_countdown = 2131492896;
    public static int activity_feature = 2131492897;
    public static int activity_guide = 2131492898;
    public static int activity_guide2 = 2131492899;
    public static int activity_guide_permission = 2131492900;
    public static int activity_guide_permission_new = 2131492901;
    public static int activity_howuse = 2131492902;
    public static int activity_language = 2131492903;
    public static int activity_main = 2131492904;
    public static int activity_new_main = 2131492905;
    public static int activity_not_touch = 2131492906;
    public static int activity_remind_window_simple = 2131492907;
    public static int activity_setting = 2131492908;
    public static int activity_setting_flash = 2131492909;
    public static int activity_setting_sensitivity = 2131492910;
    public static int activity_setting_sound = 2131492911;
    public static int activity_setting_vibration = 2131492912;
    public static int activity_sound_choose = 2131492913;
    public static int activity_sound_select = 2131492914;
    public static int activity_splash = 2131492915;
    public static int activity_splash_back = 2131492916;
    public static int activity_subscription = 2131492917;
    public static int activity_uninstall_detail = 2131492918;
    public static int activity_uninstall_note = 2131492919;
    public static int activity_voice_create = 2131492920;
    public static int activity_voice_passcode = 2131492921;
    public static int activity_voice_select = 2131492922;
    public static int activity_voice_text = 2131492923;
    /**
     * dialog_success at 2131492951 is 28 past activity_voice_text at 2131492923, and fragment_home
     * and the rest continue from there.
     */
    public static int dialog_success = 2131492951;
    public static int fragment_home = 2131492952;
    public static int fragment_setting = 2131492953;
    public static int gnt_medium_template_view = 2131492954;
    public static int gnt_small_template_view = 2131492955;
    /**
     * The nine item_ fields take 2131492973 to 2131492981.
     */
    public static int item_language = 2131492973;
    public static int item_select_language = 2131492974;
    public static int item_setting = 2131492975;
    public static int item_setting_flash = 2131492976;
    public static int item_setting_vibration = 2131492977;
    public static int item_sign_day = 2131492978;
    public static int item_sound = 2131492979;
    public static int item_star = 2131492980;
    public static int item_uninstall = 2131492981;
    /**
     * The 27 layout_ fields fill every value from 2131492982 to 2131493008.
     */
    public static int layout_charger_dialog = 2131492982;
    public static int layout_exit_dialog = 2131492983;
    public static int layout_floating_slider = 2131492984;
    public static int layout_guide = 2131492985;
    public static int layout_guide2 = 2131492986;
    public static int layout_howues = 2131492987;
    public static int layout_main = 2131492988;
    public static int layout_main_sound_ad = 2131492989;
    public static int layout_native_ad = 2131492990;
    public static int layout_native_ad_btn_icon_img = 2131492991;
    public static int layout_native_ad_btn_img_icon = 2131492992;
    public static int layout_native_ad_icon_btn = 2131492993;
    public static int layout_native_ad_icon_img_btn = 2131492994;
    public static int layout_native_ad_img_icon_btn = 2131492995;
    public static int layout_native_ad_weather = 2131492996;
    public static int layout_native_medium_ad = 2131492997;
    public static int layout_native_small_ad = 2131492998;
    public static int layout_notify_long_dialog = 2131492999;
    public static int layout_notify_short_dialog = 2131493000;
    public static int layout_permissions_dialog = 2131493001;
    public static int layout_rating_dialog = 2131493002;
    public static int layout_reward_dialog = 2131493003;
    public static int layout_slider_tooltip = 2131493004;
    public static int layout_sound_footer = 2131493005;
    public static int layout_sound_head = 2131493006;
    public static int layout_toast = 2131493007;
    public static int layout_update_dialog = 2131493008;
    /**
     * nav_header at 2131493134 is 126 past layout_update_dialog. The last entries, from 2131493139
     * to 2131493163, are spread out rather than consecutive.
     */
    public static int nav_header = 2131493134;
    public static int notification_remind_window_simple = 2131493139;
    public static int notify_big = 2131493151;
    public static int notify_small = 2131493152;
    public static int remoteview_status = 2131493156;
    public static int remoteview_status_expanded = 2131493157;
    public static int titlebar_layout = 2131493163;

    /**
     * The private constructor stops instances of this static-only class.
     */
    private R$layout() {
    }
}
