/*
 * Two positions, TOP or TITLE_LEFT, for a native ad flag.
 */
package com.solralin.ad.core.enum_

enum class IaaNativeAdFlagPosition {
    TOP,
    TITLE_LEFT
}
