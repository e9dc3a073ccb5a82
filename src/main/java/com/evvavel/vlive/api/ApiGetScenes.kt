/*
 * Posts a JSON scene-list request for the sync key, parses the reply and returns its scenes or the
 * error. Failed attempts are retried with a growing delay, and a fifth attempt after the loop
 * returns whatever error it meets.
 */
package com.evvavel.vlive.api

import com.evvavel.vlive.Log
import com.evvavel.vlive.api.ApiManager.ApiServerError
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.coroutines.awaitString
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import kotlinx.coroutines.delay
import kotlinx.serialization.SerializationException

suspend fun ApiManager.getScenes(syncKey: String): Result<List<SceneInfo>, Exception> {
    // RETRY
    var delay = 100L
    repeat(4) {
        try {
            val response = (API_URL2 + "/getSceneList")
                .httpPost()
                .jsonBody(json.stringify(RequestScenes.serializer(), RequestScenes(syncKey)))
                .awaitString(Charsets.UTF_8)

            val data = json.parse(ResponseScenes.serializer(), response)

            data.result.let {
                if (it.isOK) {
                    return Result.success(data.data)
                } else {
                    Log.e("get scene list error $it")
                    // The nearby catch returns this error at once instead of retrying.
                    throw ApiServerError(it.code)
                }
            }
        } catch (e: Exception) {
            Log.e(e.message)
            // Only exceptions outside these three types, such as network failures, go on to the
            // delay and retry.
            if (e is ApiServerError || e is SerializationException || e is IllegalStateException) {
                return Result.error(e)
            }
        }

        delay(delay)
        Log.w("RETRY in $delay")
        delay *= 2
        delay = delay.coerceAtMost(1000)
    }

    // FINAL RETRY
    try {
        val response = (API_URL2 + "/getSceneList")
            .httpPost()
            .jsonBody(json.stringify(RequestScenes.serializer(), RequestScenes(syncKey)))
            .awaitString(Charsets.UTF_8)

        val data = json.parse(ResponseScenes.serializer(), response)

        data.result.let {
            if (it.isOK) {
                return Result.success(data.data)
            } else {
                Log.e("get scene list error $it")
                throw ApiServerError(it.code)
            }
        }
    } catch (e: Exception) {
        Log.e(e.message)
        return Result.error(e)
    }
}
