/*
 * Serializable request body holding a LogInfo and an authKey, which has a default value when not
 * supplied.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class RequestFsmInfo(
    val log: LogInfo,
    val authKey: String = "YOUR_AUTH_KEY",
)
