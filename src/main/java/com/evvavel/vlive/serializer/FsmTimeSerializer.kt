package com.evvavel.vlive.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.math.roundToLong

/**
 * An FSM entry's time: seconds as a JSON number (fractions allowed), held as milliseconds.
 */
object FsmTimeSerializer : KSerializer<Long> {
    override val descriptor = PrimitiveSerialDescriptor("FsmTime", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeDouble(value / 1000.0)

    override fun deserialize(decoder: Decoder): Long = (decoder.decodeDouble() * 1000).roundToLong()
}
