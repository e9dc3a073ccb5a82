/*
 * Keeps a Bluetooth LE light stick in step with a media player, lighting it with colors from a
 * SyncManager. The host calls start with a model name and sync key, which triggers a scan; a found
 * device is connected, checkServices wraps it in a BleStick, and the CONNECTED event creates a
 * SyncManager for the current key. Player callbacks feed the position into SyncManager.syncTime
 * and drive EvvaVelPlayer's state machine, whose PLAY loop polls fsmColor and writes it to the
 * stick. Device events are passed to the listener, and some are also reported through
 * ApiManager.sendError.
 */
package com.evvavel.vlive

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService
import android.content.Context
import com.beepiz.bluetooth.gattcoroutines.ExperimentalBleGattCoroutinesCoroutinesApi
import com.evvavel.vlive.api.ApiErrorLog
import com.evvavel.vlive.api.ApiManager
import com.evvavel.vlive.api.sendError
import com.evvavel.vlive.ble.base.BaseBleDevice
import com.evvavel.vlive.ble.base.BaseBleDeviceCallBack
import com.evvavel.vlive.ble.base.BleDeviceEvent
import com.evvavel.vlive.ble.services.BleStick
import com.evvavel.vlive.fsm.FsmColor
import com.evvavel.vlive.live.SyncManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EvvaVel: BaseBleDevice(), BaseBleDeviceCallBack {

    /**
     * Rebuilt on each connection in checkServices and set to null on disconnect, so every color
     * write through it is skipped while no stick is attached.
     */
    private var bleStick: BleStick? = null
    private var deviceNameToConnect: String? = null
    private var isActive: Boolean = false
    private var isLive: Boolean = false
    private var listener: EvvaVelListener? = null
    /**
     * Passed unchanged to scanDevice on every scan attempt, including each retry after a timeout.
     */
    var scanTimeout: Long = 30000L
    private var time: Long = 0L
        /**
         * Only a real change is forwarded to the SyncManager, so repeated equal positions cost
         * nothing.
         */
        private set(value) {
            if (field == value) {
                return
            }
            field = value
            syncManager?.syncTime = field
        }
    val player = EvvaVelPlayer()
    private var syncKey: String = ""
        /**
         * A new sync key stops the player. This turns the light off and clears lastColor and time.
         * A connected stick gets a SyncManager for the new key at once.
         */
        private set(value) {
            if (field == value) {
                return
            }
            field = value
            player.state = EvvaVelState.STOP
            if (isDeviceConnected) {
                syncManager = SyncManager(field, getDeviceName(), getDeviceAddress(), isLive, listener)
            }
        }
    private var lastDeviceEvent: BleDeviceEvent? = null
    private var syncManager: SyncManager? = null

    /**
     * Moves between the states only through the state setter, which ignores a repeat of the
     * current state. Because of this, code that must restart playback while the state is already
     * PLAY calls play() directly.
     */
    inner class EvvaVelPlayer {
        var state: EvvaVelState = EvvaVelState.STOP
            set(value) {
                if (field == value) {
                    return
                }
                field = value
                when (field) {
                    EvvaVelState.BUFFERING -> buffering()
                    EvvaVelState.PLAY -> play()
                    EvvaVelState.PAUSE -> pause()
                    EvvaVelState.STOP -> stop()
                    else -> {}
                }
            }

        private val syncDelay = 40L
        private var job: Job? = null
        private var jobStrobe: Job? = null
        private var lastColor: FsmColor = FsmColor.undefined

        /**
         * Polls the SyncManager every syncDelay for as long as the state stays PLAY. Each poll
         * cancels the previous strobe before it applies the new color, so only one strobe job runs
         * at a time.
         */
        private fun syncPlay() {
            job?.cancel()
            job = scopeIO.launch {
                while (state == EvvaVelState.PLAY) {
                    if (isDeviceConnected) {
                        syncManager?.fsmColor?.let { fsmColor ->
                            jobStrobe?.cancel()
                            if (fsmColor.s != 0) {
                                // strobe: the higher the saturation value, the shorter the on/off period
                                jobStrobe = scopeIO.launch {
                                    // Worked values: s=255 gives 0*5+40 = 40 per half-period, and
                                    // s=1 gives 254*5+40 = 1310. When s is 0 the color is held
                                    // steady instead.
                                    val delay = (255 - fsmColor.s) * 5 + 40L
                                    while (isActive) {
                                        setColor(fsmColor)
                                        if (!isActive) {
                                            break
                                        }
                                        delay(delay)
                                        setColor(FsmColor.off)
                                        if (!isActive) {
                                            break
                                        }
                                        delay(delay)
                                    }
                                }
                            } else {
                                setColor(fsmColor)
                            }
                        }
                    }
                    delay(syncDelay)
                }
            }
        }

        /**
         * When the stick is connected, this resumes the SyncManager and re-sends the last applied
         * color, because syncStop forced the light off without clearing lastColor. When the stick
         * is not connected, it starts a scan instead.
         */
        private fun start() {
            if (isDeviceConnected) {
                syncManager?.start(context, scopeIO)
                if (!lastColor.undefined) {
                    setColorUnconditionally(lastColor)
                }
            } else {
                scan()
            }
        }

        fun buffering() {
            start()
        }

        fun play() {
            start()
            syncPlay()
        }

        fun pause() {
            syncStop()
        }

        /**
         * After syncStop pauses the SyncManager, this also stops it and resets the position to 0,
         * so the next play starts from a clean state.
         */
        fun stop() {
            syncStop()
            syncManager?.stop()
            lastColor = FsmColor.undefined
            time = 0L
        }

        /**
         * Forces the light off with setColorUnconditionally and leaves lastColor as it is, so
         * start() can restore that color later.
         */
        fun syncStop() {
            syncManager?.pause()
            job?.cancel()
            job = null
            jobStrobe?.cancel()
            jobStrobe = null
            setColorUnconditionally(FsmColor.off)
        }

        /**
         * The write and the update of lastColor run under NonCancellable, so cancelling the loop
         * or strobe job cannot leave lastColor different from what was sent. Colors equal to
         * lastColor are skipped.
         */
        suspend fun setColor(color: FsmColor) {
            if (color == lastColor) {
                return
            }
            withContext(NonCancellable) {
                bleStick?.setColor(color)
                lastColor = color
            }
        }

        /**
         * Skips the lastColor check and does not update lastColor. It is fire-and-forget on
         * scopeIO.
         */
        private fun setColorUnconditionally(color: FsmColor) = scopeIO.launch {
            bleStick?.setColor(color)
        }
    }

    init {
        // The base class reports found devices, connection changes and events back through this
        // object.
        callBack = this
    }

    companion object {
        /**
         * Both flags are mirrored into Log, so setting them on the companion switches logging for
         * every instance.
         */
        var logEnabled: Boolean = false
            set(value) {
                field = value
                Log.enabled = value
            }

        var verboseLogEnabled: Boolean = false
            set(value) {
                field = value
                Log.verbose = value
            }
    }

    private fun deviceNamesToScan(deviceName: String): List<String> {
        return when (deviceName) {
            "SHINee_OFL_V1", "TVXQ!_OFL_V1", "LDH-PY2020LIGHT" -> listOf("MultiM", deviceName)
            EvvaVelStick.ANY.deviceName -> EvvaVelStick.ANY.deviceNames()
            else -> listOf(deviceName)
        }
    }

    private fun scan() {
        // A scan starts only while the instance is active, no scan or connection is already under
        // way, and a model name has been given by start.
        if (isActive && !isDeviceScanning && !isDeviceConnected && !isDeviceConnecting) {
            deviceNameToConnect?.let {
                scanDevice(deviceNamesToScan(it), scanTimeout)
            }
        }
    }

    fun start(context: Context, isLive: Boolean, model: String, syncKey: String): Boolean {
        deviceNameToConnect = model

        // When the context changes, the Bluetooth state receiver is unregistered from the old
        // context before it is registered on the new one.
        if (context != this.context) {
            registerBluetoothStateChange(false)
        }
        this.context = context
        registerBluetoothStateChange(true)

        isActive = true
        // isLive must be set before syncKey, because the syncKey setter may build a SyncManager
        // that reads isLive.
        this.isLive = isLive
        this.syncKey = syncKey
        if (!isDeviceConnected) {
            scan()
        }
        return true
    }

    fun setPlayerPosition(position: Long) {
        // Integer division drops the remainder, so a position of 12345 becomes 12.
        time = position / 1000
    }

    fun setPlayerStopped() {
        player.state = EvvaVelState.STOP
    }

    fun setPlayerPaused(position: Long) {
        time = position / 1000
        player.state = EvvaVelState.PAUSE
    }

    fun setPlayerPlaying(position: Long) {
        time = position / 1000
        player.state = EvvaVelState.PLAY
    }

    fun setPlayerBuffering() {
        player.state = EvvaVelState.BUFFERING
    }

    fun setPlayerSeekTo(position: Long) {
        time = position / 1000
    }

    /**
     * Clearing isActive blocks any further scans, including the automatic retries in
     * onDeviceEvent.
     */
    fun stop() {
        player.state = EvvaVelState.STOP
        isActive = false
        cancel()
    }

    fun isConnected(): Boolean {
        return isDeviceConnected
    }

    fun setEventHandler(listener: EvvaVelListener) {
        this.listener = listener
        // An existing SyncManager gets the new listener too, because it keeps the listener it was
        // created with.
        this.syncManager?.listener = this.listener
    }

    /**
     * Order matters here: stop playback and scanning first, then disconnect and unregister the
     * receiver while context is still set, and only then drop the references.
     */
    fun destroy() {
        stop()
        disconnect()
        registerBluetoothStateChange(false)
        listener = null
        context = null
    }

    private fun sendError(errorLog: ApiErrorLog) {
        // Reports are sent only while a listener is attached, on a background coroutine. The
        // requested model name is preferred over the connected device's name.
        if (listener != null) {
            scopeIO.launch {
                ApiManager.sendError(context, deviceNameToConnect ?: getDeviceName(), getDeviceAddress(), syncKey, syncManager?.sceneId, errorLog)
            }
        }
    }

    @ExperimentalBleGattCoroutinesCoroutinesApi
    override suspend fun checkServices(services: List<BluetoothGattService>): Boolean {
        val gattConnection = gattConnection ?: return false
        bleStick = BleStick(gattConnection)
        bleStick?.setOnWriteError {
            disconnect()
        }
        return bleStick?.checkService(services) ?: false
    }

    override suspend fun onDeviceFound(device: BluetoothDevice) {
        connect(device)
    }

    override suspend fun onConnected() {}

    override suspend fun onDisconnected() {
        bleStick = null
        player.syncStop()
    }

    override fun onDeviceEvent(event: BleDeviceEvent) {
        // A repeat of the previous event is ignored until a different event arrives.
        if (lastDeviceEvent == event) {
            return
        }
        lastDeviceEvent = event
        when (event) {
            BleDeviceEvent.LOCATION_ON -> {}
            BleDeviceEvent.LOCATION_OFF -> {
                listener?.onError(EvvaVelDeviceError.ERROR_LOCATION_DISABLED, event.ordinal)
                sendError(ApiErrorLog.LocationDisabled)
            }
            BleDeviceEvent.BLUETOOTH_ON -> {
                scan()
            }
            BleDeviceEvent.BLUETOOTH_OFF -> {
                listener?.onError(EvvaVelDeviceError.ERROR_BLUETOOTH_DISABLED, event.ordinal)
                sendError(ApiErrorLog.BluetoothDisabled)
            }
            BleDeviceEvent.BLUETOOTH_CHECKING -> {
                listener?.onStateChanged(EvvaVelDeviceState.STATE_BLUETOOTH_CHECK)
            }
            BleDeviceEvent.SCAN_STARTED -> {
                listener?.onStateChanged(EvvaVelDeviceState.STATE_BLUETOOTH_DISCOVERY)
            }
            BleDeviceEvent.SCAN_STOPPED -> {}
            BleDeviceEvent.SCAN_TIMEOUT -> {
                listener?.onError(EvvaVelDeviceError.ERROR_DEVICE_NOT_FOUND, event.ordinal)
                sendError(ApiErrorLog.ScanFailed)
                // After reporting the timeout, this retries the scan right away; scan() itself
                // decides whether the retry is allowed.
                scan()
            }
            BleDeviceEvent.CONNECTING -> {
                listener?.onStateChanged(EvvaVelDeviceState.STATE_DEVICE_CONNECTING)
            }
            BleDeviceEvent.CONNECTED -> {
                listener?.onStateChanged(EvvaVelDeviceState.STATE_DEVICE_CONNECTED)
                // The old SyncManager is stopped before being replaced. A stick that reconnects
                // during PLAY resumes with play(), because setting the same state again would be
                // ignored.
                syncManager?.stop()
                syncManager = SyncManager(syncKey, getDeviceName(), getDeviceAddress(), isLive, listener)
                if (player.state == EvvaVelState.PLAY) {
                    player.play()
                }
            }
            BleDeviceEvent.DISCONNECTED, BleDeviceEvent.CONNECT_TIMEOUT -> {
                listener?.onError(EvvaVelDeviceError.ERROR_DEVICE_DISCONNECTED, event.ordinal)
                sendError(ApiErrorLog.Disconnected)
                scan()
            }
            else -> {
                // Any other event is reported as an internal error, with the event's ordinal as
                // its code.
                listener?.onError(EvvaVelDeviceError.ERROR_INTERNAL, event.ordinal)
            }
        }
    }
}
