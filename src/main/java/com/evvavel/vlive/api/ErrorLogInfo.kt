/*
 * Describes one error report as a kotlinx-serializable record, and most of its fields are filled
 * in by defaults.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

/**
 * Only errCode, errMsg, concertId and sceneId have no default and must be passed. When a caller
 * omits the ApiManager-based defaults, they are evaluated at construction, and devicePlatform
 * defaults to android.
 */
@Serializable
data class ErrorLogInfo(
    val stickModel: String = "",
    val stickAddr: String = "",
    val appVer: String = "",
    val appLang: String = ApiManager.appLanguage,
    val appCountry: String = ApiManager.appCountry,
    val devicePlatform: String = "android",
    val deviceOsVer: String = ApiManager.deviceOsVersion,
    val deviceVendor: String = ApiManager.deviceVendor,
    val deviceModel: String = ApiManager.deviceModel,
    val errCode: String,
    val errMsg: String,
    val concertId: String,
    val sceneId: String
)
