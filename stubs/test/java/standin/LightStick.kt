/*
 * Stand-in for the light stick (a device), on Robolectric's Bluetooth shadows: it switches the
 * phone's Bluetooth and location on, shows up in LE scans under its name with the RSSI given,
 * accepts the GATT connection, offers the stick's service (fff0) with its write characteristic
 * (fff1) and records every write in order.
 */
package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.location.LocationManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class LightStick(
    val name: String,
    val rssi: Int = -40,
    val address: String = "5A:F9:00:00:00:01",
) {
    /** Every value written to the write characteristic, in order. */
    val writes = CopyOnWriteArrayList<ByteArray>()
    /** While true, each write is answered with a GATT failure. */
    @Volatile var failWrites = false
    var connections = 0
        private set

    val device = adapter().getRemoteDevice(address)

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            connections++
            val shadow = shadowOf(gatt)
            shadow.setGattCallback(Recorder(shadow.gattCallback))
            shadow.addDiscoverableService(service())
            shadow.notifyConnection(address)
        }
        shadowOf(adapter().bluetoothLeScanner).addScanResult(ScanResult(device, null, rssi, 0L))
    }

    /** The stick drops the connection, as when it is switched off or carried away. */
    fun drop() = shadowOf(device).bluetoothGatts.last().let { shadowOf(it).notifyDisconnection(address) }

    /** The colours written (0x01 r g b), as "RRGGBB". */
    fun colors(): List<String> = writes.filter { it.isColor() }.map { text(it) }

    /** A write as text: a colour as "RRGGBB", a seat packet (0x02 then text) as its text. */
    fun text(write: ByteArray): String =
        if (write.isColor()) "%02X%02X%02X".format(write[1], write[2], write[3]) else String(write, 1, write.size - 1)

    private fun ByteArray.isColor() = size == 4 && this[0] == 1.toByte()

    private fun service() = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE))
    }

    private inner class Recorder(val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) =
            app.onConnectionStateChange(g, status, newState)

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            if (failWrites) {
                app.onCharacteristicWrite(g, c, BluetoothGatt.GATT_FAILURE)
            } else {
                writes.add(c.value.copyOf())
                app.onCharacteristicWrite(g, c, status)
            }
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: android.bluetooth.BluetoothGattDescriptor, status: Int) =
            app.onDescriptorWrite(g, d, status)
    }

    companion object {
        val SERVICE: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val WRITE: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")

        private fun context(): Context = RuntimeEnvironment.getApplication()

        fun adapter(): BluetoothAdapter =
            (context().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

        /** The phone's Bluetooth and location switches. */
        fun switchPhone(bluetooth: Boolean, location: Boolean = true) {
            shadowOf(adapter()).setEnabled(bluetooth)
            val lm = context().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, location)
            shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, location)
        }
    }
}
