/*
 * Registers a local account and turns on periodic sync for its content authority, and removes that
 * periodic sync on release. The shared instance must be given the Application through attach
 * before keepAlive or release do anything; until then, both return at once. Both build the account
 * from the app name and account type strings, so they address the same account.
 */
package com.zenrilio.findphone.notouch.util

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.content.ContentResolver
import android.os.Bundle
import com.zenrilio.findphone.notouch.R

/**
 * Keeps the app's process coming back through account sync: a local account of the app's account
 * type with a periodic sync of its authority (sync.SyncService / sync.AuthenticatorService).
 */
class KeepAliveManager private constructor() {
    private var application: Application? = null

    fun attach(appl: Application) {
        application = appl
    }

    fun keepAlive() {
        val context = application ?: return
        val account = Account(context.getString(R.string.app_name), context.getString(R.string.accountType))
        val authority = context.getString(R.string.contentAuthority)
        try {
            val accountManager = AccountManager.get(context)
            // The account is added only when none of this type exists, so repeated calls add no
            // duplicates.
            if (accountManager.getAccountsByType(account.type).isEmpty()) {
                accountManager.addAccountExplicitly(account, null, null)
            }
            ContentResolver.setIsSyncable(account, authority, 1)
            ContentResolver.setSyncAutomatically(account, authority, true)
            // The interval is 15 * 60 = 900 seconds; release passes the same Bundle.EMPTY extras
            // so it matches and removes this periodic sync.
            ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, SYNC_INTERVAL_SECONDS)
        } catch (e: SecurityException) {
            // Without the account permissions there is no sync to keep the process alive.
        }
    }

    fun release() {
        val context = application ?: return
        val account = Account(context.getString(R.string.app_name), context.getString(R.string.accountType))
        // Only the periodic sync is removed; the account and the automatic sync setting stay in
        // place.
        ContentResolver.removePeriodicSync(account, context.getString(R.string.contentAuthority), Bundle.EMPTY)
    }

    companion object {
        private const val SYNC_INTERVAL_SECONDS = 15 * 60L
        private val instance = KeepAliveManager()

        fun get(): KeepAliveManager = instance
    }
}
