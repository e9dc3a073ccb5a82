/*
 * Serializable response pairing an ApiManager result code with scene data, which becomes a default
 * CurrentSceneInfo when absent.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class ResponseCurrentScene(
    val result: ApiManager.ResultCode,
    val data: CurrentSceneInfo = CurrentSceneInfo()
)
