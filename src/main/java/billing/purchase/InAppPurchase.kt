/*
 * Immutable value holding a purchase event's name, amount and java.util.Currency.
 */
package billing.purchase

import java.util.Currency

data class InAppPurchase(

    val eventName: String,
    val amount: Double,
    val currency: Currency

)
