/*
 * Stand-in for BleGattCoroutines' GattConnection, which no package registry serves. Only the
 * members this project calls, over the platform's BluetoothDevice.connectGatt: each suspend call
 * starts one GATT operation and waits for its BluetoothGattCallback answer.
 */
package com.beepiz.bluetooth.gattcoroutines

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import splitties.init.appCtx

/** Marks the API as experimental, as the original library does. */
annotation class ExperimentalBleGattCoroutinesCoroutinesApi

/**
 * Serializes GATT operations: each suspend call takes the mutex, parks a CompletableDeferred in
 * pending, starts the platform call and waits for the callback that completes it. Any status other
 * than GATT_SUCCESS fails the waiting call, and so do a disconnect and close(). Every state change
 * goes into an unbounded channel, which a disconnect or close(true) closes. connect must come
 * first, since every other call needs the BluetoothGatt that connect creates.
 */
class GattConnection(val bluetoothDevice: BluetoothDevice) {

    class StateChange(val status: Int, val newState: Int) {
        override fun toString() = "StateChange(status=$status, newState=$newState)"
    }

    class OperationFailedException(message: String) : Exception(message)

    private val stateChanges = Channel<StateChange>(Channel.UNLIMITED)

    /** Every connection state change; closed once the connection is lost or closed. */
    val stateChangeChannel: ReceiveChannel<StateChange> get() = stateChanges

    private var gatt: BluetoothGatt? = null
    private val operation = Mutex()
    @Volatile private var pending: CompletableDeferred<Any>? = null

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            stateChanges.trySend(StateChange(status, newState))
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                pending?.complete(Unit)
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                pending?.completeExceptionally(OperationFailedException("disconnected, status $status"))
                stateChanges.close()
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = answer(status, g.services)

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = answer(status, c)

        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = answer(status, c)

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = answer(status, d)
    }

    private fun answer(status: Int, value: Any) {
        if (status == BluetoothGatt.GATT_SUCCESS) pending?.complete(value)
        else pending?.completeExceptionally(OperationFailedException("GATT status $status"))
    }

    /** Starts one operation (false means it could not start) and waits for its answer. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> run(name: String, start: () -> Boolean): T = operation.withLock {
        val answer = CompletableDeferred<Any>()
        pending = answer
        try {
            if (!start()) throw OperationFailedException("$name could not start")
            answer.await() as T
        } finally {
            pending = null
        }
    }

    private fun requireGatt() = gatt ?: throw IllegalStateException("not connected")

    suspend fun connect() = run<Unit>("connect") {
        gatt?.connect() ?: bluetoothDevice.connectGatt(appCtx, false, callback).also { gatt = it }.let { true }
    }

    suspend fun discoverServices(): List<BluetoothGattService> = run("discoverServices") { requireGatt().discoverServices() }

    suspend fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): BluetoothGattCharacteristic =
        run("writeCharacteristic") { requireGatt().writeCharacteristic(characteristic) }

    suspend fun readCharacteristic(characteristic: BluetoothGattCharacteristic): BluetoothGattCharacteristic =
        run("readCharacteristic") { requireGatt().readCharacteristic(characteristic) }

    suspend fun writeDescriptor(descriptor: BluetoothGattDescriptor): BluetoothGattDescriptor =
        run("writeDescriptor") { requireGatt().writeDescriptor(descriptor) }

    fun setCharacteristicNotificationsEnabled(characteristic: BluetoothGattCharacteristic, enable: Boolean) {
        if (!requireGatt().setCharacteristicNotification(characteristic, enable)) {
            throw OperationFailedException("notifications could not be set")
        }
    }

    /** Disconnects and releases the connection; notifyStateChangeChannel also closes the state channel. */
    fun close(notifyStateChangeChannel: Boolean = true) {
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        pending?.completeExceptionally(OperationFailedException("closed"))
        if (notifyStateChangeChannel) stateChanges.close()
    }
}
