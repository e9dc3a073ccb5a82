/*
 * Wraps an Android BLE scan in a coroutine channel. scanChannel first checks the settings, then
 * creates an unbounded channel and hands it to a ChannelScanCallback. It ties closing the channel
 * to stopping the scan, and only then starts scanning. The caller owns the returned channel and
 * ends the scan by closing or cancelling it.
 */
package com.beepiz.bluetooth.scancoroutines.experimental

import android.Manifest
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

@ExperimentalCoroutinesApi
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
fun BluetoothLeScanner.scanChannel(
    filters: List<ScanFilter>?,
    settings: ScanSettings
): ReceiveChannel<ScanResult> {
    // The check comes before any channel exists, so rejected settings throw with no scan started
    // and nothing to clean up.
    requireSafeSettings(settings)

    // With UNLIMITED capacity, sends never suspend, so results queue until the consumer reads
    // them.
    val channel = Channel<ScanResult>(Channel.UNLIMITED)
    val scanCallbackChannel = ChannelScanCallback(channel)
    // This hook is registered before startScan, so even an early close stops the scan, using the
    // same callback instance that was passed to startScan.
    channel.invokeOnClose { stopScan(scanCallbackChannel) }

    startScan(filters, settings, scanCallbackChannel)

    return channel
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun requireSafeSettings(settings: ScanSettings) {
    // Any other callback type, such as first-match, throws IllegalArgumentException.
    if (settings.callbackType != CALLBACK_TYPE_ALL_MATCHES) {
        throw IllegalArgumentException(
            "Only CALLBACK_TYPE_ALL_MATCHES is supported, because " +
                    "CALLBACK_TYPE_FIRST_MATCH andCALLBACK_TYPE_MATCH_LOST are unreliable on many devices, and their behavior" +
                    "is not documented. If you need such a feature, use CALLBACK_TYPE_ALL_MATCHES(default) and develop your own" +
                    " logic where you control timeouts."
        )
    }
}
