/*
 * Serializable response pairing an ApiManager result code with a list of scene entries.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

/**
 * A missing data field decodes as an empty list, because it has a default.
 */
@Serializable
data class ResponseScenes(val result: ApiManager.ResultCode, val data: List<SceneInfo> = emptyList())
