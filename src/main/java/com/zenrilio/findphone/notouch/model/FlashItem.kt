/*
 * Pairs a drawable resource id with a string resource id.
 */
package com.zenrilio.findphone.notouch.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class FlashItem(@DrawableRes var type: Int, @StringRes var name: Int)
