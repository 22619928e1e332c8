package com.zenrilio.findphone.notouch.model

/**
 * Both iconRes and name hold Int values; name is not a String.
 */
class SettingItem(var iconRes: Int, var name:Int)
