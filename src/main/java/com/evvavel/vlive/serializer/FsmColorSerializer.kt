/*
 * Converts a colour to and from one JSON string. It writes the strobe pair only when it is
 * non-zero, and it rejects text of the wrong length or with non-hex pairs.
 */
package com.evvavel.vlive.serializer

import com.evvavel.vlive.fsm.FsmColor
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * An FSM entry's colour: hex text RRGGBB, with an optional SS for the strobe value s.
 */
object FsmColorSerializer : KSerializer<FsmColor> {
    override val descriptor = PrimitiveSerialDescriptor("FsmColor", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: FsmColor) {
        val rgb = "%02X%02X%02X".format(value.r, value.g, value.b)
        // For example, (255, 0, 128) with s 0 gives FF0080, and with s 16 it gives FF008010.
        encoder.encodeString(if (value.s != 0) rgb + "%02X".format(value.s) else rgb)
    }

    override fun deserialize(decoder: Decoder): FsmColor {
        val text = decoder.decodeString()
        if (text.length != 6 && text.length != 8) {
            throw SerializationException("colour '$text' is not RRGGBB or RRGGBBSS")
        }
        val v = text.chunked(2).map {
            it.toIntOrNull(16) ?: throw SerializationException("colour '$text' is not hex")
        }
        // Without an SS pair, s is 0, so FF0080 and FF008000 decode to the same colour.
        return FsmColor(v[0], v[1], v[2], v.getOrElse(3) { 0 })
    }
}
