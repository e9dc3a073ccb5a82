/*
 * Listener through which BLE code reports each BleDeviceEvent state change to its caller.
 */
package com.evvavel.vlive.ble.base

interface BaseBleDeviceCallBack {
    fun onDeviceEvent(event: BleDeviceEvent)
}
