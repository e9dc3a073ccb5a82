/*
 * Sends the sync key and local time to the scene-check endpoint and returns the current scene as a
 * Result. Each attempt serializes the request, awaits the reply text, parses it, and turns a
 * not-OK result code into an error. Any exception in an attempt becomes an error Result.
 */
package com.evvavel.vlive.api

import com.evvavel.vlive.Log
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.coroutines.awaitString
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import kotlinx.coroutines.delay
import kotlinx.serialization.SerializationException

suspend fun ApiManager.getCurrentScene(
    syncKey: String,
    localTime: String
): Result<CurrentSceneInfo, Exception> {
    var result: Result<CurrentSceneInfo, Exception>
    var retryCount = 0
    var sleepMs = 100L

    // Up to five attempts with exponential backoff; server, parse and state errors are not retried.
    do {
        result = try {
            val jsonText = "$API_URL/checkLiveSceneLocalTime".httpPost()
                .jsonBody(
                    json.stringify(
                        RequestCurrentScene.serializer(),
                        RequestCurrentScene(syncKey, localTime)
                    )
                )
                .awaitString()

            val response = json.parse(ResponseCurrentScene.serializer(), jsonText)

            if (response.result.isOK.not()) {
                Log.e("get current scene error ${response.result}")
                // This is thrown inside the try, so the catch below turns it into an error Result,
                // and the stop check then ends the loop without a retry.
                throw ApiManager.ApiServerError(response.result.code)
            }

            Log.d("currentScene ${response.result}")
            Result.success(response.data)
        } catch (e: Exception) {
            Log.e(e.message)
            Result.error(e)
        }

        // A success folds to true and ends the loop. The attempt count reaches 4 on the fifth
        // attempt, which caps the requests at five.
        val shouldBreak = retryCount >= 4 || result.fold({ true }) { e ->
            e is ApiManager.ApiServerError
                    || e is SerializationException
                    || e is IllegalStateException
        }

        if (shouldBreak) {
            break
        } else {
            delay(sleepMs)
            Log.w("RETRY in $sleepMs")
            // The waits run 100, 200, 400 and 800 ms, so the 1000 ms cap is never reached within
            // four retries.
            sleepMs = (sleepMs * 2).coerceAtMost(1000)
        }

        retryCount++
    } while (true)

    // This is the result of the last attempt, whether it succeeded or failed.
    return result
}
