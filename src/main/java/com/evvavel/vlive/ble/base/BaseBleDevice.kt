/*
 * Manages one BLE peripheral: it checks that Bluetooth and location are on, scans for a device by
 * advertised name, connects over GATT, validates its services and watches the link until it drops.
 * Each step is reported to callBack as a BleDeviceEvent. scanDevice and connect both go through
 * runBluetooth, which cancels the previous job before launching a new one on the main-thread scope
 * and keeps it in bluetoothJob. cancel() and the broadcast receiver stop that job when Bluetooth
 * or location turns off. gattConnection is shared state: connect sets it, and clearing
 * isDeviceConnected nulls it. context and callBack must be assigned before any of this is used.
 */
package com.evvavel.vlive.ble.base

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import com.beepiz.bluetooth.gattcoroutines.GattConnection
import com.beepiz.bluetooth.scancoroutines.experimental.scanChannel
import com.evvavel.vlive.Log
import com.evvavel.vlive.ble.base.BleDeviceEvent.BLUETOOTH_OFF
import com.evvavel.vlive.ble.base.BleDeviceEvent.BLUETOOTH_ON
import com.evvavel.vlive.ble.base.BleDeviceEvent.CONNECTED
import com.evvavel.vlive.ble.base.BleDeviceEvent.CONNECTING
import com.evvavel.vlive.ble.base.BleDeviceEvent.CONNECT_TIMEOUT
import com.evvavel.vlive.ble.base.BleDeviceEvent.CONTEXT_NULL
import com.evvavel.vlive.ble.base.BleDeviceEvent.DISCONNECTED
import com.evvavel.vlive.ble.base.BleDeviceEvent.LOCATION_OFF
import com.evvavel.vlive.ble.base.BleDeviceEvent.LOCATION_ON
import com.evvavel.vlive.ble.base.BleDeviceEvent.SCAN_STARTED
import com.evvavel.vlive.ble.base.BleDeviceEvent.SCAN_STOPPED
import com.evvavel.vlive.ble.base.BleDeviceEvent.SCAN_TIMEOUT
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import splitties.systemservices.bluetoothManager

/**
 * Subclasses decide what to do with a found device, react to connect and disconnect, and accept or
 * reject the discovered services.
 */
abstract class BaseBleDevice {

    abstract suspend fun onDeviceFound(device: BluetoothDevice)
    abstract suspend fun onConnected()
    abstract suspend fun onDisconnected()
    abstract suspend fun checkServices(services: List<BluetoothGattService>): Boolean

    /**
     * Every assignment emits SCAN_STARTED or SCAN_STOPPED, even if the value is unchanged, because
     * there is no equality check.
     */
    var isDeviceScanning: Boolean = false
        internal set(value) {
            field = value
            callBack.onDeviceEvent(if (value) SCAN_STARTED else SCAN_STOPPED)
        }
    /**
     * Emits only on a real change. Going false also nulls gattConnection, so getDeviceName and
     * getDeviceAddress then return "".
     */
    var isDeviceConnected: Boolean = false
        set(value) {
            if (field == value)
                return
            field = value
            callBack.onDeviceEvent(if (value) CONNECTED else DISCONNECTED)
            if (!value)
                gattConnection = null
        }
    /**
     * Only the switch to true emits an event. The outcome is reported separately, as CONNECTED or
     * CONNECT_TIMEOUT.
     */
    var isDeviceConnecting: Boolean = false
        set(value) {
            if (field == value)
                return
            field = value
            if (value)
                callBack.onDeviceEvent(CONNECTING)
        }

    /**
     * Setters, isLocationOn and the receiver all emit through this, so reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var callBack: BaseBleDeviceCallBack
    var context: Context?=null
    var bluetoothJob: Job? = null
    val scope = CoroutineScope(Dispatchers.Main)
    val scopeIO = CoroutineScope(Dispatchers.IO)
    var gattConnection: GattConnection? = null
    /**
     * Makes registerBluetoothStateChange idempotent, so the same receiver is never registered or
     * unregistered twice.
     */
    var receiverRegistered = false

    /**
     * Location counts as on if either the GPS or the network provider is enabled. An exception
     * from a provider query counts as off. As a side effect it emits LOCATION_ON, LOCATION_OFF or
     * CONTEXT_NULL, so every runBluetooth call also produces a location event.
     */
    private fun isLocationOn(): Boolean {
        var gpsOn = false
        var networkOn = false
        var locationOn = false
        context.let { mContext ->
            if (mContext != null) {
                val manager =
                    mContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                if (manager != null) {
                    try {
                        gpsOn = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    } catch (e: Exception) {
                    }
                    try {
                        networkOn = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    } catch (e: Exception) {
                    }
                }
                // If the LocationManager cast fails, both flags stay false, so the result is false
                // with LOCATION_OFF.
                locationOn = gpsOn || networkOn
                callBack.onDeviceEvent(if (locationOn) LOCATION_ON else LOCATION_OFF)
            }else{
                locationOn = false
                callBack.onDeviceEvent(CONTEXT_NULL)
            }
        }
        return locationOn
    }

    /**
     * Only STATE_OFF and STATE_ON are acted on, so transitional adapter states are ignored. A
     * location provider change re-checks location and stops the current job if it is now off.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        BluetoothAdapter.STATE_OFF -> {
                            // The running job is cancelled before listeners hear BLUETOOTH_OFF.
                            cancel()
                            callBack.onDeviceEvent(BLUETOOTH_OFF)
                        }
                        BluetoothAdapter.STATE_ON -> {
                            callBack.onDeviceEvent(BLUETOOTH_ON)
                        }
                    }
                }
                LocationManager.PROVIDERS_CHANGED_ACTION -> {
                    val locationOn = isLocationOn()
                    Log.i("location is $locationOn")
                    if (!locationOn) {
                        cancel()
                    }
                }
            }
        }
    }

    /**
     * Returns "" both when there is no connection and when the device reports a null name.
     */
    fun getDeviceName():String{
        return gattConnection?.bluetoothDevice?.name ?: ""
    }
    fun getDeviceAddress():String{
        return gattConnection?.bluetoothDevice?.address ?: ""
    }
    /**
     * With Bluetooth on, the previous job is cancelled even if the location check then fails; in
     * that case no new job starts and bluetoothJob still points at the cancelled one. Cancellation
     * ends the block silently, while other exceptions are only logged.
     */
    fun runBluetooth(block: suspend () -> Unit) {
        if (isBluetoothOn) {
            bluetoothJob?.cancel()
            if (isLocationOn()) {
                bluetoothJob = scope.launch {
                    try {
                        block()
                    } catch (e: CancellationException) {
                    } catch (e: Exception) {
                        Log.e("BT job: ${e.message}")
                    }
                    // A job that started another one (a scan that found its device) leaves it
                    // in place, so cancel() still reaches it.
                    if (bluetoothJob == coroutineContext[Job]) {
                        bluetoothJob = null
                    }
                }
            }
        } else {
            Log.w("BT off")
            callBack.onDeviceEvent(BLUETOOTH_OFF)
        }
    }


    /**
     * Does nothing if already in the requested state. If registering or unregistering throws a
     * RuntimeException, receiverRegistered stays unchanged. A null context emits CONTEXT_NULL
     * instead.
     */
    fun registerBluetoothStateChange(register: Boolean) {
        if (receiverRegistered == register)
            return
        context?.let {mContext->
            try {
                if (register) {
                    val filter = IntentFilter()
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                    filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
                    mContext.registerReceiver(receiver, filter)
                } else {
                    mContext.unregisterReceiver(receiver)
                }
                receiverRegistered = register
            } catch (e: RuntimeException) {
            }
        }?: let {
            callBack.onDeviceEvent(CONTEXT_NULL)
        }
    }

    fun cancel() {
        bluetoothJob?.cancel()
        bluetoothJob = null
    }


    /**
     * Only results with a non-empty name are considered, and matching is exact and case-sensitive.
     * For example, with ["Band"], a device advertising "band" is skipped.
     */
    fun scanDevice(deviceNamesToScan: List<String>,scanTimeoutInMills: Long = 30_000) {
        runBluetooth {
            val bluetoothLeScanner = bluetoothManager.adapter?.bluetoothLeScanner
            if (bluetoothLeScanner == null) {
                Log.w("BT not available")
                callBack.onDeviceEvent(BLUETOOTH_OFF)
                return@runBluetooth
            }
            // A null result means the timeout elapsed, which emits SCAN_TIMEOUT. A normal finish
            // yields Unit and skips that branch.
            withTimeoutOrNull(scanTimeoutInMills) {
                Log.i("SCAN started")
                isDeviceScanning = true
                @SuppressLint("MissingPermission")
                try {
                    val scanSettings =
                        ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build()
                    val channel = bluetoothLeScanner.scanChannel(null, scanSettings)
                    for (res in channel) {
                        res.device.name?.let {
                            if(it.isNotEmpty()) {
                                Log.d(res.device.name)
                                if(deviceNamesToScan.contains(res.device.name)){
                                    Log.i("${res.device.name} device found")
                                    // The scan loop is suspended until this returns. If it calls
                                    // connect or scanDevice, runBluetooth cancels this scan job,
                                    // and the cancellation lands in the catch below.
                                    onDeviceFound(res.device)
                                    // the next read from the cancelled channel ends the scan
                                    channel.cancel()
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Channel cancellation, job cancellation and timeout all arrive here, and this
                    // catch is the only place isDeviceScanning goes back to false.
                    Log.i("SCAN stopped")
                    isDeviceScanning = false
                }
            } ?: run {
                callBack.onDeviceEvent(SCAN_TIMEOUT)
            }
        }
    }

    /**
     * Returns the watcher Job, or null without a connection. The loop ends when the state channel
     * closes or fails. After disconnect() has already cleared the flag, the setter suppresses a
     * second DISCONNECTED, but onDisconnected still runs.
     */
    internal fun monitorConnection() = gattConnection?.let {
        scope.launch {
            try {
                it.stateChangeChannel.consume {
                    for (x in this)
                        Log.i("connection state changed: $x")
                }
            } catch (e: Throwable) {
                Log.i("connection closed")
            }
            // Qualified so it assigns the device's property rather than resolving against the
            // coroutine or channel receivers in scope.
            this@BaseBleDevice.isDeviceConnected = false
            onDisconnected()
        }
    }

    @SuppressLint("MissingPermission")
    fun connect(device: BluetoothDevice, connectionTimeoutInMillis: Long = 5_000) {
        runBluetooth {
            if (isDeviceConnected) {
                Log.w("already connected")
                return@runBluetooth
            }
            Log.i("connecting ${device.name}")
            val gatt = GattConnection(device)
            try {
                // Set before connecting, so checkServices can reach this connection. A timeout,
                // a failure or cancel() closes it below.
                gattConnection = gatt
                isDeviceConnecting = true
                withTimeoutOrNull(connectionTimeoutInMillis) {
                    gatt.connect()
                    isDeviceConnecting = false
                    isDeviceConnected = true
                    Log.i("connected! ${device.address}")
                    gatt.discoverServices().let { services ->
                        if (checkServices(services).not()) {
                            Log.w("device service not found")
                            // gattConnection is set here, so disconnect() yields Unit rather than
                            // null, and the timeout branch below does not run.
                            return@withTimeoutOrNull disconnect()
                        }
                        Log.i("device service found")
                        onConnected()
                        monitorConnection()
                    }
                } ?: let {
                    // The connection is closed and both flags are reset before CONNECT_TIMEOUT is
                    // emitted. Resetting isDeviceConnected also nulls gattConnection if it had
                    // become true.
                    gatt.close()
                    isDeviceConnecting = false
                    isDeviceConnected = false
                    callBack.onDeviceEvent(CONNECT_TIMEOUT)
                }
            } catch (e: Exception) {
                // Any failure, including cancellation by cancel() or the receiver, closes the
                // connection and is reported as CONNECT_TIMEOUT. Only the log message
                // distinguishes the cause.
                gatt.close()
                isDeviceConnecting = false
                isDeviceConnected = false
                callBack.onDeviceEvent(CONNECT_TIMEOUT)
                when (e) {
                    is TimeoutCancellationException -> {
                        Log.e("connection timed out after $connectionTimeoutInMillis milliseconds!")
                    }
                    is CancellationException -> {
                        Log.e("cancellationException")
                    }
                    else -> {
                        Log.e("exception ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no connection, and Unit otherwise. When connected, it clears the
     * flag first (emitting DISCONNECTED and nulling gattConnection), then closes the captured
     * connection, then passes it to block.
     */
    fun disconnect(block:((GattConnection) -> Unit)? = null) : Unit? = gattConnection?.let { conn ->
        if (this.isDeviceConnected) {
            Log.i("disconnecting ${conn.bluetoothDevice.name}")
            scope.launch {
                isDeviceConnected = false
                conn.close(true)
                block?.invoke(conn)
            }
        }
    }


    /**
     * False when there is no Bluetooth adapter.
     */
    val isBluetoothOn: Boolean
        get() = bluetoothManager.adapter?.isEnabled ?: false
}
