package com.zenrilio.findphone.notouch.sync

import android.app.Service
import android.content.Intent
import android.os.IBinder
import syncadapter.SyncAdapter

/**
 * Bound Service that exposes the SyncAdapter binder to the sync framework.
 */
class SyncService : Service() {
    private lateinit var syncAdapter: SyncAdapter

    /**
     * onCreate precedes onBind, so syncAdapter is initialized before the sync framework receives
     * its binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return syncAdapter.syncAdapterBinder
    }

    override fun onCreate() {
        super.onCreate()

        // Create a new SyncAdapter object
        syncAdapter = SyncAdapter(applicationContext, true)
    }
}
