package app.ads.callback

/** Receives one paid event's value: (value in currency units, precision, currency code). */
typealias PaidInfoCallback = (Double, String, String) -> Unit
