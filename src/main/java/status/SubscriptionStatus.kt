/*
 * Keeps the purchase flag in storage under one key, through MmkvUtils.
 */
package status

import com.zenrilio.findphone.notouch.util.MmkvUtils

/**
 * Whether the one-time purchase is owned, as Google Play billing last reported it. Unpaid until
 * Play confirms a purchase.
 */
object SubscriptionStatus {
    /**
     * The stored value must be a Boolean; the default is false.
     */
    fun isPurchased(): Boolean = MmkvUtils.getValue("is_purchased", false) as Boolean

    fun setPurchased(purchased: Boolean) {
        MmkvUtils.putValue("is_purchased", purchased)
    }
}
