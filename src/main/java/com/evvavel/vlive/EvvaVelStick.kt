package com.evvavel.vlive

/**
 * Fan.Light 시리즈에는 아래의 디바이스가 있으나 기본적으로 ANY를 선택해서 범용으로 사용할 수 있습니다.
 */
enum class EvvaVelStick(val deviceName: String) {
    ANY("ANY"),

    BTS_LIGHTSTICK3("BTS LIGHTSTICK3"),
    BTS_LIGHTSTICK_SE("BTS LIGHTSTICK_SE"),
    ATTEZ_LS1("ATEEZ_LS1"),
    GFRIEND_V2("GFRIEND_VER2"),
    GOT7_EVVAVEL2("GOT7 EvvaVel2"),
    SUPERM_V1("SuperM_OFL_V1"),
    LDH_PY2020("LDH-PY2020LIGHT"),
    SHINEE_V1("SHINee_OFL_V1"),
    TVXQ_V1("TVXQ!_OFL_V1");

    /**
     * SHINEE_V1, TVXQ_V1 and LDH_PY2020 also match the shared name "MultiM". ANY expands to every
     * stick's name, including "ANY" itself and "MultiM".
     */
    internal fun deviceNames(): List<String> = when (this) {
        SHINEE_V1, TVXQ_V1, LDH_PY2020 -> listOf("MultiM", deviceName)
        ANY -> values().map { it.deviceName } + "MultiM"
        else -> listOf(deviceName)
    }

    companion object {
        /**
         * Returns null when no stick has exactly this device name; the match is case-sensitive.
         */
        fun from(value: String) = values().find { it.deviceName == value }

        val allSticks = values()
    }
}
