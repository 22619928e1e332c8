package com.zenrilio.findphone.notouch.util

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * init must run before any getValue or putValue, because MMKV.defaultMMKV() needs an initialized
 * MMKV.
 */
object MmkvUtils {
    fun init(context: Context) {
        MMKV.initialize(context)
    }

    /**
     * defaultValue is both the default and the selector of the decoder, so passing 50 returns an
     * Int: the result has the default's type. A null or Double default throws. The result is null
     * if defaultMMKV() returns null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String, defaultValue: T): T {
        val kv = MMKV.defaultMMKV()
        when (defaultValue) {
            is String -> {
                return kv?.decodeString(key, defaultValue) as T
            }

            is Int -> {
                return kv?.decodeInt(key, defaultValue) as T
            }

            is Boolean -> {
                return kv?.decodeBool(key, defaultValue) as T
            }

            is Float -> {
                return kv?.decodeFloat(key, defaultValue) as T
            }

            is Long -> {
                return kv?.decodeLong(key, defaultValue) as T
            }

            else -> {
                throw IllegalArgumentException("This type can't be saved into MMKV")
            }
        }
    }

    /**
     * Only String, Int, Boolean, Float and Long are stored; null or any other type throws
     * IllegalArgumentException.
     */
    fun putValue(key: String, value: Any?) {
        val kv = MMKV.defaultMMKV()
        when (value) {
            is String -> {
                kv?.encode(key, value)
            }

            is Int -> {
                kv?.encode(key, value)
            }

            is Boolean -> {
                kv?.encode(key, value)
            }

            is Float -> {
                kv?.encode(key, value)
            }

            is Long -> {
                kv?.encode(key, value)
            }

            else -> {
                throw IllegalArgumentException("This type can't be saved into MMKV")
            }
        }
    }
}
