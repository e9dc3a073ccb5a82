/*
 * Requests read the server URLs, the shared JSON codec and the app and device getters from this
 * one object. Each getter computes its value on every access, so a locale change shows up on the
 * next read.
 */
package com.evvavel.vlive.api

import android.content.Context
import android.os.Build
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import java.util.Locale

/**
 * The sync server's addresses and the values every request shares. The URLs are settings, so a
 * caller can point them at another server.
 */
object ApiManager {
    var API_URL = "https://sync.example/api"
    var API_URL2 = "https://sync.example/api2"

    /**
     * Fields in the server's JSON that the target class lacks are skipped instead of failing the
     * decode.
     */
    val json = Json { ignoreUnknownKeys = true }

    /**
     * These are thin renames of encodeToString and decodeFromString; as members of the object they
     * are reached with ApiManager in scope, for example inside with(ApiManager).
     */
    fun <T> Json.stringify(serializer: SerializationStrategy<T>, value: T): String = encodeToString(serializer, value)

    fun <T> Json.parse(serializer: DeserializationStrategy<T>, text: String): T = decodeFromString(serializer, text)

    class ApiServerError(val code: Int) : Exception("server error $code")

    @Serializable
    data class ResultCode(val code: Int, val message: String = "") {
        // Only code 0 counts as success; message defaults to empty so a reply without it still
        // decodes.
        val isOK: Boolean
            get() = code == 0
    }

    /**
     * A package without a version name gives an empty string instead of null.
     */
    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    val appLanguage: String
        get() = Locale.getDefault().language
    val appCountry: String
        get() = Locale.getDefault().country
    val deviceOsVersion: String
        get() = Build.VERSION.RELEASE ?: ""
    val deviceVendor: String
        get() = Build.MANUFACTURER ?: ""
    val deviceModel: String
        get() = Build.MODEL ?: ""
}
