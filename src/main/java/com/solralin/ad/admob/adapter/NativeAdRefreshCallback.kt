/*
 * Drives native ad refresh from ad events. An impression triggers a click refresh through
 * NativeAdRefreshManager. A click enables click refresh and asks the adapter to check for a
 * preloaded native ad, building IaaAdmobNativeAd instances on demand. A load failure and a
 * scheduled-refresh event both hand the same context, config, container, suffix and shared
 * AtomicReference to the adapter's scheduling routine.
 */
package com.solralin.ad.admob.adapter

import listener.AdListener2
import android.content.Context
import android.view.ViewGroup
import com.solralin.ad.admob.ad.IaaAdmobNativeAd
import com.solralin.ad.admob.manager.NativeAdRefreshManager
import com.solralin.ad.core.config.IaaNativeAdConfig
import com.solralin.base.entity.IaaAdError
import java.util.concurrent.atomic.AtomicReference

class NativeAdRefreshCallback(
        private val context: Context,
        private val config: IaaNativeAdConfig,
        private val group: ViewGroup?,
        private val suffix: String,
        private val adapter: IaaAdmobAdAdapter,
        private val ref: AtomicReference<IaaAdmobNativeAd?>
) : AdListener2() {

    companion object {
        /**
         * 创建新的原生广告实例
         *
         * @param adUnitId 广告单元ID
         * @return 新创建的广告实例
         */
        private fun createNativeAd(
                adUnitId: String
        ): IaaAdmobNativeAd {
            return IaaAdmobNativeAd(adUnitId)
        }
    }
    override fun onAdImpression() {
        NativeAdRefreshManager.performClickRefresh(config)
    }

    /**
     * 广告点击回调：当用户点击广告时触发
     * 检查预加载广告，如果没有则创建新的广告实例
     */
    override fun onAdClicked() {
        // 设置点击刷新标识，用于跟踪点击刷新状态
        NativeAdRefreshManager.setClickRefreshEnabled(config)
        // Passes a factory lambda, so the adapter builds a new IaaAdmobNativeAd for a unit ID only
        // when it calls the lambda.
        adapter.checkPreloadNativeAdAfterClick(
                context,
                config,
                IaaAdmobNativeAd::class.java,
                { unitId -> createNativeAd(unitId) }
        )
    }

    /**
     * Failure and onRefreshScheduled take the same path, passing the adapter and ref again so that
     * the same holder is carried into each scheduled refresh.
     */
    override fun onAdFailedToLoad(error: IaaAdError) {
        // 广告加载失败时，安排刷新
        adapter.getNativeAdScheduleRefreshInternal(context, config, group, suffix, adapter, ref)
    }

    override fun onRefreshScheduled() {
        // 安排刷新
        adapter.getNativeAdScheduleRefreshInternal(context, config, group, suffix, adapter, ref)
    }
}
