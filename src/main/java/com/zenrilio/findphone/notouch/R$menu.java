/*
 * Holds the single menu resource ID, for use with MenuInflater.inflate.
 */
package com.zenrilio.findphone.notouch;

public final class R$menu {
    public static int bottom_nav_menu = 2131623936;

    private R$menu() {
    }
}
