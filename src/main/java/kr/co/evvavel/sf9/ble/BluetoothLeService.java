/*
 * A scan without filters ends in one of two ways: the first result that matches name and signal
 * strength, or a ten-second timeout on the main handler. A match is connected directly, but the
 * service counts as connected only once discovery finds the write characteristic. That
 * characteristic is shared through GlobalApp, and write() reads it from there. mScanner and
 * mBluetoothGatt double as state for isSearching and for the guards. Every outcome, from a
 * connection to each write's result, leaves as a local broadcast posted to the main thread, so
 * callers start an action and then wait for the matching action string.
 */
package kr.co.evvavel.sf9.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import kr.co.evvavel.sf9.global.GlobalApp;

/**
 * Bound service that finds the user's own light stick, connects to it and writes to it. The scan
 * takes only a stick named GlobalApp's deviceNameStick whose RSSI is at or above rssiRange, i.e.
 * one held close. The screens follow it through local broadcasts.
 */
public class BluetoothLeService extends Service {
    public static final String TAG = "BluetoothLeService";

    /**
     * Screens match these action strings in their receivers; makeIntentFilter adds all five.
     */
    public static final String ACTION_GATT_CONNECTED = "kr.co.evvavel.sf9.ble.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "kr.co.evvavel.sf9.ble.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DEVICE_NOT_FOUND = "kr.co.evvavel.sf9.ble.ACTION_DEVICE_NOT_FOUND";
    public static final String ACTION_DATA_WRITTEN = "kr.co.evvavel.sf9.ble.ACTION_DATA_WRITTEN";
    public static final String ACTION_WRITE_FAILED = "kr.co.evvavel.sf9.ble.ACTION_WRITE_FAILED";

    public static final UUID UUID_STICK_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_STICK_WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * Scan timeout in milliseconds, that is, ten seconds.
     */
    public static final long SCAN_PERIOD = 10000;

    public GlobalApp globalApp = GlobalApp.getInstance();
    public BluetoothGatt mBluetoothGatt;
    /**
     * Set true only after discovery finds the write characteristic, and cleared on every
     * disconnect.
     */
    public boolean connected = false;

    private final IBinder mBinder = new LocalBinder();
    /**
     * This main-looper handler runs the scan timeout and delivers the posted broadcasts, so both
     * run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while a scan runs: scanAndConnect sets it and stopScan clears it.
     */
    private BluetoothLeScanner mScanner;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothOn() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isConnected() {
        // Both the flag and the shared characteristic are needed, since write() uses that
        // characteristic.
        return connected && globalApp.getCharacteristic() != null;
    }

    /** True while a scan or a connection attempt is under way. */
    public boolean isSearching() {
        // mBluetoothGatt stays non-null from connectGatt until a disconnect clears it, while
        // connected turns true only after discovery. That window is the connection attempt.
        return mScanner != null || (mBluetoothGatt != null && !connected);
    }

    /** The screens' filter for this service's broadcasts. */
    public static IntentFilter makeIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GATT_CONNECTED);
        filter.addAction(ACTION_GATT_DISCONNECTED);
        filter.addAction(ACTION_DEVICE_NOT_FOUND);
        filter.addAction(ACTION_DATA_WRITTEN);
        filter.addAction(ACTION_WRITE_FAILED);
        return filter;
    }

    /** Sends on the main thread, where the screens' receivers run. */
    private void broadcast(final String action) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(BluetoothLeService.this).sendBroadcast(new Intent(action));
            }
        });
    }

    /**
     * Scans for the stick for SCAN_PERIOD ms; ACTION_DEVICE_NOT_FOUND when none close enough shows up.
     * Returns false when Bluetooth is off.
     */
    public boolean scanAndConnect() {
        if (!isBluetoothOn()) {
            return false;
        }
        // This cancels any earlier scan and its pending timeout, so only one timeout can fire.
        stopScan();
        mScanner = getAdapter().getBluetoothLeScanner();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // Posted before the scan starts. A match calls stopScan, which removes it, so
        // ACTION_DEVICE_NOT_FOUND comes only when ten seconds pass without a match.
        mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
        // With no filter list every advertiser is reported, and the callback does the filtering.
        mScanner.startScan(null, settings, mScanCallback);
        return true;
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            broadcast(ACTION_DEVICE_NOT_FOUND);
        }
    };

    private void stopScan() {
        mHandler.removeCallbacks(mScanTimeout);
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            Log.d(TAG, "scan: " + device.getName() + " rssi " + result.getRssi());
            // mScanner is null once stopScan has run, so results still arriving afterwards cannot
            // connect a second time. A device with a null name fails the equals check. With a
            // range of -60, a result at -55 is taken and one at -75 is skipped.
            if (mScanner != null && globalApp.deviceNameStick.equals(device.getName())
                    && result.getRssi() >= globalApp.getRssiRange()) {
                stopScan();
                connect(device);
            }
        }
    };

    public void connect(BluetoothDevice device) {
        globalApp.setmBluetoothDevice(device);
        globalApp.setDeviceAddress(device.getAddress());
        globalApp.setDevicename(device.getName());
        // autoConnect false makes this a direct attempt; until discovery ends, isSearching reports
        // true.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
    }

    public void disconnect() {
        stopScan();
        BluetoothGatt gatt = mBluetoothGatt;
        // The field is cleared before closing, so the callback's gatt == mBluetoothGatt check no
        // longer matches this gatt.
        mBluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        connected = false;
        globalApp.setCharacteristic(null);
    }

    /**
     * Writes bytes to the stick; ACTION_DATA_WRITTEN or ACTION_WRITE_FAILED follows. False when no
     * stick is connected or the write could not start.
     */
    @SuppressWarnings("deprecation")
    public boolean write(byte[] data) {
        BluetoothGattCharacteristic characteristic = globalApp.getCharacteristic();
        // Both a gatt and the characteristic from discovery are required.
        if (mBluetoothGatt == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(data);
        // True only means the write started; its outcome arrives in onCharacteristicWrite.
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /** The colour packet: 0x01 r g b. */
    public boolean writeColor(int r, int g, int b) {
        // The casts keep the low eight bits: 255 goes out as 0xFF and 256 as 0x00.
        return write(new byte[]{0x01, (byte) r, (byte) g, (byte) b});
    }

    /** The seat packet: 0x02, then the seat values as UTF-8 text joined by ",". */
    public boolean writeSeat(String[] seatdataArray) {
        // For {"7", "120"} the text is "7,120", five bytes, so the packet is six bytes with 0x02
        // first. An empty array gives the single byte 0x02.
        byte[] text = TextUtils.join(",", seatdataArray).getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[text.length + 1];
        data[0] = 0x02;
        System.arraycopy(text, 0, data, 1, text.length);
        return write(data);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The stick is not usable yet; connected waits for onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                globalApp.setCharacteristic(null);
                gatt.close();
                // Only the current gatt clears the field, so a late callback from an older
                // connection leaves a newer one alone.
                if (gatt == mBluetoothGatt) {
                    mBluetoothGatt = null;
                }
                broadcast(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID_STICK_SERVICE);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID_STICK_WRITE);
            // A failed discovery or a stick without the write characteristic is dropped.
            // disconnect() itself sends no broadcast, so it is sent here.
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
                disconnect();
                broadcast(ACTION_GATT_DISCONNECTED);
                return;
            }
            connected = true;
            // Stored globally, where isConnected and write() read it.
            globalApp.setCharacteristic(characteristic);
            broadcast(ACTION_GATT_CONNECTED);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each write callback produces one of the two actions, depending on the status.
            broadcast(status == BluetoothGatt.GATT_SUCCESS ? ACTION_DATA_WRITTEN : ACTION_WRITE_FAILED);
        }
    };

    @Override
    public void onDestroy() {
        // Drops any running scan and open connection together with the service.
        disconnect();
        super.onDestroy();
    }
}
