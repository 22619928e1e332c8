/*
 * Holds two integers, type and name, both set by the constructor.
 */
package com.zenrilio.findphone.notouch.model

class UninstallItem {
    var type:Int = 0
    var name:Int = 0

    constructor(type: Int, name: Int) {
        this.type = type
        this.name = name
    }
}
