/*
 * Maps a tag to the scene keys to preload, returning an empty list for unknown tags.
 */
package com.solralin.ad.core.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class IaaAdmobPreloadConfig(
    val id: String = "",
    val value: HashMap<String, List<String>> = hashMapOf()
) : Parcelable {

    fun getPreloadSceneKeys(tag: String): List<String> {
        return value[tag] ?: emptyList()
    }

}
