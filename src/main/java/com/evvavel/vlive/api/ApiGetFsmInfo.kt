/*
 * Posts device log info for a sync key and scene, and returns the parsed FSM info. The nested
 * request turns any exception into a failed Result, and the loop retries it after growing waits
 * unless the error cannot be fixed by a retry.
 */
package com.evvavel.vlive.api

import android.content.Context

import com.evvavel.vlive.Log
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.coroutines.awaitString
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result

import kotlinx.coroutines.delay
import kotlinx.serialization.SerializationException

/* get states and transitions */
suspend fun ApiManager.getFsmInfo(
    context: Context?, deviceName: String, deviceAddress: String, syncKey: String, sceneNo: Int = 0
): Result<FsmInfo, Exception> {
    suspend fun request(): Result<FsmInfo, Exception> = try {
        // A null context sends an empty app version instead of failing.
        val appVersion = context?.let { getAppVersion(it) } ?: ""
        val logInfo = LogInfo(deviceName, deviceAddress, appVersion)
        val response = "$API_URL/$syncKey/$sceneNo".httpPost()
            .jsonBody(json.stringify(RequestFsmInfo.serializer(), RequestFsmInfo(logInfo)))
            .awaitString()
        val ret = json.parse(ResponseFsmInfo.serializer(), response).apply {
            if (!result.isOK) {
                Log.e("get fsm info error ${result}")
                // Thrown inside the try, this becomes a failure that the loop returns without
                // retrying.
                throw ApiManager.ApiServerError(result.code)
            }
        }
        Result.success(ret.data)
    } catch (e: Exception) {
        Log.e(e.message)
        Result.error(e)
    }

    // up to 5 attempts, delay starts at 100 ms and doubles up to 1000 ms
    var currentDelay = 100L
    repeat(4) {
        when (val result = request()) {
            is Result.Success -> return Result.success(result.value)
            is Result.Failure -> {
                val error = result.error
                // errors a retry cannot fix
                if (error is ApiManager.ApiServerError || error is SerializationException || error is IllegalStateException) {
                    return Result.error(error)
                }
            }
        }
        delay(currentDelay)
        Log.w("RETRY in $currentDelay")
        // Over the four passes the waits are 100, 200, 400 and 800 ms, so the 1000 ms cap is never
        // reached.
        currentDelay = (currentDelay * 2.0).toLong().coerceAtMost(1000L)
    }
    // The fifth attempt's result is returned as it is, with no further wait.
    return request()
}
