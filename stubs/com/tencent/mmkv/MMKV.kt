// Stand-in for MMKV (its native library cannot load on this JVM): keeps the values in one file in the app's files dir.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class MMKV private constructor(private val file: File) {
    private val values: HashMap<String, Any> = read()

    @Suppress("UNCHECKED_CAST")
    private fun read(): HashMap<String, Any> =
        if (file.exists()) ObjectInputStream(file.inputStream()).use { it.readObject() as HashMap<String, Any> }
        else HashMap()

    /** Every write saves the whole map, through a temporary file so a crash never leaves half a file. */
    private fun put(key: String, value: Any): Boolean = synchronized(values) {
        values[key] = value
        val tmp = File(file.path + ".tmp")
        ObjectOutputStream(tmp.outputStream()).use { it.writeObject(values) }
        tmp.renameTo(file)
    }

    /** A value stored under another type reads as the default. */
    private inline fun <reified T> get(key: String, defaultValue: T): T =
        synchronized(values) { values[key] as? T ?: defaultValue }

    fun encode(key: String, value: String): Boolean = put(key, value)

    fun encode(key: String, value: Int): Boolean = put(key, value)

    fun encode(key: String, value: Boolean): Boolean = put(key, value)

    fun encode(key: String, value: Float): Boolean = put(key, value)

    fun encode(key: String, value: Long): Boolean = put(key, value)

    fun decodeString(key: String, defaultValue: String?): String? = get(key, defaultValue)

    /**
     * A key encoded as another type gives the default here; real MMKV stores no type and decodes
     * the stored bytes instead.
     */
    fun decodeInt(key: String, defaultValue: Int): Int = get(key, defaultValue)

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = get(key, defaultValue)

    fun decodeFloat(key: String, defaultValue: Float): Float = get(key, defaultValue)

    fun decodeLong(key: String, defaultValue: Long): Long = get(key, defaultValue)

    companion object {
        // Stays null before initialize, so defaultMMKV() returns null, where real MMKV throws
        // IllegalStateException.
        private var defaultInstance: MMKV? = null

        /** Opens (or reopens) the default store from its file. */
        @JvmStatic
        fun initialize(context: Context) {
            defaultInstance = MMKV(File(context.filesDir, "mmkv.default"))
        }

        /** Null until [initialize] has run. */
        @JvmStatic
        fun defaultMMKV(): MMKV? = defaultInstance
    }
}
