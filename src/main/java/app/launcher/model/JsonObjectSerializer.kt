/*
 * Serializes a JsonObject as a map of string keys to JSON elements, handing both directions to
 * MapSerializer and wrapping the decoded map back into a JsonObject. The asJsonDecoder and
 * asJsonEncoder results are discarded, because those calls are made only for their check that the
 * format is JSON, which throws otherwise.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.launcher.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElementSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.asJsonDecoder
import kotlinx.serialization.json.asJsonEncoder

object JsonObjectSerializer: KSerializer<JsonObject> {
    /**
     * The descriptor carries JsonObject's serial name, with string keys and element values.
     */
    override val descriptor: SerialDescriptor = NamedMapDescriptor(
        "kotlinx.serialization.json.JsonObject",
        String.serializer().descriptor,
        JsonElementSerializer.descriptor
    )

    override fun deserialize(decoder: Decoder): JsonObject {
        decoder.asJsonDecoder()
        return JsonObject(MapSerializer(String.serializer(), JsonElementSerializer).deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: JsonObject) {
        encoder.asJsonEncoder()
        MapSerializer(String.serializer(), JsonElementSerializer).serialize(encoder, value)
    }
}
