/*
 * Maps dimension resource names to integer resource IDs. A field gives only the ID:
 * Resources.getDimension, getDimensionPixelSize or getDimensionPixelOffset read the stored size
 * and scale it to the device's display. Values rise strictly from 2131099768 to 2131101207.
 */
package com.zenrilio.findphone.notouch;

public final class R$dimen {
    public static int default_margin = 2131099768;
    public static int general_dialog_padding_min = 2131099824;
    public static int gnt_ad_indicator_bar_height = 2131099825;
    public static int gnt_ad_indicator_bottom_margin = 2131099826;
    public static int gnt_ad_indicator_height = 2131099827;
    public static int gnt_ad_indicator_text_size = 2131099828;
    public static int gnt_ad_indicator_top_margin = 2131099829;
    public static int gnt_ad_indicator_width = 2131099830;
    /**
     * The gnt_ entries fill the consecutive block 2131099825 to 2131099842, right after
     * general_dialog_padding_min at 2131099824 and well apart from default_margin at 2131099768.
     */
    public static int gnt_default_margin = 2131099831;
    public static int gnt_media_view_weight = 2131099832;
    public static int gnt_medium_cta_button_height = 2131099833;
    public static int gnt_medium_template_bottom_weight = 2131099834;
    public static int gnt_medium_template_top_weight = 2131099835;
    public static int gnt_no_margin = 2131099836;
    public static int gnt_no_size = 2131099837;
    public static int gnt_small_cta_button_height = 2131099838;
    public static int gnt_small_margin = 2131099839;
    public static int gnt_text_row_weight = 2131099840;
    public static int gnt_text_size_large = 2131099841;
    public static int gnt_text_size_small = 2131099842;
    /**
     * radius10 to radius_item take 2131101143 to 2131101148, and sp10 to spacing_normal take
     * 2131101151 to 2131101157. No field in this class holds 2131101149 or 2131101150.
     */
    public static int radius10 = 2131101143;
    public static int radius12 = 2131101144;
    public static int radius20 = 2131101145;
    public static int radius45 = 2131101146;
    public static int radius90 = 2131101147;
    public static int radius_item = 2131101148;
    public static int sp10 = 2131101151;
    public static int sp12 = 2131101152;
    public static int sp14 = 2131101153;
    public static int sp16 = 2131101154;
    public static int sp18 = 2131101155;
    public static int sp20 = 2131101156;
    public static int spacing_normal = 2131101157;
    /**
     * Numbers inside these names are not the field values: value_100_dp holds 2131101171. The
     * values follow the names in text order, so value_10_dp (2131101173) comes after value_101_dp
     * (2131101172). No arithmetic on these IDs yields a size.
     */
    public static int value_100_dp = 2131101171;
    public static int value_101_dp = 2131101172;
    public static int value_10_dp = 2131101173;
    public static int value_12_dp = 2131101174;
    public static int value_13_dp = 2131101175;
    public static int value_14_dp = 2131101176;
    public static int value_15_dp = 2131101177;
    public static int value_16_dp = 2131101178;
    public static int value_17_dp = 2131101179;
    public static int value_18_dp = 2131101180;
    public static int value_1_dp = 2131101181;
    public static int value_20_dp = 2131101182;
    public static int value_21_dp = 2131101183;
    public static int value_22_dp = 2131101184;
    public static int value_24_dp = 2131101185;
    public static int value_25_dp = 2131101186;
    public static int value_26_dp = 2131101187;
    public static int value_28_dp = 2131101188;
    public static int value_2_dp = 2131101189;
    public static int value_30_dp = 2131101190;
    public static int value_320_dp = 2131101191;
    public static int value_34_dp = 2131101192;
    public static int value_36_dp = 2131101193;
    public static int value_3_dp = 2131101194;
    public static int value_40_dp = 2131101195;
    public static int value_48_dp = 2131101196;
    public static int value_4_dp = 2131101197;
    public static int value_50_dp = 2131101198;
    public static int value_55_dp = 2131101199;
    public static int value_5_dp = 2131101200;
    public static int value_65_dp = 2131101201;
    public static int value_6_dp = 2131101202;
    public static int value_70_dp = 2131101203;
    public static int value_7_dp = 2131101204;
    public static int value_80_dp = 2131101205;
    public static int value_8_dp = 2131101206;
    public static int value_9_dp = 2131101207;

    /**
     * The private constructor blocks instances; callers read the static fields directly.
     */
    private R$dimen() {
    }
}
