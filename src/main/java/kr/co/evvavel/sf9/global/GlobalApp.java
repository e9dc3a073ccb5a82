/*
 * Holds app-wide state shared between screens: the Bluetooth LE service, the selected GATT
 * characteristic and device, a signal threshold, server endpoints, notice texts, and the user's
 * current mode and input type. All state lives in public instance fields, and each getter or
 * setter only reads or writes its field with no checks. Callers reach the shared object through
 * getInstance, which creates one static instance lazily on first use. Nothing here is persisted,
 * so every value returns to its default when the process restarts.
 */
package kr.co.evvavel.sf9.global;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import kr.co.evvavel.sf9.ble.BluetoothLeService;

import org.json.JSONArray;

public class GlobalApp extends Application {
    /**
     * The object returned by getInstance; it stays null until getInstance first runs.
     */
    public static GlobalApp instance = null;


    /**
     * The bound BLE service. It is null until setBluetoothLeService is called, and onCreate clears
     * it again.
     */
    public BluetoothLeService mBluetoothLeService = null;
    /**
     * The characteristic used to talk to the device; setCharacteristic logs every assignment, null
     * included.
     */
    public BluetoothGattCharacteristic mCharacteristic = null;
    public BluetoothDevice mBluetoothDevice = null;
    public String deviceAddress;

    /**
     * Starts at -60 and changes only through setRssiRange.
     */
    public int rssiRange = -60;
    public String devicename="";

    /**
     * Kept as a string, starting at "0".
     */
    public String app_version_control = "0";
    public String currentLanguge="";

    /**
     * These three default to 0, which matches none of the mode codes 1 to 3 or the input type
     * codes 1 and 2 below, so 0 means nothing has been chosen yet.
     */
    public int selectedMode;
    public int selectedDeviceVersion;
    public int selectedInputType;
    /**
     * Defaults to 0 and is changed only through its setter.
     */
    public int ble_bound_status;
    public boolean first_color_white;

    @Override public void onCreate() {

        // Cleared before super.onCreate so the service reference always starts empty when the
        // process starts.
        this.mBluetoothLeService = null;
        super.onCreate();
    }
    @Override public void onTerminate() {
        super.onTerminate();
    }

    public void setBluetoothLeService(BluetoothLeService s)
    {
        mBluetoothLeService = s;
    }
    public BluetoothLeService getBluetoothLeService()
    {
        return mBluetoothLeService;
    }
    public void setCharacteristic(BluetoothGattCharacteristic c)
    {
        Log.d("SONG_TEST", "GlobalApp_setCharacteristic:" + c);
        mCharacteristic = c;
    }
    public BluetoothGattCharacteristic getCharacteristic()
    {
        return mCharacteristic;
    }

    public BluetoothDevice getmBluetoothDevice() {
        return mBluetoothDevice;
    }

    public void setmBluetoothDevice(BluetoothDevice mBluetoothDevice) {
        this.mBluetoothDevice = mBluetoothDevice;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }


    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }


    public void setRssiRange(int rssiRange) {
        this.rssiRange = rssiRange;
    }

    public int getRssiRange() {
        return rssiRange;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getApp_version_control() { return app_version_control; }
    public void setApp_version_control(String app_version_control) { this.app_version_control = app_version_control; }

    public String getCurrentLanguge() {
        return currentLanguge;
    }

    public void setCurrentLanguge(String currentLanguge) {
        this.currentLanguge = currentLanguge;
    }

    /**
     * Synchronized so that two threads calling together cannot each build an instance; when
     * instance is null, a new GlobalApp is made with plain new and kept for later calls.
     */
    public static synchronized GlobalApp getInstance() {
        if (instance == null) {
            instance = new GlobalApp();
        }
        return instance;
    }

    /**
     * Default device name, held as an ordinary mutable field.
     */
    public String deviceNameStick = "SF9 LIGHT STICK";
    /**
     * The mode codes 1, 2 and 3 are public instance fields, not static constants, so they are read
     * through an instance and any caller can change them.
     */
    public int CONCERTMODE = 1;
    public int SELFMODE = 2;
    public int TICKETCHECKMODE = 3;

    /**
     * Input type codes 1 and 2, also per-instance mutable fields.
     */
    public int MANUALINPUTTYPE = 1;
    public int BARCODEINPUTTYPE = 2;

    /**
     * Server endpoints used as defaults; each one can be replaced through its setter.
     */
    public String url_appintrover = "https://lightstick.example/app/appinfo/app_intro_ver.json";
    public String url_appconcertlist = "https://lightstick.example/app/appinfo/concertlist/kr/app_concert_list.json";
    /**
     * All three seat-data endpoints end in "?", so callers append a query string directly.
     */
    public String url_seatdata_datareturn = "https://lightstick.example/app/appinfo/concertlist/concert_data_return.php?";
    public String url_seatdata_datareturn_manual = "https://lightstick.example/app/appinfo/concertlist/concert_data_return_manual.php?";
    public String url_seatdata_datareturn_check = "https://lightstick.example/app/appinfo/concertlist/concert_data_return_check.php?";

    /**
     * These start empty and are filled only through their setters.
     */
    public String url_manualform_url="";
    public String manualform="";
    public String intputtype_qr="";

    public String app_notice_concert_text="";
    public String app_notice_self_text="";
    /**
     * Unlike the string fields, which start as "", this stays null until setApp_main_notice is
     * called.
     */
    public JSONArray app_main_notice;

    /**
     * Live-stream fields start as empty strings.
     */
    public String app_livestream_control = "";
    public String app_livestream_concertid = "";


    public String getUrl_appintrover() {
        return url_appintrover;
    }

    public void setUrl_appintrover(String url_appintrover) {
        this.url_appintrover = url_appintrover;
    }

    public String getUrl_appconcertlist() {
        return url_appconcertlist;
    }

    public void setUrl_appconcertlist(String url_appconcertlist) {
        this.url_appconcertlist = url_appconcertlist;
    }

    public String getUrl_seatdata_datareturn() {
        return url_seatdata_datareturn;
    }

    public void setUrl_seatdata_datareturn(String url_seatdata_datareturn) {
        this.url_seatdata_datareturn = url_seatdata_datareturn;
    }

    public String getUrl_seatdata_datareturn_manual() {
        return url_seatdata_datareturn_manual;
    }

    public void setUrl_seatdata_datareturn_manual(String url_seatdata_datareturn_manual) {
        this.url_seatdata_datareturn_manual = url_seatdata_datareturn_manual;
    }

    public String getUrl_seatdata_datareturn_check() {
        return url_seatdata_datareturn_check;
    }

    public void setUrl_seatdata_datareturn_check(String url_seatdata_datareturn_check) {
        this.url_seatdata_datareturn_check = url_seatdata_datareturn_check;
    }

    public String getUrl_manualform_url() {
        return url_manualform_url;
    }

    public void setUrl_manualform_url(String url_manualform_url) {
        this.url_manualform_url = url_manualform_url;
    }

    public String getManualform() {
        return manualform;
    }

    public void setManualform(String manualform) {
        this.manualform = manualform;
    }

    public String getIntputtype_qr() {
        return intputtype_qr;
    }

    public void setIntputtype_qr(String intputtype_qr) {
        this.intputtype_qr = intputtype_qr;
    }

    public String getApp_notice_concert_text() {
        return app_notice_concert_text;
    }

    public void setApp_notice_concert_text(String app_notice_concert_text) {
        this.app_notice_concert_text = app_notice_concert_text;
    }

    public String getApp_notice_self_text() {
        return app_notice_self_text;
    }

    public void setApp_notice_self_text(String app_notice_self_text) {
        this.app_notice_self_text = app_notice_self_text;
    }

    public JSONArray getApp_main_notice() {
        return app_main_notice;
    }

    /**
     * Stores the reference passed in, so later changes to that array are seen here.
     */
    public void setApp_main_notice(JSONArray app_main_notice) {
        this.app_main_notice = app_main_notice;
    }

    public int getSelectedMode() {
        return selectedMode;
    }

    public void setSelectedMode(int selectedMode) {
        this.selectedMode = selectedMode;
    }

    public int getSelectedDeviceVersion() { return selectedDeviceVersion; }

    public void setSelectedDeviceVersion(int selectedDeviceVersion) { this.selectedDeviceVersion = selectedDeviceVersion; }

    public int getSelectedInputType() {
        return selectedInputType;
    }

    public void setSelectedInputType(int selectedInputType) {
        this.selectedInputType = selectedInputType;
    }

    public int getBle_bound_status() {
        return ble_bound_status;
    }

    public void setBle_bound_status(int ble_bound_status) {
        this.ble_bound_status = ble_bound_status;
    }

    public boolean isFirst_color_white() {
        return first_color_white;
    }

    public void setFirst_color_white(boolean first_color_white) {
        this.first_color_white = first_color_white;
    }

    public String getApp_livestream_control() {
        return app_livestream_control;
    }

    public void setApp_livestream_control(String app_livestream_control) {
        this.app_livestream_control = app_livestream_control;
    }

    public String getApp_livestream_concertid() {
        return app_livestream_concertid;
    }

    public void setApp_livestream_concertid(String app_livestream_concertid) {
        this.app_livestream_concertid = app_livestream_concertid;
    }
}
