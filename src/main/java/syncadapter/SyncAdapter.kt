/*
 * Gives the system a sync adapter to bind to for the app's account.
 */
package syncadapter

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.Context
import android.content.SyncResult
import android.os.Bundle

/**
 * The app's account sync: it has nothing to transfer. The periodic sync KeepAliveManager asks
 * for only has the system start the app's process now and then.
 */
class SyncAdapter(context: Context, autoInitialize: Boolean) : AbstractThreadedSyncAdapter(context, autoInitialize) {
    /**
     * Returns at once and leaves syncResult without errors or stats.
     */
    override fun onPerformSync(
        account: Account?,
        extras: Bundle?,
        authority: String?,
        provider: ContentProviderClient?,
        syncResult: SyncResult?,
    ) {
    }
}
