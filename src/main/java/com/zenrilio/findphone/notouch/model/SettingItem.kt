package com.zenrilio.findphone.notouch.model

/**
 * Both icon and name hold Int values; name is not a String.
 */
class SettingItem(var icon: Int, var name:Int)
