/*
 * Maps four custom attribute names to resource IDs, and R$styleable's EqualWidthRatingBar and
 * TemplateView arrays repeat those same values.
 */
package com.zenrilio.findphone.notouch;

public final class R$attr {
    public static int gnt_template_type = 2130903647;
    public static int starImage = 2130904223;
    public static int starImageEmpty = 2130904224;
    public static int starSpacing = 2130904225;

    private R$attr() {
    }
}
