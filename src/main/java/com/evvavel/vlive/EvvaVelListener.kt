package com.evvavel.vlive

/**
 * EvvaVel SDK 내부 로직에 의해서 상태 변화가 일어났거나 에러가 발생했을 경우
 * 이 리스너를 통해 전달합니다.
 */
interface EvvaVelListener {
    /**
     * error gives the category; code carries a numeric detail for it.
     */
    fun onError(error: EvvaVelDeviceError, code: Int)
    fun onStateChanged(state: EvvaVelDeviceState)
}
