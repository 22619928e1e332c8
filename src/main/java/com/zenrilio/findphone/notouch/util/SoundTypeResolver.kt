/*
 * Classifies a sound code by the AppConfigs lists: 1 if it is in the interstitial list, 2 if it is
 * in the reward list, otherwise 0. The interstitial list is checked first, so a code in both lists
 * gives 1.
 */
package com.zenrilio.findphone.notouch.util

object SoundTypeResolver {
    fun classifySound(code: String): Int {
        if (AppConfigs.instance.show_interstitial_ad_sound.any { it == code }) {
            return 1
        }
        if (AppConfigs.instance.show_reward_ad_sound.any { it == code }) {
            return 2
        }
        return 0
    }
}
