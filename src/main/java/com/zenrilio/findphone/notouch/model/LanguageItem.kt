/*
 * Holds two mutable Int fields, icon and name, plus a string code.
 */
package com.zenrilio.findphone.notouch.model

class LanguageItem (
    var icon: Int,
    var name: Int,
    var code: String
) {

}
