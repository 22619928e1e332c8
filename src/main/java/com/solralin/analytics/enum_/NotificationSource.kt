/*
 * Two-value label for a notification's origin: REMOTE or LOCAL.
 */
package com.solralin.analytics.enum_

enum class NotificationSource {
    REMOTE,
    LOCAL
}
