/*
 * Serializable reply with a result code and a nullable FsmData list, which is null when the field
 * is missing.
 */
package com.evvavel.vlive.api

import com.evvavel.vlive.fsm.FsmData
import kotlinx.serialization.Serializable

@Serializable
data class ResponseGetFsm(
    val result: ApiManager.ResultCode,
    val data: List<FsmData>? = null
)
