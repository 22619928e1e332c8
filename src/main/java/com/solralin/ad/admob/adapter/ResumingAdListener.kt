package com.solralin.ad.admob.adapter

import app.ads.model.IaaAd
import listener.AdListener2
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * 恢复监听器：用于协程恢复
 * 监听广告加载成功或失败事件，并在事件发生时恢复协程的执行
 */
class ResumingAdListener<T : IaaAd>(
    private val continuation: CancellableContinuation<Boolean>,
    private val ad: T,
    private val adapter: IaaAdmobAdAdapter,
    private val adClass: Class<T>
) : AdListener2() {
    /**
     * 广告加载失败回调
     */
    override fun onAdFailedToLoad() {
        // 加载失败时，恢复协程并传递 false
        continuation.resume(false)
        // 移除缓存中的广告实例
        adapter.removeAdFromCache(adClass, ad)
        // 移除当前监听器，避免内存泄漏
        ad.removeListener(this)
    }

    /**
     * 广告加载成功回调
     */
    override fun onAdLoaded() {
        // 加载成功时，恢复协程并传递 true
        continuation.resume(true)
        // 移除当前监听器，避免内存泄漏
        ad.removeListener(this)
    }
}
