/*
 * Maps color resource names to integer resource IDs that app code passes to Android's resource
 * lookups. Each field holds an ID, not a color: a caller turns it into a color with
 * Resources.getColor or ContextCompat.getColor and a Context. Values rise strictly down the list,
 * from 2131034166 to 2131035295, and no other resource class here holds a value in that range.
 */
package com.zenrilio.findphone.notouch;

public final class R$color {
    /**
     * This field is static but not final, like every field in these resource classes. It is read
     * at run time and cannot serve as a switch case label, and assigning it would change the ID
     * that every later reader gets.
     */
    public static int black = 2131034166;
    public static int bottom_nav_selector = 2131034167;
    /**
     * c1 through c8 take the consecutive values 2131034180 to 2131034186, and there is no c7
     * field. A field's number therefore cannot be worked out from the digit in its name.
     */
    public static int c1 = 2131034180;
    public static int c2 = 2131034181;
    public static int c3 = 2131034182;
    public static int c4 = 2131034183;
    public static int c5 = 2131034184;
    public static int c6 = 2131034185;
    public static int c8 = 2131034186;
    public static int colorAccent = 2131034193;
    public static int colorBackground = 2131034194;
    public static int colorBlack = 2131034195;
    public static int colorBlack200 = 2131034196;
    public static int colorBlack300 = 2131034197;
    public static int colorBlack600 = 2131034198;
    /**
     * The values have gaps: colorBlack600 is 2131034198 and colorBlue500 is 2131034201. Adding one
     * to an ID does not reach the next field, so each color is looked up through its own field.
     */
    public static int colorBlue500 = 2131034201;
    public static int colorBlue700 = 2131034202;
    public static int colorBlue700Alpha020 = 2131034203;
    public static int colorBlue800 = 2131034204;
    public static int colorBlue900 = 2131034205;
    public static int colorDanger = 2131034206;
    public static int colorGray = 2131034207;
    public static int colorGrayDark = 2131034208;
    public static int colorGrayLight = 2131034209;
    public static int colorGrayLightExtra = 2131034210;
    public static int colorGrayMid = 2131034211;
    public static int colorPrimary = 2131034212;
    public static int colorPrimaryAlpha020 = 2131034213;
    public static int colorPrimaryDark = 2131034214;
    public static int colorPrimaryLight = 2131034215;
    public static int colorPrimaryText = 2131034216;
    public static int colorPurple900 = 2131034217;
    public static int colorRisk = 2131034218;
    public static int colorSafe = 2131034219;
    public static int colorWhite = 2131034220;
    public static int colorYellow700 = 2131034221;
    /**
     * The hexadecimal text in names such as color_0D000000 belongs to the name only, and the
     * field's value is still an ID, here 2131034222. Passing it straight to a method that takes a
     * color int, such as View.setBackgroundColor, would use the ID number itself as the color.
     */
    public static int color_0D000000 = 2131034222;
    public static int color_333333 = 2131034223;
    public static int color_33C5B8FE = 2131034224;
    public static int color_41CA00 = 2131034225;
    public static int color_6857FF = 2131034226;
    public static int color_7C8191 = 2131034227;
    public static int color_8176FF = 2131034228;
    public static int color_8D5EFE = 2131034229;
    public static int color_949494 = 2131034230;
    public static int color_9564FE = 2131034231;
    public static int color_AC76FE = 2131034232;
    public static int color_C3C3C3 = 2131034233;
    public static int color_C4C4C4 = 2131034234;
    public static int color_D9D9D9 = 2131034235;
    public static int color_DCDCDC = 2131034236;
    public static int color_E68176FF = 2131034237;
    public static int color_EBE8FF = 2131034238;
    public static int color_EBEBEC = 2131034239;
    public static int color_F1EFFF = 2131034240;
    public static int color_F8F7FF = 2131034241;
    public static int color_FAC958 = 2131034242;
    public static int color_FBFBFF = 2131034243;
    public static int color_FFCC3E = 2131034244;
    public static int color_FFDC25 = 2131034245;
    public static int color_bdbdbd = 2131034246;
    public static int color_black_383838 = 2131034247;
    public static int color_blue = 2131034248;
    public static int color_blue_008CFF = 2131034249;
    public static int color_blue_4195F4 = 2131034250;
    public static int color_blue_btn_bg = 2131034251;
    public static int color_dialog_bg = 2131034252;
    public static int color_disable_btn_bg = 2131034253;
    public static int color_orange = 2131034254;
    public static int color_red = 2131034255;
    public static int dialog_btn_minor_normal = 2131034323;
    public static int dialog_btn_minor_pressed = 2131034324;
    public static int dialog_btn_primary_disabled = 2131034325;
    public static int dialog_btn_primary_normal = 2131034326;
    public static int dialog_btn_primary_pressed = 2131034327;
    public static int gnt_ad_green = 2131034336;
    public static int gnt_black = 2131034337;
    public static int gnt_blue = 2131034338;
    public static int gnt_gray = 2131034339;
    public static int gnt_green = 2131034340;
    public static int gnt_outline = 2131034341;
    public static int gnt_red = 2131034342;
    public static int gnt_test_background_color = 2131034343;
    public static int gnt_test_background_color_2 = 2131034344;
    public static int gnt_white = 2131034345;
    public static int holo_red_light = 2131034348;
    /**
     * n1a through n1f hold consecutive IDs 2131035234 to 2131035239, and t1 through t8 hold
     * 2131035265 to 2131035272. Only the names order them; the values say nothing about the
     * colors.
     */
    public static int n1a = 2131035234;
    public static int n1b = 2131035235;
    public static int n1c = 2131035236;
    public static int n1d = 2131035237;
    public static int n1e = 2131035238;
    public static int n1f = 2131035239;
    public static int pf_blue_500 = 2131035243;
    public static int pf_blue_800 = 2131035244;
    public static int t1 = 2131035265;
    public static int t2 = 2131035266;
    public static int t3 = 2131035267;
    public static int t4 = 2131035268;
    public static int t5 = 2131035269;
    public static int t6 = 2131035270;
    public static int t7 = 2131035271;
    public static int t8 = 2131035272;
    public static int translucent = 2131035275;
    public static int transparent = 2131035276;
    public static int web_progress = 2131035294;
    public static int white = 2131035295;

    /**
     * The private constructor stops other classes from creating instances. All members are static,
     * so an instance would carry nothing.
     */
    private R$color() {
    }
}
