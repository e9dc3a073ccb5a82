/*
 * Serializable reply pairing a result code with FsmInfo, which defaults to an empty FsmInfo when
 * the field is missing.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class ResponseFsmInfo(
    val result: ApiManager.ResultCode,
    val data: FsmInfo = FsmInfo()
)
