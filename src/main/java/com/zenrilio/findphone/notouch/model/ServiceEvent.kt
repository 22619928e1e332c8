/*
 * Event carrying an int type, copied into a mutable serviceType field.
 */
package com.zenrilio.findphone.notouch.model

class ServiceEvent(val type: Int){
    var serviceType:Int = type
}
