/*
 * States reported to BaseBleDeviceCallBack: Bluetooth and location state, scanning, connection
 * progress, and a missing context.
 */
package com.evvavel.vlive.ble.base

enum class BleDeviceEvent {
    BLUETOOTH_CHECKING,
    BLUETOOTH_OFF,
    BLUETOOTH_ON,

    LOCATION_ON,
    LOCATION_OFF,

    SCAN_STARTED,
    SCAN_STOPPED,
    SCAN_TIMEOUT,

    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    CONNECT_TIMEOUT,

    CONTEXT_NULL
}
