/*
 * Sign-in list entry whose int type takes one of the three constants below.
 */
package com.zenrilio.findphone.notouch.model

class SignItem(var type:Int, var name:String, var res:Int){
    companion object {
        const val SIGN_NOT = 0
        const val SIGN_TODAY = 1
        const val SIGN_HAS = 2
    }

}
