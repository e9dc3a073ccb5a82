/*
 * Defines log-filter entries, each with a string code and a message, and maps numeric error codes
 * onto them. fromErrorCode maps 3000–3003 and 4000–4002 to data-load entries. Every other number
 * becomes DataLoadFailedEtc.
 */
package com.evvavel.vlive.api

/**
 * 로그 필터에 사용될 로그 정의
 */
enum class ApiErrorLog(val code: String, val message: String) {
    /**
     * These code strings are not the inputs fromErrorCode matches; passing 1 yields
     * DataLoadFailedEtc, not ScanFailed.
     */
    ScanFailed("1", "SCAN 실패"),
    Disconnected("2", "연결 끊김"),
    LocationDisabled("3", "위치 꺼짐"),
    BluetoothDisabled("4", "BT 꺼짐"),
    DataLoadFailedDb("5", "DB 에러"),
    DataLoadFailedSql("6", "SQL 에러"),
    DataLoadFailedIO("7", "파일 I/O 에러"),
    DataLoadFailedCache("8", "캐시 접금 에러"),
    DataLoadFailedNoConcert("9", "등록된 콘서트 정보 없음"),
    DataLoadFailedNoScene("10", "등록된 SCENE 정보 없음"),
    DataLoadFailedNoFile("11", "등록된 FSM 파일 없음"),
    DataLoadFailedEtc("12", "기타 오류");

    companion object {
        /**
         * "3001" parses to DataLoadFailedSql, while a non-numeric string makes toInt throw
         * NumberFormatException.
         */
        fun fromErrorCode(error: String) = fromErrorCode(error.toInt())
        fun fromErrorCode(error: Int) : ApiErrorLog {
            return when (error) {
                3000 -> DataLoadFailedDb
                3001 -> DataLoadFailedSql
                3002 -> DataLoadFailedIO
                3003 -> DataLoadFailedCache
                4000 -> DataLoadFailedNoConcert
                4001 -> DataLoadFailedNoScene
                4002 -> DataLoadFailedNoFile
                else -> DataLoadFailedEtc
            }
        }
    }
}
