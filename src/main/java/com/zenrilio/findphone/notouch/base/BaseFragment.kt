/*
 * Provides a fragment base built on RxFragment. onCreateView inflates getLayoutId() without
 * attaching it, and onViewCreated then runs initViews, initData and initListeners in order. Ads
 * loaded through AdManager coroutines are tracked and destroyed in onDestroyView, which also
 * clears the disposables. Each ad loader checks isAdded before starting and again after the load.
 * A fragment that is no longer added therefore never calls requireContext for that ad and never
 * records it.
 */
package com.zenrilio.findphone.notouch.base

import app.ads.model.BannerAdBase
import app.ads.model.NativeAdView2
import iaa.ad.manager.AdManager
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.solralin.ad.core.config.IaaAdConfig
import com.solralin.ad.core.config.IaaNativeAdConfig
import com.trello.rxlifecycle3.components.support.RxFragment
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch

abstract class BaseFragment : RxFragment() {

    val nativeAdViews = mutableListOf<NativeAdView2>()
    val bannerAdViews = mutableListOf<BannerAdBase>()

    abstract fun getLayoutId(): Int
    abstract fun initViews(view: View, savedInstanceState: Bundle?)
    abstract fun initData()
    abstract fun initListeners()

    /**
     * Only read and written through getPageName and setPageName.
     */
    private var pageTag = "BaseFragment"
    val disposables: CompositeDisposable = CompositeDisposable()

    fun getPageName(): String = pageTag

    fun setPageName(name: String) {
        pageTag = name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view, savedInstanceState)
        initData()
        initListeners()
    }

    override fun onDestroyView() {
        // clear rather than dispose, so the composite still accepts new subscriptions when the
        // view is created again for the same fragment instance.
        disposables.clear()
        nativeAdViews.forEach { it.destroy() }
        bannerAdViews.forEach { it.destroy() }
        bannerAdViews.clear()
        nativeAdViews.clear()
        super.onDestroyView()
    }

    @SuppressLint("CheckResult")
    fun initBannerAd(adConfig: IaaAdConfig, container: ViewGroup) {
        if (!isAdded) return
        // Launched in the fragment's own lifecycleScope, not the view lifecycle scope, so the load
        // can outlast onDestroyView.
        lifecycleScope.launch {
            // A null result, or a fragment detached during the load, skips showing and recording
            // the banner.
            AdManager.getBannerAd(requireContext(), adConfig)
                ?.takeIf { isAdded }
                ?.let {
                    it.show(requireContext(), container)
                    bannerAdViews.add(it)
                }
        }
    }

    fun initNativeAd(adConfig: IaaNativeAdConfig, container: ViewGroup) {
        if (!isAdded) return
        lifecycleScope.launch {
            // The container stays hidden unless an ad arrives while the fragment is still added.
            // Unlike the activity version, no completion callback is offered.
            container.visibility = View.GONE
            AdManager.getNativeAd(requireContext(), adConfig, container)
                ?.takeIf { isAdded }
                ?.let {
                    container.visibility = View.VISIBLE
                    it.show(requireContext(),adConfig,container)
                    nativeAdViews.add(it)
                }
        }
    }

    companion object
}
