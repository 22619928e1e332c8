/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.zenrilio.findphone.notouch.model

class SoundEvent {
}
