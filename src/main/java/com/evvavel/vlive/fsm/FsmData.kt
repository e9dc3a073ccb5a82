/*
 * Timed color entries: only from and color are serialized, and to must be set afterwards. Lookup
 * returns the index of the entry covering a time, starting at a hint index.
 */
package com.evvavel.vlive.fsm

import com.evvavel.vlive.serializer.FsmColorSerializer
import com.evvavel.vlive.serializer.FsmTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class FsmData(
        @SerialName(value = "s")
        @Serializable(with = FsmTimeSerializer::class)
        val from: Long,
        @SerialName(value = "c")
        @Serializable(with = FsmColorSerializer::class)
        val color: FsmColor,
        @Transient
        var to: Long = 0
)

/**
 * Half-open range: from is inclusive and to is exclusive, so the default to of 0 matches no
 * non-negative time.
 */
fun Long.isIn(fsmData: FsmData): Boolean = fsmData.from <= this && fsmData.to > this

/**
 * Seconds become milliseconds, e.g. 1.5f becomes 1500.
 */
fun List<FsmData>.find(time: Float, curIndex: Int): Int = find((time * 1000).toLong(), curIndex)

// Searches from curIndex to the end first, then wraps around to the start.
fun List<FsmData>.find(time: Long, curIndex: Int): Int {
    if (isEmpty()) {
        return -1
    }
    // Out-of-range hints are clamped, e.g. -3 becomes 0.
    val curIndex = curIndex.coerceAtLeast(0).coerceAtMost(lastIndex)
    for (i in curIndex until size) {
        if (time.isIn(this[i])) {
            return i
        }
    }

    for (i in 0 until curIndex) {
        if (time.isIn(this[i])) {
            return i
        }
    }

    return -1
}
