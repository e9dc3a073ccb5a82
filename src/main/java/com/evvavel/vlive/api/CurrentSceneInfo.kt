package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

// GET VLIVE SCENE TIME
@Serializable
data class CurrentSceneInfo(val sceneNo: Int = 0, val sceneTime: Long = 0, val sceneTimeKst: String = "", val offset: Int = 0)
