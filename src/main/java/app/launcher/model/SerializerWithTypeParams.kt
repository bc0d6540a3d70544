@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.launcher.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY

/**
 * A serializer that exposes the serializers of its children and of its type parameters.
 */
interface SerializerWithTypeParams<T> : KSerializer<T> {
    /**
     * Has no default, unlike typeParametersSerializers, so every implementation must provide it.
     */
    fun childSerializers(): Array<KSerializer<*>>

    /**
     * By default there are no type parameter serializers.
     */
    fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}
