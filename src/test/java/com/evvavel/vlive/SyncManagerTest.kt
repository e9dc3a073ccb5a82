/*
 * Robolectric tests of SyncManager against a StandInServer. In live mode a test sets syncTime,
 * runs checkSceneInfo through poll, then reads sceneId, sceneNo and the FSM colour. Outside live
 * mode, start loads scene 0's file once, and fsmColor follows syncTime. nextColor pumps until
 * fsmColor is non-null, so a test waits for loading instead of failing on a null.
 */
package com.evvavel.vlive

import com.evvavel.vlive.fsm.FsmColor
import com.evvavel.vlive.live.SyncManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import testhost.Host
import testhost.Host.pumpUntil

/** L3, L4: SyncManager against the sync server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {
    private lateinit var server: StandInServer
    private val io = CoroutineScope(Dispatchers.IO)

    @Before
    fun setUp() {
        server = StandInServer().start()
        Host.useSyncServer(server)
    }

    @After
    fun tearDown() = server.stop()

    private fun SyncManager.poll() {
        // checkSceneInfo runs as a coroutine on the io scope, while pumping until the job
        // completes keeps the main looper moving.
        val job = io.launch { checkSceneInfo(null) }
        pumpUntil(what = "scene check") { job.isCompleted }
    }

    private fun SyncManager.nextColor(): FsmColor {
        var color: FsmColor? = null
        pumpUntil(what = "colour") { color = fsmColor; color != null }
        return color!!
    }

    @Test
    fun liveFollowsTheCurrentSceneAndPrefetchesTheNext() {
        val sync = SyncManager("LIVE2026", isLive = true)
        sync.syncTime = server.concertStart + 1_000
        sync.poll()
        assertEquals("LIVE2026-OPENING", sync.sceneId)
        // One second in, the opening scene gives red.
        assertEquals(FsmColor(255, 0, 0), sync.nextColor())

        sync.poll()
        // A second poll in the same scene leaves scene 1's file requested only once: the first
        // poll already prefetched it.
        assertEquals(1, server.paths.count { it == "/vlive/LIVE2026/1" })

        sync.syncTime = server.concertStart + 3_600_000
        sync.poll()
        assertEquals(1, sync.sceneNo)
        assertEquals("LIVE2026-ENCORE", sync.sceneId)
        assertEquals(FsmColor(255, 255, 255), sync.nextColor())
        // Reaching the encore uses the prefetched file, so it is still one request.
        assertEquals(1, server.paths.count { it == "/vlive/LIVE2026/1" })
    }

    @Test
    fun notLiveLoadsSceneZeroOnceAndGivesTheColourByTime() {
        val sync = SyncManager("VOD2026")
        sync.start(null, io)
        sync.syncTime = 3_000
        assertEquals(FsmColor(128, 0, 128), sync.nextColor())
        // A second start does not reload scene 0; the count below confirms a single request.
        sync.start(null, io)
        sync.syncTime = 1_000
        assertEquals(FsmColor(255, 215, 0), sync.nextColor())
        // Waits for every child of io to finish so that the request count is final.
        pumpUntil(what = "IO work") { io.coroutineContext.job.children.none() }
        assertEquals(1, server.paths.count { it == "/vlive/VOD2026/0" })
    }
}
