package com.zenrilio.findphone.notouch.sync

import android.app.Service
import android.content.Intent
import android.os.IBinder
import syncadapter.AccountAuthenticator

/**
 * Bound Service that hands Android's AccountManager the binder of an AccountAuthenticator.
 */
class AuthenticatorService : Service() {
    private lateinit var authenticator: AccountAuthenticator

    /**
     * onCreate runs before any onBind, so the lateinit authenticator is always set by the time
     * AccountManager binds.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return authenticator.iBinder
    }

    override fun onCreate() {
        super.onCreate()

        // Create a new authenticator object
        authenticator = AccountAuthenticator(this)
    }
}
