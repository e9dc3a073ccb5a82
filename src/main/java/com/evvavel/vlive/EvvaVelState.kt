package com.evvavel.vlive

/**
 * EvvaVel 재생 상태
 *
 * @property BUFFERING 재생 대기 상태
 * @property PLAY      재생 상태
 * @property PAUSE     일시정지 상태
 * @property STOP      정지 상태
 */
enum class EvvaVelState {
    BUFFERING, PLAY, PAUSE, STOP
}
