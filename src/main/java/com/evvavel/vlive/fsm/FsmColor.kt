/*
 * Holds RGB channels plus an extra s value; all three channels at -1 mean no color is set.
 */
package com.evvavel.vlive.fsm

data class FsmColor(val r: Int = -1, val g: Int = -1, val b: Int = -1, val s: Int = 0) {
    companion object {
        val undefined = FsmColor(-1, -1, -1)
        val red = FsmColor(255, 0, 0)
        val green = FsmColor(0, 255, 0)
        val blue = FsmColor(0, 0, 255)
        val white = FsmColor(255, 255, 255)
        val off = FsmColor(0, 0, 0)
    }

    /**
     * Only all three channels at -1 count as undefined.
     */
    val undefined = r == -1 && g == -1 && b == -1
}
