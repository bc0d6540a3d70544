/*
 * Serializes a Byte as a primitive BYTE value, writing and reading it straight through the encoder
 * and decoder. The suppression allows use of the library's internal PrimitiveSerialDescriptor,
 * which is imported as PrimitiveDescriptor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.launcher.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PrimitiveSerialDescriptor as PrimitiveDescriptor

object ByteSerializer : KSerializer<Byte> {
    override val descriptor: SerialDescriptor =
        PrimitiveDescriptor("kotlin.Byte", PrimitiveKind.BYTE)

    override fun serialize(encoder: Encoder, value: Byte) {
        encoder.encodeByte(value)
    }

    override fun deserialize(decoder: Decoder): Byte = decoder.decodeByte()
}
