/*
 * Maps each native ad style to its layout resource, a height and a media height; both numbers
 * default to 0 when an entry leaves them out.
 */
package com.solralin.ad.core.enum_

import androidx.annotation.LayoutRes
import com.solralin.ad.core.R

enum class IaaNativeAdLayout(@LayoutRes val res:Int,val height:Int = 0,val mediaHeight:Int = 0) {
    /**
     * ICON_BTN passes only a height of 144, so its mediaHeight stays 0.
     */
    ICON_BTN(R.layout.iaa_layout_native_ad_icon_btn,144),
    ICON_BTN_IMG(R.layout.iaa_layout_native_ad_icon_btn_img,270,120),
    ICON_IMG_BTN(R.layout.iaa_layout_native_ad_icon_img_btn,270,120),
    ICON__BTN(R.layout.iaa_layout_native_ad_icon__btn,92),
    ICON__BTN_IMG(R.layout.iaa_layout_native_ad_icon__btn_img,218,120),
    ICON__IMG_BTN(R.layout.iaa_layout_native_ad_icon__img_btn,204,120),
    IMG_ICON_BTN(R.layout.iaa_layout_native_ad_img_icon_btn,270,120),
    IMG_ICON__BTN(R.layout.iaa_layout_native_ad_img_icon__btn,218,120),
    IMG__ICON_BTN(R.layout.iaa_layout_native_ad_img__icon_btn,188,120),
    /**
     * IMG__CONTENT is the only entry with mediaHeight 150, while every other entry that sets
     * mediaHeight uses 120.
     */
    IMG__CONTENT(R.layout.iaa_layout_native_ad_img__content,166,150),
    BTN_ICON(R.layout.iaa_layout_native_ad_btn_icon,144),
    BTN_ICON_IMG(R.layout.iaa_layout_native_ad_btn_icon_img,270,120),
    BTN_ICON__IMG(R.layout.iaa_layout_native_ad_btn_icon__img,204,120),
    BTN_IMG_ICON(R.layout.iaa_layout_native_ad_btn_img_icon,270,120),
    /**
     * FULLSCREEN passes no sizes, so its height and mediaHeight are both 0.
     */
    FULLSCREEN(R.layout.iaa_layout_native_ad_fullscreen)
}
