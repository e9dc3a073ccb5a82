package com.evvavel.vlive

/**
 * 디바이스 연결 과정, 데이터 로드 과정, 재생 과정에서 문제가 생겼을 경우 반환되는 에러들.
 *
 * @property ERROR_NONE
 * 에러 없음.
 * @property ERROR_BLUETOOTH_DISABLED
 * 장치에서 Bluetooth가 비활성화되어 있는 상태.
 * @property ERROR_LOCATION_DISABLED
 * 위치 접근 권한이 비활성화되어 있는 상태.
 * @property ERROR_DEVICE_NOT_FOUND
 * 장치로부터 SCAN 결과가 없는 상태.
 * @property ERROR_DEVICE_DISCONNECTED
 * 이미 연결되어 있는 장치가 연결 해제된 상태.
 * @property ERROR_SYNC_DATA_LOAD_FAILED
 * 장치에서 동기화를 위한 데이터를 로딩하는 과정에서 실패한 상태.
 * @property ERROR_LIVE_DATA_LOAD_FAILED
 * 장치에서 재생을 위한 Effect 정보를 읽어온 뒤, 실제 Effect 데이터를 로딩하는 과정에서 실패한 상태.
 * @property ERROR_INTERNAL
 * Unexpected 에러 상태.
 */
enum class EvvaVelDeviceError {
    /**
     * Each value reaches EvvaVelListener.onError together with an integer code.
     */
    ERROR_NONE,
    ERROR_BLUETOOTH_DISABLED,
    ERROR_LOCATION_DISABLED,
    ERROR_DEVICE_NOT_FOUND,
    ERROR_DEVICE_DISCONNECTED,
    ERROR_SYNC_DATA_LOAD_FAILED,
    ERROR_LIVE_DATA_LOAD_FAILED,
    ERROR_INTERNAL,
}
