/*
 * Maps string resource names to integer IDs; the text itself is not held here. A caller passes a
 * field to Context.getString, Resources.getString or TextView.setText(int) and gets the text
 * matching the current configuration, and getString(id, args) fills in format arguments when the
 * text has them. Values rise strictly from 2131886080 to 2131887064, and no other resource class
 * here holds a value in that range.
 */
package com.zenrilio.findphone.notouch;

public final class R$string {
    /**
     * a_one_time_purchase at 2131886080 is followed by about at 2131886108, so the first 27 values
     * after it belong to no field in this class.
     */
    public static int a_one_time_purchase = 2131886080;
    public static int about = 2131886108;
    public static int accountType = 2131886109;
    public static int activate_dont_touch = 2131886110;
    public static int activated = 2131886111;
    public static int active = 2131886112;
    public static int add = 2131886113;
    /**
     * add and add_10 are consecutive IDs, 2131886113 and 2131886114. The 10 in the second name has
     * no effect on its value.
     */
    public static int add_10 = 2131886114;
    public static int adjust_sensitivity = 2131886115;
    public static int air_horn = 2131886116;
    public static int alarm_clock = 2131886117;
    public static int alarm_triggered_phone = 2131886118;
    public static int alarm_triggered_your = 2131886119;
    public static int albanian = 2131886120;
    public static int alert_triggered_charger = 2131886121;
    public static int alert_triggered_phone = 2131886122;
    public static int alert_triggered_your = 2131886123;
    public static int alerts_you_if_someone = 2131886124;
    public static int anti_theft = 2131886127;
    public static int app_name = 2131886128;
    public static int arabic = 2131886141;
    public static int baby = 2131886145;
    public static int back = 2131886146;
    public static int back_to_home = 2131886147;
    public static int beep = 2131886148;
    public static int before_activiting_sound = 2131886149;
    public static int before_using_click = 2131886150;
    public static int begin = 2131886151;
    public static int bengali = 2131886152;
    public static int better_experience = 2131886153;
    public static int bird = 2131886154;
    public static int brazil = 2131886160;
    public static int bulgarian = 2131886161;
    public static int burmese = 2131886162;
    public static int bus = 2131886163;
    public static int call_my_name = 2131886164;
    public static int camera_permission = 2131886172;
    public static int camera_permissions_are_used = 2131886173;
    public static int cancel = 2131886177;
    public static int car_honk = 2131886179;
    public static int cat = 2131886180;
    public static int change_voice_passcode = 2131886181;
    public static int charger_alarm = 2131886185;
    public static int charger_alarm_feature = 2131886186;
    public static int charger_disconnection_alert_is = 2131886187;
    public static int charger_disconnection_alert_phone = 2131886188;
    public static int charger_not_plugged_in = 2131886189;
    public static int charger_unplugged_alarm = 2131886190;
    public static int check_in_successful = 2131886192;
    public static int check_network_or_google = 2131886193;
    public static int check_update = 2131886196;
    public static int clap = 2131886197;
    public static int clap_detection = 2131886198;
    public static int clap_detection_locates = 2131886199;
    public static int clap_detection_locates_your = 2131886200;
    public static int clap_or_whistle_to = 2131886201;
    public static int clap_to_find = 2131886202;
    public static int clap_to_find_phone = 2131886203;
    public static int click_below_to = 2131886205;
    public static int click_the_active = 2131886207;
    public static int click_the_button_clap = 2131886208;
    public static int click_this_button = 2131886209;
    public static int click_this_button_pocket = 2131886210;
    public static int click_this_button_speak = 2131886211;
    public static int click_this_button_touch = 2131886212;
    public static int click_to_turn_off = 2131886213;
    public static int close = 2131886214;
    /**
     * com_google_firebase_crashlytics_mapping_file_id is 2131886217, and the next field,
     * come_try_the_voice, is 2131886241. Entries with names like this, facebook_app_id or
     * google_api_key hold resource IDs only, read with getString like any other entry.
     */
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131886217;
    public static int come_try_the_voice = 2131886241;
    public static int common_default = 2131886242;
    public static int congratulations = 2131886262;
    public static int connect_your_phone = 2131886263;
    public static int contentAuthority = 2131886264;
    public static int continuous_check_ins = 2131886265;
    public static int create_a_voice_password = 2131886267;
    public static int create_and_save = 2131886268;
    public static int create_by_voice = 2131886269;
    public static int create_new = 2131886270;
    public static int create_passcode = 2131886271;
    public static int croatian = 2131886272;
    public static int custom = 2131886273;
    public static int czech = 2131886274;
    public static int day = 2131886275;
    public static int deactive = 2131886276;
    public static int detects_clapping_sounds = 2131886285;
    public static int disable = 2131886286;
    public static int disco = 2131886287;
    public static int do_not_touch = 2131886289;
    public static int dog = 2131886290;
    public static int done = 2131886291;
    public static int dont_let_your_phone = 2131886292;
    public static int dont_show_again = 2131886293;
    public static int dont_touch = 2131886294;
    public static int dont_touch_feature = 2131886295;
    public static int dont_touch_mode = 2131886296;
    public static int double_clap_when = 2131886297;
    public static int drum = 2131886299;
    public static int duration_volue = 2131886300;
    public static int dutch = 2131886301;
    public static int enable_the_charger_disconnection = 2131886319;
    public static int enable_the_pocket = 2131886320;
    public static int english = 2131886321;
    public static int enter_your_voice = 2131886323;
    public static int exit = 2131886326;
    public static int facebook_app_id = 2131886331;
    public static int facebook_client_token = 2131886332;
    public static int fb_login_protocol_scheme = 2131886336;
    public static int feature_activated = 2131886338;
    public static int feature_does_not_work = 2131886339;
    public static int find_your_phone_anytime = 2131886340;
    public static int finnish = 2131886341;
    public static int flash = 2131886342;
    public static int flash_light = 2131886343;
    public static int flash_mode = 2131886344;
    public static int for_stable_app = 2131886345;
    public static int forgot_about_the = 2131886346;
    public static int forgot_where_you_placed = 2131886347;
    public static int french = 2131886348;
    public static int full_control = 2131886349;
    public static int gcm_defaultSenderId = 2131886350;
    public static int german = 2131886351;
    public static int get = 2131886352;
    public static int get_an_alert = 2131886353;
    public static int get_lost = 2131886357;
    public static int get_premium = 2131886359;
    public static int get_start = 2131886366;
    public static int give_it_a_shout = 2131886367;
    public static int go = 2131886368;
    public static int google_api_key = 2131886369;
    public static int google_app_id = 2131886370;
    public static int google_crash_reporting_api_key = 2131886371;
    public static int google_storage_bucket = 2131886372;
    public static int got_it = 2131886373;
    public static int greek = 2131886374;
    /**
     * guide0 through guide3_title take the twelve consecutive IDs 2131886375 to 2131886386. They
     * follow the pattern guideN, guideN_detail, guideN_title for N from 0 to 3; guide2_detail, for
     * example, is 2131886382.
     */
    public static int guide0 = 2131886375;
    public static int guide0_detail = 2131886376;
    public static int guide0_title = 2131886377;
    public static int guide1 = 2131886378;
    public static int guide1_detail = 2131886379;
    public static int guide1_title = 2131886380;
    public static int guide2 = 2131886381;
    public static int guide2_detail = 2131886382;
    public static int guide2_title = 2131886383;
    public static int guide3 = 2131886384;
    public static int guide3_detail = 2131886385;
    public static int guide3_title = 2131886386;
    public static int gun = 2131886387;
    public static int ha = 2131886388;
    public static int harp_sound = 2131886389;
    public static int have_any_issues = 2131886390;
    public static int have_you_clapped = 2131886391;
    public static int havent_used_the_charger = 2131886392;
    public static int heartbeat = 2131886393;
    public static int hello = 2131886394;
    public static int helps_you_locate = 2131886395;
    public static int hindi = 2131886397;
    public static int how_to_use = 2131886398;
    /**
     * howuse01 through howuse05 take 2131886399 to 2131886403.
     */
    public static int howuse01 = 2131886399;
    public static int howuse02 = 2131886400;
    public static int howuse03 = 2131886401;
    public static int howuse04 = 2131886402;
    public static int howuse05 = 2131886403;
    public static int hungarian = 2131886404;
    public static int i_do_not_need_it = 2131886405;
    public static int if_its_been_a_while = 2131886407;
    public static int if_someone_unplugs = 2131886408;
    public static int if_you_experience = 2131886409;
    public static int in_dont_touch_mode = 2131886410;
    public static int indonesian = 2131886413;
    public static int italian = 2131886415;
    public static int japanese = 2131886417;
    public static int just_shout_out = 2131886418;
    public static int kazakh = 2131886419;
    public static int korean = 2131886420;
    public static int language = 2131886421;
    public static int latest_version = 2131886422;
    public static int latin_spanish = 2131886423;
    public static int latvian = 2131886424;
    public static int laugh_sound = 2131886425;
    public static int lease_enter_your = 2131886426;
    public static int let_your_phone = 2131886428;
    public static int listen = 2131886429;
    public static int lithuanian = 2131886430;
    /**
     * malay is 2131886521, 91 past lithuanian at 2131886430. The values then jump again to
     * maybe_later at 2131886544 and message at 2131886588.
     */
    public static int malay = 2131886521;
    public static int maybe_later = 2131886544;
    public static int message = 2131886588;
    public static int mode = 2131886590;
    public static int monitors_if_someone_attempts = 2131886591;
    public static int more = 2131886592;
    public static int network_connection_failed = 2131886667;
    public static int next = 2131886668;
    public static int no_ads = 2131886669;
    public static int no_more_fear_of_losing = 2131886670;
    public static int not_now = 2131886672;
    public static int note = 2131886674;
    public static int notification_permanent = 2131886675;
    /**
     * The 24 notify_ fields fill 2131886679 to 2131886702 as eight triples in short, sub, title
     * order. notify_pocket_sub, for example, is 2131886695 and sits between notify_pocket_short
     * and notify_pocket_title.
     */
    public static int notify_clap_short = 2131886679;
    public static int notify_clap_sub = 2131886680;
    public static int notify_clap_title = 2131886681;
    public static int notify_fun_clap_short = 2131886682;
    public static int notify_fun_clap_sub = 2131886683;
    public static int notify_fun_clap_title = 2131886684;
    public static int notify_fun_pocket_short = 2131886685;
    public static int notify_fun_pocket_sub = 2131886686;
    public static int notify_fun_pocket_title = 2131886687;
    public static int notify_fun_touch_short = 2131886688;
    public static int notify_fun_touch_sub = 2131886689;
    public static int notify_fun_touch_title = 2131886690;
    public static int notify_fun_voice_short = 2131886691;
    public static int notify_fun_voice_sub = 2131886692;
    public static int notify_fun_voice_title = 2131886693;
    public static int notify_pocket_short = 2131886694;
    public static int notify_pocket_sub = 2131886695;
    public static int notify_pocket_title = 2131886696;
    public static int notify_sign_short = 2131886697;
    public static int notify_sign_sub = 2131886698;
    public static int notify_sign_title = 2131886699;
    public static int notify_sound_short = 2131886700;
    public static int notify_sound_sub = 2131886701;
    public static int notify_sound_title = 2131886702;
    public static int one_clap_and = 2131886720;
    public static int one_time_purchase = 2131886721;
    public static int other_language = 2131886722;
    public static int out_of_the_pocket = 2131886723;
    public static int party = 2131886724;
    public static int passcode = 2131886725;
    public static int passcode_feature = 2131886726;
    public static int permission = 2131886732;
    public static int permission_usage = 2131886733;
    public static int piano_sound = 2131886734;
    public static int place_your_phone_in_your = 2131886735;
    public static int please_plug_in_the_charging = 2131886736;
    public static int please_read_our_privacy = 2131886737;
    public static int please_select_the_reason = 2131886738;
    public static int please_take_a_minute = 2131886739;
    public static int please_try_adjusting = 2131886740;
    public static int pocket = 2131886741;
    public static int pocket_anti_theft_activated = 2131886742;
    public static int pocket_mode = 2131886743;
    public static int pocket_mode_feature = 2131886744;
    public static int police = 2131886745;
    public static int police_whistle = 2131886746;
    public static int polish = 2131886747;
    public static int portuguese = 2131886748;
    public static int press_again_to_exit = 2131886755;
    public static int privacy = 2131886756;
    public static int privacy_commitment = 2131886757;
    public static int privacy_policy = 2131886758;
    public static int privacy_protection = 2131886759;
    public static int project_id = 2131886760;
    public static int put_your_phone = 2131886761;
    public static int rain = 2131886762;
    public static int rate_us = 2131886765;
    public static int rating = 2131886766;
    public static int record_voice = 2131886767;
    public static int recording_permission = 2131886768;
    public static int recording_permission_are_used = 2131886769;
    public static int remote_clap = 2131886770;
    public static int remote_dont_touch = 2131886771;
    public static int remote_passcode = 2131886772;
    public static int remote_pocket_mode = 2131886773;
    public static int restore_subscription_status = 2131886775;
    public static int resume = 2131886776;
    public static int ring = 2131886777;
    public static int ringing_time = 2131886778;
    /**
     * ringing_time is 2131886778. ringing_time10s through ringing_time_never follow at 2131886779
     * to 2131886783.
     */
    public static int ringing_time10s = 2131886779;
    public static int ringing_time20s = 2131886780;
    public static int ringing_time30s = 2131886781;
    public static int ringing_time60s = 2131886782;
    public static int ringing_time_never = 2131886783;
    public static int rooster = 2131886784;
    public static int russian = 2131886785;
    public static int save = 2131886793;
    public static int search = 2131886794;
    public static int see_more = 2131886799;
    public static int select = 2131886800;
    public static int select_language = 2131886801;
    public static int select_ringing_duration = 2131886802;
    public static int sensitivity = 2131886804;
    public static int set_ringtone_volume = 2131886805;
    public static int set_sensitivity = 2131886806;
    public static int set_voice_passcode = 2131886807;
    public static int set_voicecode = 2131886808;
    public static int setting_sound = 2131886809;
    public static int settings = 2131886810;
    public static int share = 2131886811;
    public static int ship = 2131886812;
    public static int sign_in_for = 2131886815;
    public static int sign_in_now = 2131886816;
    public static int simply_tap_to_enable = 2131886817;
    public static int siren = 2131886818;
    public static int skip = 2131886819;
    public static int sos = 2131886821;
    public static int sound = 2131886822;
    /**
     * sound_100x (2131886823) comes before sound_20x (2131886824) because the order follows the
     * names as text, not the numbers in them.
     */
    public static int sound_100x = 2131886823;
    public static int sound_20x = 2131886824;
    public static int sound_sensitivity = 2131886825;
    public static int sound_settings = 2131886826;
    public static int spain = 2131886827;
    public static int start_enjoying_your = 2131886828;
    public static int stay_vigilant_with = 2131886833;
    public static int still_want_to_uninstall = 2131886834;
    public static int strong_vibration = 2131886835;
    public static int submit = 2131886836;
    public static int system_language = 2131886838;
    public static int tap_to_active = 2131886840;
    public static int tap_to_deactivate = 2131886841;
    public static int tap_to_record = 2131886842;
    public static int tell_us_what_we = 2131886843;
    public static int term_of_user = 2131886845;
    public static int terms_of_service = 2131886846;
    public static int text_to_voice = 2131886847;
    public static int thai = 2131886848;
    /**
     * The eighteen entries from the_anti_theft_feature to ticktock fill every value from
     * 2131886849 to 2131886866.
     */
    public static int the_anti_theft_feature = 2131886849;
    public static int the_app_detects_someone_touching = 2131886850;
    public static int the_app_will_detect = 2131886851;
    public static int the_app_will_ringing = 2131886852;
    public static int the_app_will_tone = 2131886853;
    public static int the_application_needs = 2131886854;
    public static int the_charger_disconnection = 2131886855;
    public static int the_clap_to_find_feature_is = 2131886856;
    public static int the_clap_to_find_feature_runs = 2131886857;
    public static int the_current_voice_broadcasting = 2131886858;
    public static int the_current_voice_input = 2131886859;
    public static int the_feature_is_activated = 2131886860;
    public static int the_phone_has_been = 2131886861;
    public static int the_protection_will_be = 2131886862;
    public static int the_voice_finder_feature = 2131886863;
    public static int this_action_may = 2131886864;
    public static int this_version_is_out = 2131886865;
    public static int ticktock = 2131886866;
    public static int to_ensure_the = 2131886869;
    public static int to_provide_the_best = 2131886870;
    public static int too_high_sensitivity = 2131886872;
    public static int too_low_sensitivity = 2131886873;
    public static int too_many_ads = 2131886874;
    public static int traditional_chinese = 2131886877;
    public static int train = 2131886878;
    public static int try_clapping_twice = 2131886879;
    /**
     * turkish at 2131887006 is 127 past try_clapping_twice at 2131886879.
     */
    public static int turkish = 2131887006;
    public static int turn_off_your = 2131887007;
    public static int turn_on_dont = 2131887008;
    /**
     * tv_continue is a string ID, 2131887009, inside this class's range. No field of R$id carries
     * the same value.
     */
    public static int tv_continue = 2131887009;
    public static int ukrainian = 2131887010;
    public static int uninstall = 2131887011;
    public static int unlimited_sound = 2131887012;
    public static int unlock_all_Features = 2131887013;
    public static int unplug_the_charger = 2131887014;
    public static int update = 2131887015;
    public static int update_now = 2131887016;
    public static int version_update = 2131887017;
    public static int vibration = 2131887018;
    public static int vibration_mode = 2131887019;
    public static int vietnamese = 2131887020;
    public static int voice_finder_your = 2131887021;
    public static int voice_passcode = 2131887022;
    public static int voice_password_recognizes_your = 2131887023;
    public static int voice_password_set = 2131887024;
    public static int voicecode = 2131887025;
    public static int volume = 2131887026;
    /**
     * wait_about_5_second and wait_about_5_seconds are two separate entries, 2131887027 and
     * 2131887028, and each is looked up on its own.
     */
    public static int wait_about_5_second = 2131887027;
    public static int wait_about_5_seconds = 2131887028;
    public static int wanna_peek = 2131887029;
    public static int want_to_exit = 2131887030;
    public static int watch = 2131887031;
    public static int watch_ashort_adto = 2131887032;
    public static int we_are_committed_to = 2131887034;
    public static int we_do_not_collect_or_store = 2131887035;
    public static int we_dont_record_store = 2131887036;
    public static int we_need_your_permission_to = 2131887037;
    public static int we_need_your_permissions = 2131887038;
    public static int weather_ad_btn = 2131887039;
    public static int weather_ad_content = 2131887040;
    public static int weather_ad_name = 2131887041;
    public static int welcome_back = 2131887042;
    public static int when_disconnected_from = 2131887043;
    public static int when_someone_pulls = 2131887044;
    public static int when_someone_takes_your = 2131887045;
    public static int when_someone_touches = 2131887046;
    public static int when_you_cant_find = 2131887047;
    public static int whistle = 2131887048;
    public static int wind_chimes = 2131887049;
    public static int with_the_voice_command = 2131887050;
    /**
     * The last fourteen fields, yes through your_rating_and_feedback, fill every value from
     * 2131887051 to 2131887064.
     */
    public static int yes = 2131887051;
    public static int you_can_click_on_the_right = 2131887052;
    public static int you_can_disable_microphone = 2131887053;
    public static int you_can_set_flashlight = 2131887054;
    public static int you_have_found = 2131887055;
    public static int you_have_successfully = 2131887056;
    public static int your_passcode = 2131887057;
    public static int your_phone_has_been_detected = 2131887058;
    public static int your_phone_has_been_touched = 2131887059;
    public static int your_phone_has_disconnected = 2131887060;
    public static int your_phone_wants = 2131887061;
    public static int your_phone_will = 2131887062;
    public static int your_phones_safety = 2131887063;
    public static int your_rating_and_feedback = 2131887064;

    /**
     * The private constructor stops instances; every member is static.
     */
    private R$string() {
    }
}
