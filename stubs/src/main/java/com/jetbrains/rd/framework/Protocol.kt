// Stand-in for the rd protocol library (rd-framework): the protocol, holding its serializers, lifetime and extensions
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.reflect.KClass

interface IProtocol {
    val name: String
    val serializers: ISerializers
    val lifetime: Lifetime
    fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T
}

/** A protocol with no wire: models created on it live in this process. */
class Protocol(override val name: String, override val serializers: ISerializers, override val lifetime: Lifetime) : IProtocol {
    private val extensions = HashMap<KClass<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T =
        synchronized(extensions) { extensions.getOrPut(clazz, create) as T }
}
