// Stand-in for the CyreLio analytics SDK (not served here).
package cyrelio

interface CyreLioIdCallback {
    fun onCyreLioIdReceived(cyreLioId: String)
}
