/*
 * Wraps MBridge SDK ad handlers behind the app's own ad interfaces, so callers build bid
 * interstitial, plain interstitial, banner and splash ads through one object. Each create call
 * returns a new anonymous object that holds its own nullable handler. That handler stays null
 * until initHandler builds it from the given ids. Every other method forwards to the handler
 * through a safe call, so calls made before initHandler are silently dropped and callers must init
 * first.
 */
package app.ads.factory

import android.content.Context
import android.view.ViewGroup

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialWithCodeListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadWithCodeListener
import com.mbridge.msdk.out.MBSplashShowListener

import org.json.JSONObject

object AdHandlerFactory {

    @JvmStatic
    fun createBidInterstitial(): BidInterstitialAd = object : BidInterstitialAd {
        // Each object made by this factory has its own handler, so two ads never share one.
        private var handler: MBBidNewInterstitialHandler? = null

        override fun initHandler(context: Context, placementId: String, adUnitId: String) {
            // Calling initHandler again replaces the held handler reference, and later calls reach
            // only the new one.
            handler = MBBidNewInterstitialHandler(context, placementId, adUnitId)
        }

        override fun setInterstitialVideoListener(listener: NewInterstitialWithCodeListener) {
            handler?.setInterstitialVideoListener(listener)
        }

        // The bid token is passed through unchanged; without a handler the load does nothing and
        // no listener hears about it.
        override fun loadFromBid(bidToken: String) {
            handler?.loadFromBid(bidToken)
        }

        override fun showFromBid() {
            handler?.showFromBid()
        }

        override fun setExtraInfo(extraInfo: JSONObject) {
            handler?.setExtraInfo(extraInfo)
        }

        override fun playVideoMute(mute: Int) {
            handler?.playVideoMute(mute)
        }
    }

    @JvmStatic
    fun createInterstitial(): InterstitialAd2 = object : InterstitialAd2 {
        // Same null-until-init rule as the bid interstitial, but loading and showing take no
        // token.
        private var handler: MBNewInterstitialHandler? = null

        override fun initHandler(context: Context, placementId: String, adUnitId: String) {
            handler = MBNewInterstitialHandler(context, placementId, adUnitId)
        }

        override fun setInterstitialVideoListener(listener: NewInterstitialWithCodeListener) {
            handler?.setInterstitialVideoListener(listener)
        }

        override fun load() {
            handler?.load()
        }

        override fun show() {
            handler?.show()
        }

        override fun playVideoMute(mute: Int) {
            handler?.playVideoMute(mute)
        }
    }

    @JvmStatic
    fun createBannerView(context: Context): MBBannerView = MBBannerView(context)

    @JvmStatic
    fun createSplash(): SplashAd = object : SplashAd {
        private var handler: MBSplashHandler? = null

        override fun initHandler(placementId: String, adUnitId: String) {
            // Unlike the interstitials, no Context is needed here, and the boolean and integer
            // arguments are fixed, so every splash from this factory gets the same values.
            handler = MBSplashHandler(placementId, adUnitId, true, 5)
        }

        override fun setSplashLoadListener(listener: MBSplashLoadWithCodeListener) {
            handler?.setSplashLoadListener(listener)
        }

        override fun setSplashShowListener(listener: MBSplashShowListener) {
            handler?.setSplashShowListener(listener)
        }

        override fun preLoad() {
            handler?.preLoad()
        }

        override fun preLoadByToken(token: String) {
            handler?.preLoadByToken(token)
        }

        override fun show(container: ViewGroup) {
            handler?.show(container)
        }

        override fun show(container: ViewGroup, token: String) {
            handler?.show(container, token)
        }

        override fun setExtraInfo(extraInfo: JSONObject) {
            handler?.setExtraInfo(extraInfo)
        }

        override fun onDestroy() {
            // Forwards teardown to the handler, and does nothing if initHandler was never called.
            handler?.onDestroy()
        }
    }
}
