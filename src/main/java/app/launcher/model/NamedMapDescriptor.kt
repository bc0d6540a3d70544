package app.launcher.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.mapSerialDescriptor

/** A map descriptor (String keys etc.) carrying its own serial name. */
@OptIn(ExperimentalSerializationApi::class)
internal class NamedMapDescriptor(
    override val serialName: String,
    keyDescriptor: SerialDescriptor,
    valueDescriptor: SerialDescriptor
) : SerialDescriptor by mapSerialDescriptor(keyDescriptor, valueDescriptor) {
    override fun toString(): String = "$serialName(${getElementDescriptor(0)}, ${getElementDescriptor(1)})"
}
