/*
 * Maps style and theme resource names to IDs for Activity.setTheme, a Dialog constructor or any
 * other call that takes a style resource. Values rise strictly from 2131951910 to 2131952892.
 */
package com.zenrilio.findphone.notouch;

public final class R$style {
    public static int BottomNavigationViewStyle = 2131951910;
    public static int CustomSliderLabel = 2131951914;
    public static int CustomSliderStyle = 2131951915;
    public static int CustomSliderText = 2131951916;
    public static int CustomTabTextAppearance = 2131951917;
    public static int DialogAnimation = 2131951918;
    public static int DialogCommonTheme = 2131951919;
    public static int FillButton = 2131951923;
    public static int NativeAdButton = 2131951969;
    public static int Theme_ClapPhone = 2131952270;
    public static int TitleBarTextStyle = 2131952476;
    public static int TransparentActivityTheme = 2131952477;
    /**
     * The lowercase names btn_blue_style2 and btn_orange_style hold the two largest IDs,
     * 2131952891 and 2131952892, after all the capitalized names.
     */
    public static int btn_blue_style2 = 2131952891;
    public static int btn_orange_style = 2131952892;

    private R$style() {
    }
}
