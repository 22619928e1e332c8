/*
 * Pairs a nullable integer icon with a nullable name, both set by the constructor.
 */
package com.zenrilio.findphone.notouch.model

class SoundItem {
    var icon: Int? = null
    var name: String? = null
    constructor(icon:Int,name: String) {
        this.icon = icon
        this.name = name
    }
}
