/*
 * Keeps a device's colour timeline aligned with a shared playback clock identified by syncKey. In
 * live mode, start launches a polling loop that repeatedly calls checkSceneInfo. That call loads
 * the scene list, asks for the current scene, caches per-scene FSM timelines and switches the
 * active timeline when the scene changes. In non-live mode, start loads only scene 0's timeline
 * once. Callers poll fsmColor, which yields a colour only when the playback position moves to a
 * different timeline entry, while state changes and errors reach the listener on the main
 * dispatcher.
 */
package com.evvavel.vlive.live

import android.content.Context
import com.evvavel.vlive.EvvaVelDeviceError
import com.evvavel.vlive.EvvaVelDeviceState
import com.evvavel.vlive.EvvaVelListener
import com.evvavel.vlive.Log
import com.evvavel.vlive.api.ApiManager
import com.evvavel.vlive.api.SceneInfo
import com.evvavel.vlive.api.getCurrentScene
import com.evvavel.vlive.api.getFsm
import com.evvavel.vlive.api.getFsmInfo
import com.evvavel.vlive.api.getScenes
import com.evvavel.vlive.fsm.FsmColor
import com.evvavel.vlive.fsm.FsmData
import com.evvavel.vlive.fsm.find
import com.github.kittinunf.result.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SyncManager(
    private val syncKey: String,
    private val deviceName: String = "",
    private val deviceAddress: String = "",
    private val isLive: Boolean = false,
    var listener: EvvaVelListener? = null
) {
    /**
     * Index last matched by fsmColor; -1 means nothing matched yet, so the next match always
     * produces a colour.
     */
    private var fsmIndex = -1
    private var fsmDataList: List<FsmData>? = null
    var sceneNo = -1
    private var scenes: List<SceneInfo>? = null
    /**
     * Timelines cached by scene number; entries for scenes before the current one are dropped on
     * each scene change.
     */
    private val fsmDataListMap: MutableMap<Int, List<FsmData>> = mutableMapOf()
    /**
     * Recording the wall-clock time of each assignment lets fsmColor extrapolate the playback
     * position as syncTime plus the time elapsed since it was set.
     */
    var syncTime: Long = 0L
        set(value) {
            field = value
            syncUtc = System.currentTimeMillis()
        }
    private var syncUtc: Long = 0L
    private var sceneUtc: Long = 0L
    private var sceneOffset: Int = 0
    var sceneId: String? = null
    private var fsmLoading = false
    private var isSyncRunning = false

    private var liveJob: Job? = null

    val fsmColor: FsmColor?
        get() {
            var color: FsmColor? = null
            fsmDataList?.let {
                // Example: syncTime 10000 set at clock 1000, now 1500, sceneUtc 8000, sceneOffset
                // 200 gives 500 + 10000 - 8000 + 200 = 2700 into the scene.
                var current = System.currentTimeMillis() - syncUtc + syncTime - sceneUtc + sceneOffset
                // Live timelines are offset by their first entry's from value, so the position is
                // shifted into that base.
                if (isLive) current += it[0].from

                val newIndex = it.find(current, fsmIndex)
                // Returns null when the index is unchanged, so callers only receive a colour on a
                // transition.
                if (fsmIndex != newIndex) {
                    fsmIndex = newIndex
                    color = it.getOrNull(fsmIndex)?.color
                }
            }

            return color
        }

    suspend fun sendState(state: EvvaVelDeviceState) {
        withContext(Dispatchers.Main) {
            listener?.onStateChanged(state)
        }
    }

    suspend fun sendError(
        error: EvvaVelDeviceError,
    ) {
        withContext(Dispatchers.Main) {
            listener?.onError(error, 0)
        }
    }

    suspend fun checkSceneInfo(context: Context?) {

        // The scene list is fetched once and kept until stop; a failed fetch leaves it null and is
        // retried on the next poll.
        if(scenes == null) {
            Log.i("checkSceneInfo scenes is null")
            sendState(EvvaVelDeviceState.STATE_LIVE_DATA_LOADING)
            val scenesResult = ApiManager.getScenes(syncKey)
            when(scenesResult) {
                is Result.Success -> {
                    scenes = scenesResult.value
                    sendState(EvvaVelDeviceState.STATE_LIVE_DATA_LOADED)
                }
                is Result.Failure -> {
                }
            }
        }
        // A local copy allows smart casting of the mutable property after the null check.
        val scenes = this@SyncManager.scenes

        if(scenes == null) {
            Log.i("checkSceneInfo ERROR_LIVE_DATA_LOAD_FAILED")
            sendError(EvvaVelDeviceError.ERROR_LIVE_DATA_LOAD_FAILED)
            return
        }

        val sceneResult = ApiManager.getCurrentScene(syncKey, syncTime.toString())
        val currentScene = when(sceneResult) {
            is Result.Success -> sceneResult.value
            is Result.Failure -> {
                // A failed current-scene request silently skips this poll.
                return
            }
        }

        if(sceneNo != currentScene.sceneNo) {
            Log.i("getCurrentScene different scene- sceneNo: ${currentScene.sceneNo}")

            // If loading fails, the return happens before sceneNo is updated, so the next poll
            // retries the whole switch.
            if(!fsmDataListMap.containsKey(currentScene.sceneNo)) {
                Log.i("getCurrentScene different scene get FSM - sceneNo: ${currentScene.sceneNo}")

                val fsmData = getFsm(context, currentScene.sceneNo) ?: return
                fsmDataListMap[currentScene.sceneNo] = fsmData
            }
        } else {
            Log.i("getCurrentScene same - sceneNo: ${currentScene.sceneNo}")

            // On an unchanged scene, only the next scene's timeline is prefetched (unless this is
            // the last scene), and its failure is simply retried later.
            if (sceneNo + 1 >= scenes.size) {
                Log.i("end of scenes- sceneNo: ${currentScene.sceneNo}")
            } else {
                Log.i("getCurrentScene next scene- sceneNo: ${currentScene.sceneNo}")
                if (!fsmDataListMap.containsKey(sceneNo + 1)) {
                    Log.i("loading next scene ${sceneNo + 1}")
                    val fsmData = getFsm(context, sceneNo + 1)
                    fsmData?.let {
                        fsmDataListMap[sceneNo + 1] = it
                    }
                }
            }

            // Timing is refreshed on every poll so fsmColor follows the server's latest scene
            // start and offset.
            sceneUtc = currentScene.sceneTime
            sceneOffset = currentScene.offset
            return
        }

        sceneNo = currentScene.sceneNo
        sceneId = scenes.getOrNull(sceneNo)?.sceneId
        sceneUtc = currentScene.sceneTime
        sceneOffset = currentScene.offset

        fsmDataList = fsmDataListMap[sceneNo]
        // a new scene's timeline starts unmatched, so its first colour is reported too
        fsmIndex = -1

        // invalidate fsm data of previous scenes
        var i  = 0

        // Example: switching to scene 3 removes cache keys 0, 1 and 2.
        while (i < sceneNo) {
            fsmDataListMap.remove(i)
            i++
        }

        Log.i("scene changed to $sceneNo $sceneUtc $sceneOffset")

    }

    /**
     * Fetches descriptor info for the scene, then downloads the timeline from its url; on either
     * failure ERROR_SYNC_DATA_LOAD_FAILED is reported before null is returned.
     */
    suspend fun getFsm(context: Context?, sceneNo: Int): List<FsmData>? {
        sendState(EvvaVelDeviceState.STATE_SYNC_DATA_LOADING)

        val fsmInfoResult = ApiManager.getFsmInfo(
            context,
            deviceName,
            deviceAddress,
            syncKey,
            sceneNo
        )

        val fsmInfo = when (fsmInfoResult) {
            is Result.Success -> fsmInfoResult.value
            is Result.Failure -> {
                sendError(EvvaVelDeviceError.ERROR_SYNC_DATA_LOAD_FAILED)
                return null
            }
        }

        val fsmResult = ApiManager.getFsm(fsmInfo.url)
        val fsm = when (fsmResult) {
            is Result.Success -> fsmResult.value
            is Result.Failure -> {
                sendError(EvvaVelDeviceError.ERROR_SYNC_DATA_LOAD_FAILED)
                return null
            }
        }

        sendState(EvvaVelDeviceState.STATE_SYNC_DATA_LOADED)
        return fsm
    }

    fun pause() {
        isSyncRunning = false
    }

    /**
     * Clears the scene list and cache so the next start refetches everything; syncTime itself is
     * kept.
     */
    fun stop() {
        isSyncRunning = false
        liveJob?.cancel()

        fsmIndex = -1
        fsmDataList = null
        sceneNo = -1
        sceneId = null

        scenes = null
        fsmDataListMap.clear()
        sceneUtc = 0L
        sceneOffset = 0
        syncUtc = 0L
    }

    fun start(context: Context?, scope: CoroutineScope) {
        isSyncRunning = true

        if (isLive) {
            liveJob?.cancel()
            liveJob = scope.launch {
                // Stops early if pause ran before the coroutine began.
                if (!isSyncRunning) {
                    return@launch
                }

                checkSceneInfo(context)

                // Polls every 3000 to 5000, randomised per iteration.
                delay(3_000L + (0..2_000L).random())

                while (isSyncRunning) {
                    checkSceneInfo(context)

                    delay(3_000L + (0..2_000L).random())
                }
            }
        } else {
            // fsmLoading prevents a repeated start from launching a second load while one is
            // pending; once loaded, start does nothing more here.
            if (fsmDataList == null && !fsmLoading) {
                scope.launch {
                    fsmLoading = true
                    fsmDataList = getFsm(context, 0)
                    if (fsmDataList == null) {
                        Log.e("loading FSM $syncKey Failed")
                    }
                    fsmLoading = false
                }
            }
        }
    }
}
