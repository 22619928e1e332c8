/*
 * Sets fields c and a to true and b to false on the object passed to invoke.
 */
package com.vungle.ads.internal.network

import oc.f_2

internal object VungleApiClientJsonConfig  : Function1<f_2, Unit> {
        override fun invoke(json: f_2) {
            json.c = true
            json.a = true
            json.b = false
        }
}
