/*
 * Robolectric tests of scanChannel on a BluetoothLeScanner, of requireSafeSettings, of the EvvaVel
 * log switches that gate Log output, and of EvvaVelStick.from. The scan tests read the channel
 * with tryReceive and check the shadow scanner's registered callbacks to see whether a scan is
 * still running.
 */
package com.evvavel.vlive

import android.bluetooth.le.ScanSettings
import com.beepiz.bluetooth.scancoroutines.experimental.requireSafeSettings
import com.beepiz.bluetooth.scancoroutines.experimental.scanChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.LightStick

/** L6 scanChannel and requireSafeSettings, L7 the log switches, L8 EvvaVelStick.from. */
@RunWith(RobolectricTestRunner::class)
class ScanAndLogTest {
    private val settings = ScanSettings.Builder().build()

    @Test
    fun scanChannelDeliversResultsAndStopsTheScanWhenClosed() {
        val stick = LightStick("SF9 LIGHT STICK")
        val scanner = LightStick.adapter().bluetoothLeScanner
        val channel = scanner.scanChannel(null, settings)
        // The LightStick built above is already visible, so a result is waiting as soon as the
        // channel opens.
        assertEquals(stick.name, channel.tryReceive().getOrNull()?.device?.name)
        channel.cancel()
        // Cancelling the channel unregisters its scan callback, which stops the scan.
        assertTrue(shadowOf(scanner).scanCallbacks.isEmpty())
    }

    @Test
    fun failedScanClosesTheChannelWithAnError() {
        val scanner = LightStick.adapter().bluetoothLeScanner
        val channel = scanner.scanChannel(null, settings)
        // Reports a scan failure to the single registered callback; the channel then closes with
        // an IllegalStateException.
        shadowOf(scanner).scanCallbacks.single().onScanFailed(2)
        assertTrue(channel.tryReceive().exceptionOrNull() is IllegalStateException)
    }

    @Test(expected = IllegalArgumentException::class)
    fun requireSafeSettingsRefusesOtherCallbackTypes() {
        // The builder's default callback type passes, but first-match is refused with
        // IllegalArgumentException.
        requireSafeSettings(ScanSettings.Builder().setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH).build())
    }

    @Test
    fun logSwitchesGateTheOutput() {
        EvvaVel.logEnabled = true
        EvvaVel.verboseLogEnabled = false
        Log.i("shown")
        Log.v("verbose hidden")
        EvvaVel.logEnabled = false
        Log.i("hidden")
        // Log.e is shown even with logEnabled false, while i is hidden when logging is off and v
        // is hidden when verbose logging is off.
        Log.e("errors always")
        val lines = ShadowLog.getLogsForTag(Log.TAG).map { it.msg }
        assertEquals(listOf("shown", "errors always"), lines)
    }

    @Test
    fun stickFromItsExactName() {
        assertEquals(EvvaVelStick.SUPERM_V1, EvvaVelStick.from("SuperM_OFL_V1"))
        // The name must match exactly, including case, or from gives null.
        assertNull(EvvaVelStick.from("superm_ofl_v1"))
    }
}
