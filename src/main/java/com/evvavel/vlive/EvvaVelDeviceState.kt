package com.evvavel.vlive

/**
 * EvvaVel 장치의 상태.
 *
 * @property STATE_IDLE
 * 아무런 동작을 하지 않고 대기중.
 * @property STATE_BLUETOOTH_CHECK
 * 기기에서 Bluetooth가 정상 동작 가능한지 체크중.
 * @property STATE_BLUETOOTH_DISCOVERY
 * Bluetooth를 통해 장치 검색중.
 * @property STATE_DEVICE_CONNECTING
 * 검색이 끝난 장치에 연결중.
 * @property STATE_DEVICE_CONNECTED
 * 장치에 정상적으로 연결 완료.
 * @property STATE_SYNC_DATA_LOADING
 * 동기화 데이터 로딩중.
 * @property STATE_SYNC_DATA_LOADED
 * 동기화 데이터 로딩 완료.
 * @property STATE_LIVE_DATA_LOADING
 * 라이브 데이터 로딩중.
 * @property STATE_LIVE_DATA_LOADED
 * 라이브 데이터 로딩 완료.
 */
enum class EvvaVelDeviceState {
    /**
     * Declared in the order of the connect-and-load flow, from idle to live data loaded.
     */
    STATE_IDLE,
    STATE_BLUETOOTH_CHECK,
    STATE_BLUETOOTH_DISCOVERY,
    STATE_DEVICE_CONNECTING,
    STATE_DEVICE_CONNECTED,
    STATE_SYNC_DATA_LOADING,
    STATE_SYNC_DATA_LOADED,
    STATE_LIVE_DATA_LOADING,
    STATE_LIVE_DATA_LOADED,
}
