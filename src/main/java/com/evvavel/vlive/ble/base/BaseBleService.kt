/*
 * Base for BLE service wrappers built on a GattConnection. A subclass decides through checkService
 * whether a device's discovered services suit it. It then picks services, characteristics and
 * descriptors by UUID string with the find helpers, and moves data with write and read, which
 * bound each GATT operation by a timeout. The class is itself a coroutine scope that runs on the
 * main dispatcher.
 */
package com.evvavel.vlive.ble.base

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.beepiz.bluetooth.gattcoroutines.GattConnection
import com.evvavel.vlive.Log
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withTimeoutOrNull

abstract class BaseBleService(val gattConnection: GattConnection) :
    CoroutineScope by MainScope() {

    /**
     * Subclasses inspect the discovered services and return whether the device offers what they
     * need.
     */
    abstract suspend fun checkService(services: List<BluetoothGattService>):Boolean

    suspend fun BluetoothGattCharacteristic.enableNotification(
        gattConnection: GattConnection
    ) {
        // The local notification flag is set first, then the descriptor is written so the peer
        // starts sending; if no such descriptor exists, only the local flag is set.
        gattConnection.setCharacteristicNotificationsEnabled(this, true)
        // Client Characteristic Configuration descriptor
        descriptors.find("00002902-0000-1000-8000-00805f9b34fb")?.also { cccd ->
            cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gattConnection.writeDescriptor(cccd)
        }
    }

    suspend fun write(writeCharacteristic: BluetoothGattCharacteristic?,
                                data: ByteArray, timeout: Long = 5000
    ):Boolean {
        if(writeCharacteristic == null){
            Log.e("writeCharacteristic NULL")
            return false
        }
        return try {
            // A null result means the timeout ran out (5000 ms by default), and the return inside
            // let makes write return false; exceptions from the write are caught and also give
            // false.
            withTimeoutOrNull(timeout) {
                writeCharacteristic.value = data
                gattConnection.writeCharacteristic(writeCharacteristic)
            } ?:let {
                Log.e("tx timeout")
                return false
            }
            true
        } catch (e: Exception) {
            Log.e("tx Exception ${e.message}")
            false
        }
    }

    suspend fun read(readCharacteristic: BluetoothGattCharacteristic?,
                               timeout: Long = 5000,  block: (ByteArray?) -> Unit){
        if (readCharacteristic == null) {
            Log.e("readCharacteristic NULL")
            return
        }
        // Unlike write, exceptions thrown by the read are not caught here and reach the caller;
        // block runs once, with the value on success or with null on timeout.
        withTimeoutOrNull(timeout) {
            gattConnection.readCharacteristic(readCharacteristic)
                .let {
                    block(it.value)
                }
        } ?:let {
            Log.e("rx timeout")
            block(null)
        }
    }

    /**
     * Because this overload takes a String, the inner call resolves to the standard lambda find,
     * which returns the first match or null; a malformed UUID string makes UUID.fromString throw
     * IllegalArgumentException.
     */
    fun List<BluetoothGattCharacteristic>.find(uuid: String): BluetoothGattCharacteristic? {
        return find { gattChar ->
            gattChar.uuid == UUID.fromString(uuid)
        }
    }

    fun List<BluetoothGattService>.find(uuid: String): BluetoothGattService? {
        return find { service ->
            service.uuid == UUID.fromString(uuid)
        }
    }

    fun List<BluetoothGattDescriptor>.find(uuid: String): BluetoothGattDescriptor? {
        return find { gattChar ->
            gattChar.uuid == UUID.fromString(uuid)
        }
    }

}
