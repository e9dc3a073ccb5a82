/*
 * Robolectric tests of the ApiManager calls against a StandInServer, which setUp starts and
 * registers with Host before each test and tearDown stops afterwards. They check that a dropped
 * connection is retried and that a server error code stops the retries and maps to an ApiErrorLog
 * value. They also check how an FSM file becomes FsmData entries with from, to and colour, and how
 * find locates an entry for a time, starting from a hint index.
 */
package com.evvavel.vlive

import com.evvavel.vlive.api.ApiErrorLog
import com.evvavel.vlive.api.ApiManager
import com.evvavel.vlive.api.getCurrentScene
import com.evvavel.vlive.api.getFsm
import com.evvavel.vlive.api.getFsmInfo
import com.evvavel.vlive.api.getFsmOld
import com.evvavel.vlive.api.getScenes
import com.evvavel.vlive.fsm.FsmColor
import com.evvavel.vlive.fsm.FsmData
import com.evvavel.vlive.fsm.find
import com.github.kittinunf.result.Result
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import testhost.Host

/** L5: the API calls, their retries and error codes, and the FSM files they read. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer().start()
        Host.useSyncServer(server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Casts a result to Failure to read its error, so a Success throws ClassCastException and
     * fails the test.
     */
    private fun <T> Result<T, Exception>.error(): Exception = (this as Result.Failure).error

    @Test
    fun callsRetryAfterADroppedConnection() = runBlocking {
        // The server drops the next two requests, so the one call takes three requests in all, as
        // server.paths records.
        server.dropRequests.set(2)
        val scenes = ApiManager.getScenes("LIVE2026").get()
        assertEquals(listOf("LIVE2026-OPENING", "LIVE2026-ENCORE"), scenes.map { it.sceneId })
        assertEquals(3, server.paths.size)
    }

    @Test
    fun serverErrorCodesStopTheRetriesAndNameTheFault() = runBlocking {
        val noConcert = ApiManager.getScenes("NOPE").error()
        assertEquals(ApiErrorLog.DataLoadFailedNoConcert, ApiErrorLog.fromErrorCode((noConcert as ApiManager.ApiServerError).code))
        // A time one unit before server.concertStart comes before any scene, so the call fails
        // with the no-scene code.
        val noScene = ApiManager.getCurrentScene("LIVE2026", (server.concertStart - 1).toString()).error()
        assertEquals(ApiErrorLog.DataLoadFailedNoScene, ApiErrorLog.fromErrorCode((noScene as ApiManager.ApiServerError).code))
        val noSceneInfo = ApiManager.getFsmInfo(null, "", "", "LIVE2026", 7).error()
        assertEquals(4001, (noSceneInfo as ApiManager.ApiServerError).code)
        // Three calls made exactly three requests, which shows an error code is answered without
        // any retry.
        assertEquals(3, server.paths.size)
        // A code the mapping does not know, such as "77", falls back to DataLoadFailedEtc.
        assertEquals(ApiErrorLog.DataLoadFailedEtc, ApiErrorLog.fromErrorCode("77"))
    }

    @Test
    fun fsmFileEntriesReadTimesColoursAndChainTheirEnds() = runBlocking {
        val info = ApiManager.getFsmInfo(null, "SF9 LIGHT STICK", "", "VOD2026", 0).get()
        assertEquals("VOD2026-FULL", info.sceneId)
        val fsm = ApiManager.getFsm(info.url).get()
        // Each entry's to is the next entry's from, and the last entry's to stays 0.
        assertEquals(listOf(0L, 2_500L, 600_000L), fsm.map { it.from })
        assertEquals(listOf(2_500L, 600_000L, 0L), fsm.map { it.to })
        assertEquals(FsmColor(255, 215, 0), fsm[0].color)

        val strobe = ApiManager.getFsm("${server.base}/files/sync/live2026-0.json").get()
        assertEquals(FsmColor(0, 0, 255, 255), strobe[2].color)

        // A missing file fails as a SerializationException, not as an ApiServerError.
        val missing = ApiManager.getFsm("${server.base}/files/sync/missing.json").error()
        assertTrue(missing is SerializationException)
    }

    @Test
    fun oldFsmCallReturnsTheEntriesChained() = runBlocking {
        ApiManager.API_URL = "${server.base}/vlive-old"
        // The old call gives the entries with their ends already chained, the last one ending at
        // 0.
        val fsm = ApiManager.getFsmOld(null, "SF9 LIGHT STICK", "", "LIVE2026", 0).get()
        assertEquals(listOf(4_000L, 8_000L, 3_600_000L, 0L), fsm.map { it.to })
    }

    @Test
    fun fsmLookupWrapsAroundFromTheHint() {
        val fsm = listOf(FsmData(0, FsmColor.red, 1_000), FsmData(1_000, FsmColor.green, 2_000), FsmData(2_000, FsmColor.blue, 3_000))
        // The search starts at the hint and wraps around: for time 500 and hint 2 it checks entry
        // 2 first, then wraps to entry 0, which covers 0 up to 1000.
        assertEquals(0, fsm.find(500L, 2))
        // A Float time with a hint outside the list still resolves, here to entry 2.
        assertEquals(2, fsm.find(2.5f, -5))
        // 3000 is only an end and no entry's start, so no entry holds it and find gives -1: each
        // entry's end is exclusive.
        assertEquals(-1, fsm.find(3_000L, 1))
    }
}
