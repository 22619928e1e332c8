/*
 * Declares a Parcelable style contract for native ads whose nullable properties are filled by
 * implementations, while its default methods resolve each property into a usable value. Every
 * getSafe method reads the implementation's own value first, then asks getGlobalStyle, which
 * prefers a cached remote-config object under a fixed key and otherwise uses AdManager's local
 * style. The px helpers and getAdHeight build on those resolved dp values. Negative sizes act as
 * an "unset" sentinel that survives into pixel conversion as -1. No state is stored here, and each
 * call resolves the global style again.
 */
package com.solralin.ad.core.config

import android.content.Context
import android.graphics.Rect
import android.os.Parcelable

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes

import com.solralin.ad.core.R
import com.solralin.ad.core.enum_.IaaNativeAdFlagPosition
import com.solralin.ad.core.enum_.IaaNativeAdLayout

import iaa.ad.manager.AdManager

import com.solralin.ad.core.view.toPx
import com.solralin.ad.core.view.toPxInt

import adbridge.RemoteConfigHolder

/**
 * 原生广告样式配置
 *
 * 所有字段均为可空类型，表示「未配置（使用全局/默认值）」。
 * 提供 getSafeX() 系列方法，按优先级依次回退：
 *   本体配置（非 null）→ 远程配置中心 → 本地全局样式 → 硬编码默认值
 *
 * 实现类需返回对应字段真实值，不要在实现类中写 default 兜底。
 */
interface IaaNativeAdStyle : Parcelable {

    // ── 布局 ──────────────────────────────────────────────────────────────────

    /** 自定义布局 Layout 资源 ID；为 null 时使用预设布局 */
    @get:LayoutRes var customLayoutRes: Int?

    /** 预设布局类型；为 null 时使用全局样式 */
    var layout: IaaNativeAdLayout?

    // ── 媒体（图片 / 视频封面）────────────────────────────────────────────────

    /** 媒体封面宽度（dp）；null = 使用全局，取值限制在 80~200 */
    var mediaWidth: Int?

    /** 媒体封面高度（dp）；null = 使用全局，取值限制在 76~150 */
    var mediaHeight: Int?

    /** 媒体封面圆角（dp）；null = 使用全局 */
    var mediaRadius: Int?

    // ── Icon ─────────────────────────────────────────────────────────────────

    /** Icon 圆角（dp）；null = 使用全局 */
    var iconRadius: Int?

    // ── 按钮 ─────────────────────────────────────────────────────────────────

    var btnRadius: Int?
    var btnColor: String?
    var btnTextColor: String?

    // ── 文字颜色 ──────────────────────────────────────────────────────────────

    /** 通用文字颜色 */
    var textColor: String?

    /** 正文颜色 */
    var bodyTextColor: String?

    // ── 广告标识 ──────────────────────────────────────────────────────────────

    var adFlagPosition: IaaNativeAdFlagPosition?

    @get:DrawableRes var adFlagRes: Int?

    // ── 背景 / 边框 ───────────────────────────────────────────────────────────

    var bgColor: String?
    var borderRadius: Int?
    var borderColor: String?

    var borderShow: Boolean?

    /** 边框宽度 Rect(left, top, right, bottom) */
    var borderWidth: Rect?

    /** 内边距 Rect(left, top, right, bottom)（dp） */
    var padding: Rect?

    // ── 关闭按钮 ─────────────────────────────────────────────────────────────

    var closeBtnShow: Boolean?

    @get:DrawableRes var closeBtnRes: Int?

    var shimmerShow: Boolean?

    // 是否保留加载中骨架屏（true=保留，false=隐藏）
    var shimmerKeep: Boolean?

    var shimmerColor: String?

    // ── 点击限制 ─────────────────────────────────────────────────────────────

    /** 是否使用点击限制 */
    var isLimitClick: Boolean?

    /** 是否启用点击刷新 */
    val enableClickRefresh: Boolean?

    /** 刷新间隔，null = 使用全局 */
    val refreshInterval: Int?

    // ── Safe 方法：本身 > 远程 key > 本地样式 > 默认值 ────────────────────────────

    fun getSafeLayout(): IaaNativeAdLayout =
        layout ?: getGlobalStyle().layout ?: IaaNativeAdLayout.ICON_IMG_BTN

    /**
     * A null chain ends at -1, which is passed through unclamped so callers can detect "not
     * configured"; any other value is clamped, e.g. 250 becomes 200, 50 becomes 80, and a
     * configured -5 also yields -1.
     */
    fun getSafeMediaWidth(): Int {
        val v = mediaWidth ?: getGlobalStyle().mediaWidth ?: -1
        return if (v < 0) -1 else v.coerceIn(80, 200)
    }

    /**
     * Same rule as width with a 76~150 range, e.g. 60 becomes 76 and 170 becomes 150; getAdHeight
     * depends on the -1 result to keep the preset height.
     */
    fun getSafeMediaHeight(): Int {
        val v = mediaHeight ?: getGlobalStyle().mediaHeight ?: -1
        return if (v < 0) -1 else v.coerceIn(76, 150)
    }

    /**
     * Unlike width and height there is no clamping, so any negative value, configured or
     * defaulted, is treated as unset by mediaRadiusPx.
     */
    fun getSafeMediaRadius(): Int =
        mediaRadius ?: getGlobalStyle().mediaRadius ?: -1

    fun getSafeIconRadius(): Int =
        iconRadius ?: getGlobalStyle().iconRadius ?: -1

    fun getSafeBtnRadius(): Int =
        btnRadius ?: getGlobalStyle().btnRadius ?: -1

    fun getSafeBtnColor(): String =
        btnColor ?: getGlobalStyle().btnColor ?: "#8176FF"

    fun getSafeBtnTextColor(): String =
        btnTextColor ?: getGlobalStyle().btnTextColor ?: "#FFFFFF"

    fun getSafeTextColor(): String =
        textColor ?: getGlobalStyle().textColor ?: "#000000"

    fun getSafeBodyTextColor(): String =
        bodyTextColor ?: getGlobalStyle().bodyTextColor ?: "#666666"

    fun getSafeAdFlagPosition(): IaaNativeAdFlagPosition =
        adFlagPosition ?: getGlobalStyle().adFlagPosition ?: IaaNativeAdFlagPosition.TITLE_LEFT

    fun getSafeAdFlagRes(): Int =
        adFlagRes ?: getGlobalStyle().adFlagRes ?: R.drawable.iaa_ic_ad_flag

    fun getSafeBgColor(): String =
        bgColor ?: getGlobalStyle().bgColor ?: "#FFFFFF"

    fun getSafeBorderRadius(): Int =
        borderRadius ?: getGlobalStyle().borderRadius ?: 0

    fun getSafeBorderColor(): String =
        borderColor ?: getGlobalStyle().borderColor ?: "#8176FF"

    /**
     * The fallback sets only the top edge to 1, with left, right and bottom at 0.
     */
    fun getSafeBorderWidth(): Rect =
        borderWidth ?: getGlobalStyle().borderWidth ?: Rect(0, 1, 0, 0)

    /**
     * The fallback Rect() has all four sides at 0, so paddingPx then yields zero padding.
     */
    fun getSafePadding(): Rect =
        padding ?: getGlobalStyle().padding ?: Rect()

    fun getSafeIsLimitClick(): Boolean =
        isLimitClick ?: getGlobalStyle().isLimitClick ?: false

    fun getSafeEnableClickRefresh(): Boolean =
        enableClickRefresh ?: getGlobalStyle().enableClickRefresh ?: true

    fun getSafeRefreshInterval(): Int =
        refreshInterval ?: getGlobalStyle().refreshInterval ?: 0

    fun getSafeCloseBtnShow(): Boolean =
        closeBtnShow ?: getGlobalStyle().closeBtnShow ?: false

    fun getSafeBorderShow(): Boolean =
        borderShow ?: getGlobalStyle().borderShow ?: true

    fun getSafeCloseBtnRes(): Int =
        closeBtnRes ?: getGlobalStyle().closeBtnRes ?: R.drawable.iaa_ic_native_ad_close_btn

    fun getSafeShimmerShow(): Boolean =
        shimmerShow ?: getGlobalStyle().shimmerShow ?: true

    fun getSafeShimmerKeep(): Boolean =
        shimmerKeep ?: getGlobalStyle().shimmerKeep ?: false

    fun getSafeShimmerColor(): String =
        shimmerColor ?: getGlobalStyle().shimmerColor ?: "#05000000"

    // ── 便捷方法 ─────────────────────────────────────────────────────────────

    @get:LayoutRes
    val layoutRes: Int get() = customLayoutRes ?: getSafeLayout().res

    /**
     * This is true whenever a custom layout ID is set, even if layout is also set; in that case
     * layoutRes returns the custom ID and the preset is ignored.
     */
    val isCustomLayout: Boolean get() = customLayoutRes != null

    /**
     * -1f is returned for negative radii so callers can tell "unset" apart from a real 0 radius.
     */
    fun iconRadiusPx(context: Context): Float {
        val r = getSafeIconRadius()
        return if (r < 0) -1f else r.toPx(context)
    }

    /**
     * The converted float is truncated toward zero, e.g. 3 dp at density 2.625 gives 7.875 and
     * then 7 px.
     */
    fun btnRadiusPx(context: Context): Int {
        val r = getSafeBtnRadius()
        return if (r < 0) -1 else r.toPx(context).toInt()
    }

    fun mediaRadiusPx(context: Context): Float {
        val r = getSafeMediaRadius()
        return if (r < 0) -1f else r.toPx(context)
    }

    /**
     * Because getSafeMediaWidth has already clamped the value, the result is -1 or the pixel size
     * of a dp value between 80 and 200.
     */
    fun mediaWidthPx(context: Context): Int {
        val w = getSafeMediaWidth()
        return if (w < 0) -1 else w.toPx(context).toInt()
    }

    fun mediaHeightPx(context: Context): Int {
        val h = getSafeMediaHeight()
        return if (h < 0) -1 else h.toPx(context).toInt()
    }

    /**
     * Each side calls getSafePadding separately, so the global style is resolved four times. Each
     * dp side is truncated to whole pixels.
     */
    fun paddingPx(context: Context): Rect = Rect(
        getSafePadding().left.toPx(context).toInt(),
        getSafePadding().top.toPx(context).toInt(),
        getSafePadding().right.toPx(context).toInt(),
        getSafePadding().bottom.toPx(context).toInt()
    )

    /**
     * The preset layout height is shifted by how far the resolved media height differs from the
     * preset's own media height. For example, with a 100 dp layout, a 76 dp preset media height
     * and a configured 120 dp, the result is the pixel value of 100 plus 44 dp, subject to
     * per-term rounding. When media height is unset (-1), the plain preset height is returned.
     */
    fun getAdHeight(context: Context): Int {
        val adHeight = getSafeLayout().height.toPxInt(context)
        val mediaDefaultHeight = getSafeLayout().mediaHeight.toPxInt(context)
        val mediaHeight = getSafeMediaHeight().toPxInt(context)
        return if (getSafeMediaHeight() < 0) adHeight else adHeight + (mediaHeight - mediaDefaultHeight)
    }

    /**
     * The remote provider is optional. When it is null, or when its cached result is not an
     * IaaNativeAdGlobalStyle, the local AdManager style is used instead.
     */
    private fun getGlobalStyle(): IaaNativeAdGlobalStyle {
        val src = RemoteConfigHolder.provider
        if (src != null) {
            (src.getCachedConfig(
                "__native_ad_global_style",
                IaaNativeAdGlobalStyle::class.java,
                AdManager.nativeAdStyle
            ) as? IaaNativeAdGlobalStyle)?.let { return it }
        }
        // AdManager.nativeAdStyle is also passed above as the third argument to getCachedConfig,
        // so both paths can end at the same local object.
        return AdManager.nativeAdStyle
    }
}
