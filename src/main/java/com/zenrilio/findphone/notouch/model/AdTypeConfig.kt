package com.zenrilio.findphone.notouch.model

/**
 * Config điều khiển kiểu quảng cáo cho từng màn, mặc định là `native`.
 */
data class AdTypeConfig(
    val guide: String = "native",
    val guide1: String = "native",
    val guide2: String = "native",
    val guide3: String = "native",
    val guide4: String = "native",
    val language: String = "native",
    val languageFirst: String = "native",
    val home: String = "native",
    val soundChoose: String = "native",
    val soundSelect: String = "native",
    val use: String = "native",
    val close: String = "native",
    val countDownTime: String = "native",
    val permission: String = "native",
    val exit: String = "native",
    val setting: String = "native",
    val settingSound: String = "native",
    val settingFlash: String = "native",
    val settingVibration: String = "native",
    val settingSensitivity: String = "native",
    val uninstallNote: String = "native",
    val uninstallReason: String = "native",
    val feature: String = "native",
    val splash: String = "native"
)
