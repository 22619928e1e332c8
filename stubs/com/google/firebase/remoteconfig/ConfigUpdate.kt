// Stand-in for Firebase Remote Config's real-time update (not served here): no update ever arrives.
package com.google.firebase.remoteconfig

/**
 * The real class offers getUpdatedKeys(); this one has no members.
 */
abstract class ConfigUpdate
