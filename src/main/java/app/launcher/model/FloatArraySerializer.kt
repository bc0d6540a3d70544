/*
 * Encodes and decodes `FloatArray` as a primitive array through kotlinx.serialization's internal
 * `PrimitiveArraySerializer` and `FloatArrayBuilder`. The file-level suppression is what lets this
 * code reach those internal classes. Decoding collects floats into the builder, and encoding
 * writes them one by one with their indexes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.launcher.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.FloatArrayBuilder
import kotlinx.serialization.internal.PrimitiveArraySerializer

internal object FloatArraySerializer : KSerializer<FloatArray>, PrimitiveArraySerializer<Float, FloatArray, FloatArrayBuilder>(
    Float.serializer()
) {
    override fun FloatArray.collectionSize(): Int = size

    override fun FloatArray.toBuilder(): FloatArrayBuilder = FloatArrayBuilder(this)

    override fun empty(): FloatArray = FloatArray(0)

    /**
     * Appends each decoded float in the order it arrives. `index` is used only to read the
     * element, and `checkIndex` is ignored.
     */
    override fun readElement(decoder: CompositeDecoder, index: Int, builder: FloatArrayBuilder, checkIndex: Boolean) {
        builder.append(decoder.decodeFloatElement(descriptor, index))
    }

    /**
     * Writes only the first `size` elements, each tagged with its position.
     */
    override fun writeContent(encoder: CompositeEncoder, content: FloatArray, size: Int) {
        repeat(size) { encoder.encodeFloatElement(descriptor, it, content[it]) }
    }
}
