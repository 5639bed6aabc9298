// Stand-in for the ktor HTTP client library: the type of a body to convert
package io.ktor.util.reflect

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

class TypeInfo(val type: KClass<*>, val kotlinType: KType? = null) {
    override fun toString(): String = "TypeInfo(${kotlinType ?: type})"
}

inline fun <reified T> typeInfo(): TypeInfo = TypeInfo(T::class, typeOf<T>())
