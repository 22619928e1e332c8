/*
 * Lists the attribute IDs for each custom view, plus the index of each attribute within its list.
 * For example, EqualWidthRatingBar_starSpacing = 2 selects 2130904225, which equals
 * R$attr.starSpacing.
 */
package com.zenrilio.findphone.notouch;

public final class R$styleable {
    public static int EqualWidthRatingBar_starImage = 0;
    public static int EqualWidthRatingBar_starImageEmpty = 1;
    public static int EqualWidthRatingBar_starSpacing = 2;
    public static int TemplateView_gnt_template_type = 0;
    /**
     * Entries repeat the R$attr values in ascending order. Each index constant must keep matching
     * its entry's position, because a TypedArray obtained with this array is read at that same
     * index. The two separate lists both start at index 0, which is why
     * TemplateView_gnt_template_type and EqualWidthRatingBar_starImage share that value.
     */
    public static int[] EqualWidthRatingBar = {2130904223, 2130904224, 2130904225};
    public static int[] TemplateView = {2130903647};

    private R$styleable() {
    }
}
