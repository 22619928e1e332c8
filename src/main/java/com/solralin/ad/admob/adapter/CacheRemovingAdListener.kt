package com.solralin.ad.admob.adapter

import ad.IaaAd
import listener.AdLifecycleListener

/**
 * 缓存移除广告监听器
 *
 * 广告加载失败时将其从缓存中移除，防止失败的广告被重复使用；
 * 无论成功或失败，处理后都会注销自身。
 */
class CacheRemovingAdListener(
    private val ad: IaaAd,
    private val adapter: IaaAdmobAdAdapter,
    private val adClass: Class<*>
) : AdLifecycleListener() {

    /**
     * 广告加载失败时
     * 自动从缓存中移除
     */
    override fun onAdFailed() {
        // Only a failed ad is evicted here; a loaded ad stays in the cache for later reuse.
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
