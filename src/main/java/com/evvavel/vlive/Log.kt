/*
 * Sends SDK log output to logcat under one fixed tag. Info, debug and warning need enabled;
 * verbose also needs verbose set. Error calls always print.
 */
package com.evvavel.vlive

/**
 * EvvaVel SDK 내부의 로그를 출력하는 용도로 사용.
 *
 * enabled 와 verbose 가 모두 true 일 때 v() 함수의 결과가 출력됩니다.
 */
object Log {
    const val TAG = "EvvaVel_LOGGER"

    var enabled = false
    var verbose = false

    /**
     * The inline lambda form calls block only when the level passes, so the message is not built
     * while logging is off.
     */
    inline fun v(block: () -> String) {
        if (enabled && verbose) android.util.Log.v(TAG, block.invoke())
    }

    fun v(msg: String) {
        if (enabled && verbose) android.util.Log.v(TAG, msg)
    }

    inline fun i(block: () -> String) {
        if (enabled) android.util.Log.i(TAG, block.invoke())
    }

    fun i(msg: String) {
        if (enabled) android.util.Log.i(TAG, msg)
    }

    inline fun d(block: () -> String) {
        if (enabled) android.util.Log.d(TAG, block.invoke())
    }

    fun d(msg: String) {
        if (enabled) android.util.Log.d(TAG, msg)
    }

    inline fun w(block: () -> String) {
        if (enabled) android.util.Log.w(TAG, block.invoke())
    }

    fun w(msg: String) {
        if (enabled) android.util.Log.w(TAG, msg)
    }

    inline fun e(block: () -> String) {
        android.util.Log.e(TAG, block.invoke())
    }

    /**
     * A null message is logged as an empty string.
     */
    fun e(msg: String?) {
        android.util.Log.e(TAG, msg ?: "")
    }
}
