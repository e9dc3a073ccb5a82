/*
 * Posts an error report as JSON to the API's addErrorLog endpoint, built from the device details,
 * app version, sync key (sent as concertId) and scene id. The network wait runs on the IO
 * dispatcher, and any exception becomes an error result instead of being thrown.
 */
package com.evvavel.vlive.api

import android.content.Context
import com.evvavel.vlive.Log
import com.github.kittinunf.fuel.core.await
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.text.Charsets

// SEND ERROR INFO
suspend fun ApiManager.sendError(context: Context?, deviceName: String, deviceAddress: String, syncKey: String, sceneId: String?, error: ApiErrorLog): Result<String, Exception> {
    return try {
        // A null context sends an empty app version, and a null sceneId sends an empty sceneId.
        val request = (API_URL + "/addErrorLog").httpPost().jsonBody(
                json.stringify(
                        RequestErrorLog.serializer(), RequestErrorLog(
                        ErrorLogInfo(
                                deviceName,
                                deviceAddress,
                                context?.let { getAppVersion(it) } ?: "",
                                errCode = error.code,
                                errMsg = error.message,
                                concertId = syncKey,
                                sceneId = sceneId ?: ""
                        )
                )
                )
        )
        // The reply is decoded as UTF-8 text but not kept; a failed request throws here and goes
        // straight to the catch.
        withContext(Dispatchers.IO) { request.await(StringDeserializer(Charsets.UTF_8)) }

        Log.v("send error ok: " + error.code)
        // The success value is an empty string, not the server's reply.
        Result.success("")
    } catch (exception: Exception) {
        Log.e(exception.message)
        // The caller gets the caught exception itself.
        Result.error(exception)
    }
}
