/*
 * Holds two mipmap resource IDs with consecutive values, 2131689472 and 2131689473.
 */
package com.zenrilio.findphone.notouch;

public final class R$mipmap {
    public static int ic_launcher = 2131689472;
    public static int ic_launcher_round = 2131689473;

    private R$mipmap() {
    }
}
