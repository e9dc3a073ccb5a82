/*
 * Serializable request wrapping one ErrorLogInfo entry together with an auth key that has a
 * default.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class RequestErrorLog(
    val log: ErrorLogInfo,
    val authKey: String = "YOUR_AUTH_KEY"
)
