/*
 * Holds stick, app and device details as one serializable record, with locale and device fields
 * defaulting to values taken from ApiManager.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

/**
 * Kotlin evaluates these defaults each time an instance is built without them, reading ApiManager
 * at that moment; stick fields and appVer default to empty strings.
 */
@Serializable
data class LogInfo(
    val stickModel: String = "",
    val stickAddr: String = "",
    val appVer: String = "",
    val appLang: String = ApiManager.appLanguage,
    val appCountry: String = ApiManager.appCountry,
    val devicePlatform: String = "android",
    val deviceOsVer: String = ApiManager.deviceOsVersion,
    val deviceVendor: String = ApiManager.deviceVendor,
    val deviceModel: String = ApiManager.deviceModel
)
