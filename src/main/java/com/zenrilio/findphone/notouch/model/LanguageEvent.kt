/*
 * Declares LanguageEvent, a class with no properties or methods.
 */
package com.zenrilio.findphone.notouch.model

class LanguageEvent
