/*
 * Converts values of a given Kotlin class to and from JSON strings, with serializers registered
 * through defineSerializers.
 */
package com.jetbrains.serialization

import kotlin.reflect.KClass
import kotlinx.serialization.modules.SerializersModuleBuilder

interface JsonSerializationService {
    fun <T : Any> serialize(type: KClass<T>, value: T): String

    fun <T : Any> deserialize(type: KClass<T>, serializedValue: String): T

    fun defineSerializers(buildAction: SerializersModuleBuilder.() -> Unit)
}
