/*
 * Removes its ad from the adapter's cache when the load fails, and unregisters itself from the ad
 * after either the failure or the load callback.
 */
package com.solralin.ad.admob.adapter

import app.ads.model.IaaAd
import listener.AdListener2

/**
 * 缓存移除广告监听器
 *
 * 广告加载失败时将其从缓存中移除，防止失败的广告被重复使用；
 * 无论成功或失败，处理后都会注销自身。
 */
class CacheRemovingAdListener<T : IaaAd>(
    private val ad: T,
    private val adapter: IaaAdmobAdAdapter,
    private val adClass: Class<T>
) : AdListener2() {

    /**
     * 广告加载失败时
     * 自动从缓存中移除
     */
    override fun onAdFailedToLoad() {
        adapter.removeAdFromCache(adClass, ad)
        ad.removeListener(this)  // 清理自己，避免重复处理
    }
    
    /**
     * 广告加载成功时
     */
    override fun onAdLoaded() {
        ad.removeListener(this)  // 清理自己，避免重复处理
    }
}
