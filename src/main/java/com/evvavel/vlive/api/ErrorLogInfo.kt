package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

/**
 * Device and locale defaults are read at each construction; kotlinx Json drops default-valued
 * fields unless encodeDefaults is set.
 */
@Serializable
data class ErrorLogInfo(
    val stickModel: String = "",
    val stickAddr: String = "",
    val appVer: String = "",
    val appLang: String = ApiManager.getAppLanguage(),
    val appCountry: String = ApiManager.getAppCountry(),
    val devicePlatform: String = "android",
    val deviceOsVer: String = ApiManager.getDeviceOsVersion(),
    val deviceVendor: String = ApiManager.getDeviceVendor(),
    val deviceModel: String = ApiManager.getDeviceModel(),
    val errCode: String,
    val errMsg: String,
    val concertId: String,
    val sceneId: String
)
