// Stand-in for the rd protocol library (rd-framework): the protocol, holding its serializers, lifetime and extensions
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.reflect.KClass

interface IProtocol {
    val name: String
    val serializers: ISerializers
    val lifetime: Lifetime
    fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T

    /** The scheduler of the protocol's handlers; here they run on the thread that fires them. */
    val scheduler: com.jetbrains.rd.util.threading.IScheduler get() = com.jetbrains.rd.util.threading.SynchronousScheduler
}

/** The protocol an extension model was created on. */
val com.jetbrains.rd.framework.base.IRdBindable.protocol: IProtocol?
    get() = (this as? com.jetbrains.rd.framework.base.RdBindableBase)?.boundProtocol

val com.jetbrains.rd.framework.base.IRdBindable.protocolOrThrow: IProtocol
    get() = protocol ?: throw IllegalStateException("Not bound to a protocol: $this")

/** A protocol with no wire: models created on it live in this process. */
class Protocol(override val name: String, override val serializers: ISerializers, override val lifetime: Lifetime) : IProtocol {
    private val extensions = HashMap<KClass<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T =
        synchronized(extensions) { extensions.getOrPut(clazz) { create().also { (it as? com.jetbrains.rd.framework.base.RdBindableBase)?.boundProtocol = this } } as T }
}

/** The transport a protocol's messages travel over. */
interface IWire

enum class IdKind { Client, Server }

/** Where a protocol's entity ids come from (the client's or the server's half). */
class Identities(val kind: IdKind)

/** A protocol over [wire]; models created on it live in this process, as the wire carries no messages here. */
fun Protocol(name: String, serializers: ISerializers, identity: Identities, scheduler: com.jetbrains.rd.util.threading.IScheduler, wire: IWire, lifetime: Lifetime): Protocol =
    Protocol(name, serializers, lifetime)
