/*
 * Serializable request payload pairing a concert id and local time string with an auth key.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class RequestCurrentScene(
    val concertId: String,
    val localTime: String,
    val authKey: String = "YOUR_AUTH_KEY"
)
