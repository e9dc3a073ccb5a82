/*
 * Serializable record of a scene id, scene number and URL; the defaults let absent fields decode.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class FsmInfo(
    val sceneId: String = "",
    val sceneNo: Int = 0,
    val url: String = ""
)
