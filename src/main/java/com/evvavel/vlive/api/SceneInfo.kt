/*
 * Serializable record of one scene, holding a string ID and an integer number.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so decoding fails if either is absent.
 */
@Serializable
data class SceneInfo(
    val sceneId: String,
    val sceneNo: Int
)
