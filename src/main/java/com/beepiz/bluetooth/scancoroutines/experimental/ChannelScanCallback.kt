package com.beepiz.bluetooth.scancoroutines.experimental

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import kotlinx.coroutines.channels.SendChannel

/**
 * Sends every scan result into the channel; a failed scan closes it with an error.
 */
internal class ChannelScanCallback(private val channel: SendChannel<ScanResult>) : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        channel.trySend(result)
    }

    override fun onBatchScanResults(results: MutableList<ScanResult>) {
        results.forEach { channel.trySend(it) }
    }

    override fun onScanFailed(errorCode: Int) {
        channel.close(IllegalStateException("scan failed with error $errorCode"))
    }
}
