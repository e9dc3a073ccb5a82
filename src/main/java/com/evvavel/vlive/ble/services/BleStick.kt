/*
 * checkService must run first and return true, because it stores the characteristic that setColor
 * writes to. A failed write is logged and then passed to the handler set by setOnWriteError, if
 * one is set.
 */
package com.evvavel.vlive.ble.services

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.evvavel.vlive.Log
import com.evvavel.vlive.ble.base.BaseBleService
import com.evvavel.vlive.fsm.FsmColor
import com.beepiz.bluetooth.gattcoroutines.GattConnection

/**
 * The light stick's service: a colour is one write of 0x01 r g b to its write characteristic.
 */
class BleStick(gattConnection: GattConnection) : BaseBleService(gattConnection) {
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var onWriteError: (() -> Unit)? = null

    override suspend fun checkService(services: List<BluetoothGattService>): Boolean {
        // This is null when either the service or the characteristic is missing, which makes the
        // check fail.
        writeCharacteristic = services.find(SERVICE_UUID)?.characteristics?.find(WRITE_UUID)
        return writeCharacteristic != null
    }

    fun setOnWriteError(block: () -> Unit) {
        onWriteError = block
    }

    suspend fun setColor(color: FsmColor) {
        // toByte keeps the low eight bits, so 255 goes out as 0xFF.
        val data = byteArrayOf(0x01, color.r.toByte(), color.g.toByte(), color.b.toByte())
        if (!write(writeCharacteristic, data)) {
            Log.w("color write failed")
            onWriteError?.invoke()
        }
    }

    companion object {
        const val SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb"
        const val WRITE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb"
    }
}
