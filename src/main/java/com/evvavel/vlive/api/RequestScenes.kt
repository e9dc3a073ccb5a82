/*
 * Serializable request carrying a concert id and an auth key, which falls back to a fixed string
 * when omitted.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class RequestScenes (
    val concertId: String,
    val authKey: String = "YOUR_AUTH_KEY"
)
