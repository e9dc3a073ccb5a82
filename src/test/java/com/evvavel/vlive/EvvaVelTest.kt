/*
 * Robolectric tests that run EvvaVel the way a player screen would. Each test starts it with a
 * context, a live flag, a stick name and a sync key, feeds player positions through
 * setPlayerPlaying, setPlayerSeekTo and setPlayerPaused, and reads the colours the LightStick
 * received. setUp starts the StandInServer and the Host providers, turns the phone's Bluetooth on
 * and records every error and state the listener reports. tearDown destroys EvvaVel before
 * stopping the server. Tests wait with pumpUntil and move the clock with Host.passTime to reach
 * scan and connection timeouts.
 */
package com.evvavel.vlive

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.LightStick
import standin.StandInServer
import testhost.Host
import testhost.Host.pumpUntil
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** L1, L2: EvvaVel as LiveStreamActivity drives it, against the stick and sync server stand-ins. */
@RunWith(RobolectricTestRunner::class)
class EvvaVelTest {
    private lateinit var server: StandInServer
    private val evvaVel = EvvaVel()
    /**
     * Copy-on-write lists let the listener add entries while assertions iterate over them.
     */
    private val errors = CopyOnWriteArrayList<EvvaVelDeviceError>()
    private val states = CopyOnWriteArrayList<EvvaVelDeviceState>()

    @Before
    fun setUp() {
        server = StandInServer().start()
        Host.useSyncServer(server)
        Host.startProviders()
        LightStick.switchPhone(bluetooth = true)
        evvaVel.setEventHandler(object : EvvaVelListener {
            override fun onError(error: EvvaVelDeviceError, code: Int) { errors.add(error) }
            override fun onStateChanged(state: EvvaVelDeviceState) { states.add(state) }
        })
    }

    @After
    fun tearDown() {
        evvaVel.destroy()
        server.stop()
    }

    /** Position as the app passes it: epoch ms times 1000, at offset seconds into the concert. */
    private fun at(offsetMs: Long) = (server.concertStart + offsetMs) * 1000

    /**
     * Starts in live mode with the stick's name and the LIVE2026 key, then waits until isConnected
     * is true; several tests begin from this connected state.
     */
    private fun connect(stick: LightStick) {
        evvaVel.start(RuntimeEnvironment.getApplication(), true, stick.name, "LIVE2026")
        pumpUntil(what = "connection") { evvaVel.isConnected() }
    }

    @Test
    fun liveStickShowsTheTimelineColoursAndGoesOffOnPause() {
        val stick = LightStick("SF9 LIGHT STICK")
        connect(stick)
        assertTrue(states.contains(EvvaVelDeviceState.STATE_DEVICE_CONNECTED))

        // at(1_000) is (concertStart + 1000) times 1000, the position one second into the concert,
        // where the timeline is red.
        evvaVel.setPlayerPlaying(at(1_000))
        pumpUntil(what = "red") { stick.colors().lastOrNull() == "FF0000" }
        // Seeking to five seconds in moves to the green entry.
        evvaVel.setPlayerSeekTo(at(5_000))
        pumpUntil(what = "green") { stick.colors().lastOrNull() == "00FF00" }
        // Pausing turns the stick off, which shows as 000000.
        evvaVel.setPlayerPaused(at(5_500))
        pumpUntil(what = "off") { stick.colors().lastOrNull() == "000000" }
        assertTrue(states.contains(EvvaVelDeviceState.STATE_SYNC_DATA_LOADED))
    }

    @Test
    fun strobeColourAlternatesWithOff() {
        val stick = LightStick("SF9 LIGHT STICK")
        connect(stick)
        evvaVel.setPlayerPlaying(at(9_000))
        // A strobe shows in three consecutive writes as the colour, then off, then the colour
        // again.
        pumpUntil(what = "strobe") {
            stick.colors().windowed(3).any { it == listOf("0000FF", "000000", "0000FF") }
        }
    }

    @Test
    fun multiMAliasIsFoundForItsModels() {
        val stick = LightStick("MultiM")
        // The stick advertises as MultiM while EvvaVel is given TVXQ_V1's device name, so the scan
        // must match that alias; the count confirms exactly one connection.
        evvaVel.start(RuntimeEnvironment.getApplication(), true, EvvaVelStick.TVXQ_V1.deviceName, "LIVE2026")
        pumpUntil(what = "connection") { evvaVel.isConnected() }
        assertEquals(1, stick.connections)
    }

    @Test
    fun anyStickAlsoFindsTheMultiMAlias() {
        LightStick("MultiM")
        // ANY also accepts the MultiM alias; reaching a connection is the whole check.
        evvaVel.start(RuntimeEnvironment.getApplication(), true, EvvaVelStick.ANY.deviceName, "LIVE2026")
        pumpUntil(what = "connection") { evvaVel.isConnected() }
    }

    @Test
    fun newSyncKeyWhileConnectedFollowsItsTimeline() {
        val stick = LightStick("SF9 LIGHT STICK")
        connect(stick)
        // A second start on the connected instance, not live and with VOD2026: the colour then
        // follows that key's timeline, which is gold at position 1_000_000.
        evvaVel.start(RuntimeEnvironment.getApplication(), false, stick.name, "VOD2026")
        evvaVel.setPlayerPlaying(1_000_000)
        pumpUntil(what = "the new concert's gold") { stick.colors().lastOrNull() == "FFD700" }
    }

    @Test
    fun unansweredConnectionIsClosedOnTimeoutAndOnStop() {
        val stick = LightStick("SF9 LIGHT STICK")
        // An interceptor that does nothing leaves the GATT connection unanswered, so the attempt
        // stays in connecting.
        shadowOf(stick.device).setGattConnectionInterceptor { }
        evvaVel.start(RuntimeEnvironment.getApplication(), true, stick.name, "LIVE2026")
        pumpUntil { states.contains(EvvaVelDeviceState.STATE_DEVICE_CONNECTING) }
        // After six seconds the first attempt has timed out: its GATT is closed and a second
        // attempt opens.
        Host.passTime(Duration.ofSeconds(6))
        val gatts = shadowOf(stick.device).bluetoothGatts
        pumpUntil(what = "the timed-out attempt closed") { shadowOf(gatts[0]).isClosed }
        pumpUntil(what = "a second attempt") { shadowOf(stick.device).bluetoothGatts.size == 2 }
        // stop must also close the attempt still pending, which is the second GATT.
        evvaVel.stop()
        pumpUntil(what = "the attempt closed on stop") { shadowOf(shadowOf(stick.device).bluetoothGatts[1]).isClosed }
    }

    @Test
    fun noStickInTimeReportsNotFoundLogsItAndScansAgain() {
        // With a 20-second scan timeout, nothing is reported at 19 seconds, and the not-found
        // error comes by 21.
        evvaVel.scanTimeout = 20_000L
        evvaVel.start(RuntimeEnvironment.getApplication(), true, "SF9 LIGHT STICK", "LIVE2026")
        pumpUntil { states.contains(EvvaVelDeviceState.STATE_BLUETOOTH_DISCOVERY) }
        Host.passTime(Duration.ofSeconds(19))
        assertFalse(errors.contains(EvvaVelDeviceError.ERROR_DEVICE_NOT_FOUND))
        Host.passTime(Duration.ofSeconds(2))
        pumpUntil(what = "error log") { server.errorLogs.isNotEmpty() }
        assertEquals(EvvaVelDeviceError.ERROR_DEVICE_NOT_FOUND, errors.first())
        // The error is also posted to the server's error log, with its code and the concert key.
        assertEquals("1", server.errorLogs[0].getString("errCode"))
        assertEquals("LIVE2026", server.errorLogs[0].getString("concertId"))
        // After reporting, discovery starts again, seen as a second STATE_BLUETOOTH_DISCOVERY.
        pumpUntil(what = "a new scan") { states.count { it == EvvaVelDeviceState.STATE_BLUETOOTH_DISCOVERY } == 2 }
    }

    @Test
    fun droppedStickIsReportedAndFoundAgain() {
        val stick = LightStick("SF9 LIGHT STICK")
        connect(stick)
        // drop ends the link from the stick's side; EvvaVel reports the disconnect and connects
        // again, counted as a second connection.
        stick.drop()
        pumpUntil(what = "reconnection") { stick.connections == 2 && evvaVel.isConnected() }
        assertTrue(errors.contains(EvvaVelDeviceError.ERROR_DEVICE_DISCONNECTED))
    }

    @Test
    fun failedWriteDropsTheConnection() {
        val stick = LightStick("SF9 LIGHT STICK")
        connect(stick)
        // With writes failing, the first colour write ends the connection, and this is reported as
        // a disconnect.
        stick.failWrites = true
        evvaVel.setPlayerPlaying(at(1_000))
        pumpUntil(what = "disconnect") { errors.contains(EvvaVelDeviceError.ERROR_DEVICE_DISCONNECTED) }
    }

    @Test
    fun bluetoothOffIsReported() {
        LightStick.switchPhone(bluetooth = false)
        evvaVel.start(RuntimeEnvironment.getApplication(), true, "SF9 LIGHT STICK", "LIVE2026")
        pumpUntil { errors.contains(EvvaVelDeviceError.ERROR_BLUETOOTH_DISABLED) }
    }

    @Test
    fun locationOffIsReportedAndLogged() {
        // Bluetooth on but location off: ERROR_LOCATION_DISABLED is the first error, and it is
        // logged to the server with its code.
        LightStick.switchPhone(bluetooth = true, location = false)
        evvaVel.start(RuntimeEnvironment.getApplication(), true, "SF9 LIGHT STICK", "LIVE2026")
        pumpUntil(what = "error log") { server.errorLogs.isNotEmpty() }
        assertEquals(EvvaVelDeviceError.ERROR_LOCATION_DISABLED, errors.first())
        assertEquals("3", server.errorLogs[0].getString("errCode"))
    }
}
