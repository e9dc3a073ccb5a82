/*
 * Serializable request body with the same fields as RequestFsmInfo: a LogInfo and an authKey with
 * a default value.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class RequestGetFsm(
    val log: LogInfo,
    val authKey: String = "YOUR_AUTH_KEY",
)
