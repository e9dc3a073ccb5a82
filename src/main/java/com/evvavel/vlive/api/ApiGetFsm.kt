/*
 * Loads a list of FsmData either by posting device info to a sync-key and scene path or by
 * fetching a given URL, then links each entry to the one after it. Both are ApiManager extensions
 * that use its json instance and return a Result instead of throwing. Failed requests are retried
 * with a growing delay, and errors another attempt would not change end the loop at once.
 */
package com.evvavel.vlive.api

import android.content.Context
import com.evvavel.vlive.Log
import com.evvavel.vlive.fsm.FsmData
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.coroutines.awaitString
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer

suspend fun ApiManager.getFsmOld(context: Context?, deviceName: String, deviceAddress: String,
                              syncKey: String, sceneId: Int = 0
): Result<List<FsmData>, Exception> {
    // Wait between attempts in milliseconds, doubled after each failure: the waits are 100, 200,
    // 400 and 800 before the fifth failure is returned.
    var delay = 100L
    var tries = 0
    while(true) {
        try {
            // Without a context the app version is sent as an empty string.
            val request = RequestGetFsm(LogInfo(deviceName, deviceAddress, appVer = context?.let { getAppVersion(it) } ?: ""))
            val body = "$API_URL/$syncKey/$sceneId".httpPost().jsonBody(json.stringify(RequestGetFsm.serializer(), request)).awaitString()
            val res = json.parse<ResponseGetFsm>(ResponseGetFsm.serializer(), body)
            val data = res.data
            // A reply that parses but reports failure or has no data becomes an ApiServerError,
            // which the catch returns without retrying.
            if (!res.result.isOK || data == null) {
                Log.e("get fsm error ${res.result}")
                throw ApiManager.ApiServerError(res.result.code)
            }
            // each entry's target is the start of the following entry
            var old : FsmData? = null
            for(new in data) {
                // The last entry keeps the to value it was parsed with.
                old?.to = new.from
                old = new
            }
            return Result.success(data)
        } catch (e: Exception) {
            Log.e(e.message)
            // five attempts in all; server and parse errors are not retried
            if (tries >= 4 || e is ApiManager.ApiServerError ||
                    e is SerializationException || e is IllegalStateException) {
                return Result.error(e)
            }
            kotlinx.coroutines.delay(delay)
            Log.w("RETRY in $delay")
            delay = (delay*2.0).toLong().coerceAtMost(1000)
        }
        tries++
    }
}
suspend fun ApiManager.getFsm(url: String):
        Result<List<FsmData>, Exception> {
    var delay = 100L
    var tries = 0
    while(true) {
        try {
            Log.v("loading $url")
            // No request body is sent and the reply is the bare list, so there is no result code
            // to check.
            val body = url.httpGet().awaitString()
            val data = json.parse<List<FsmData>>(ListSerializer(FsmData.serializer()), body)
            // each entry's target is the start of the following entry
            var old : FsmData? = null
            for(new in data) {
                old?.to = new.from
                old = new
            }
            return Result.success(data)
        } catch (e: Exception) {
            Log.e(e.message)
            // five attempts in all; server and parse errors are not retried
            if (tries >= 4 || e is ApiManager.ApiServerError ||
                e is SerializationException || e is IllegalStateException) {
                return Result.error(e)
            }
            kotlinx.coroutines.delay(delay)
            Log.w("RETRY in $delay")
            delay = (delay*2.0).toLong().coerceAtMost(1000)
        }
        tries++
    }
}
