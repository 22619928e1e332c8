// Stand-in for the CyreLio analytics SDK (not served here): keeps its settings, sends nothing.
package cyrelio

import android.content.Context

object CyreLioInitializer {
    var appId: String = ""
        private set
    var serverUrl: String = ""
        private set
    var channel: String = ""
        private set

    fun initSdk(context: Context, appId: String, serverUrl: String, channel: String, debug: Boolean, logLevel: Int) {
        this.appId = appId
        this.serverUrl = serverUrl
        this.channel = channel
    }
}
