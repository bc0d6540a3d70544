/*
 * Decodes a collection by filling a mutable builder, which may be seeded from an existing
 * collection so that decoded elements land after the old ones, and then builds the result.
 * Subclasses supply the builder operations and the per-element reads, while merge drives the
 * structure from begin to end. deserialize is merge with nothing to extend.
 */
package app.launcher.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

sealed class AbstractCollectionSerializer<Element, Collection, Builder> : KSerializer<Collection> {
    protected abstract fun builderSize(builder: Builder): Int
    protected abstract fun collectionSize(collection: Collection): Int
    protected abstract fun setBuilderSize(builder: Builder, size: Int)
    protected abstract fun Collection.toBuilder(): Builder
    protected abstract fun emptyBuilder(): Builder
    protected abstract fun Builder.build(): Collection

    fun merge(decoder: Decoder, old: Collection?): Collection {
        val builder = old?.toBuilder() ?: emptyBuilder()
        // Decoded indices are shifted by the builder's starting size. With an old collection of 3
        // elements, decoded element index 0 is read into builder position 3.
        val startIndex = builderSize(builder)
        val compositeDecoder = decoder.beginStructure(descriptor)
        // In sequential mode the size is read first, the builder is resized to it, and all
        // elements are read in one pass. Otherwise indices arrive one at a time until DECODE_DONE.
        if (compositeDecoder.decodeSequentially()) {
            readAllElements(compositeDecoder, builder, startIndex, readSize(compositeDecoder, builder))
        } else {
            while (true) {
                val index = compositeDecoder.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) break

                readElement(compositeDecoder, startIndex + index, builder)
            }
        }
        compositeDecoder.endStructure(descriptor)
        return builder.build()
    }

    private fun readSize(decoder: CompositeDecoder, builder: Builder): Int {
        val size = decoder.decodeCollectionSize(descriptor)
        setBuilderSize(builder, size)
        return size
    }

    protected abstract fun Collection.iterator(): Iterator<Element>

    protected abstract fun readElement(
        decoder: CompositeDecoder,
        index: Int,
        builder: Builder,
        checkIndex: Boolean = true
    )

    protected abstract fun readAllElements(
        decoder: CompositeDecoder,
        builder: Builder,
        startIndex: Int,
        size: Int
    )

    override fun deserialize(decoder: Decoder): Collection = merge(decoder, null)
}
