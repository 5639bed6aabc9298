// Stand-in for the rd protocol library (rd-framework): the serializer registry, the serialization context and interning
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.impl.InternId
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import kotlin.reflect.KClass

interface ISerializers {
    fun register(serializer: IMarshaller<*>)
    fun registerSerializersOwnerOnce(serializersOwner: ISerializersOwner)
    fun <T : Any> readPolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>? = null): T
    fun <T : Any> readPolymorphicNullable(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>? = null): T?
    fun <T> writePolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, value: T)
}

/**
 * Polymorphic values go on the wire as the type's id, the size of the value's bytes and the bytes; a null as id 0.
 * An id that no marshaller here knows is handed to the abstract declaration with that size.
 */
class Serializers : ISerializers {
    private val byId = HashMap<RdId, IMarshaller<*>>()
    private val byClass = HashMap<KClass<*>, IMarshaller<*>>()
    private val owners = HashSet<ISerializersOwner>()

    init {
        FrameworkMarshallers.registerIn(this)
    }

    /** A registry that also holds the marshallers of [provider]. */
    constructor()

    constructor(provider: ISerializersOwner) {
        registerSerializersOwnerOnce(provider)
    }

    @Synchronized
    override fun register(serializer: IMarshaller<*>) {
        val existing = byId[serializer.id]
        if (existing != null && existing !== serializer && existing._type != serializer._type)
            error("Two types under one id ${serializer.id}: ${existing._type} and ${serializer._type}")
        byId[serializer.id] = serializer
        if (serializer !is LazyCompanionMarshaller) byClass[serializer._type] = serializer
    }

    override fun registerSerializersOwnerOnce(serializersOwner: ISerializersOwner) {
        val added = synchronized(this) { owners.add(serializersOwner) }
        if (added) serializersOwner.registerSerializersCore(this)
    }

    override fun <T : Any> readPolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>?): T =
        readPolymorphicNullable(ctx, buffer, abstractDeclaration) ?: error("Non-null value expected")

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> readPolymorphicNullable(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>?): T? {
        val id = RdId.read(buffer)
        if (id.isNull) return null
        val size = buffer.readInt()
        val marshaller = synchronized(this) { byId[id] }
        if (marshaller == null) {
            if (abstractDeclaration == null) error("No marshaller for id $id")
            val start = buffer.position
            val value = abstractDeclaration.readUnknownInstance(ctx, buffer, id, size)
            buffer.position = start + size
            return value
        }
        return marshaller.read(ctx, buffer) as T
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> writePolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) {
        if (value == null) {
            RdId.Null.write(buffer)
            return
        }
        val marshaller = (if (value is IUnknownInstance) synchronized(this) { byId[value.unknownId] }?.takeIf { it._type.isInstance(value) } else null)
            ?: findByClass(value::class)
            ?: error("No marshaller registered for ${value::class.qualifiedName}")
        val id = if (value is IUnknownInstance) value.unknownId else marshaller.id
        id.write(buffer)
        val sizePosition = buffer.position
        buffer.writeInt(0)
        (marshaller as IMarshaller<Any>).write(ctx, buffer, value)
        val end = buffer.position
        buffer.position = sizePosition
        buffer.writeInt(end - sizePosition - 4)
        buffer.position = end
    }

    @Synchronized
    private fun findByClass(type: KClass<*>): IMarshaller<*>? {
        byClass[type]?.let { return it }
        // a lazily registered companion is found by its class name
        val lazy = byId.values.firstOrNull { it is LazyCompanionMarshaller && it.fqn == type.java.name } ?: return null
        byClass[type] = lazy
        return lazy
    }
}

interface IInternRoot<TBase : Any> {
    fun intern(value: TBase): InternId
    fun <T : TBase> unIntern(id: InternId): T
    fun tryGetInterned(value: TBase): InternId
}

/** Keeps the values interned under one scope; the writing and the reading side build the same table in the same order. */
class InternRoot<TBase : Any> : IInternRoot<TBase> {
    private val values = ArrayList<TBase>()
    private val ids = HashMap<TBase, InternId>()

    @Synchronized
    override fun intern(value: TBase): InternId = ids.getOrPut(value) { values.add(value); InternId(values.size - 1) }

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    override fun <T : TBase> unIntern(id: InternId): T = values[id.value] as T

    @Synchronized
    override fun tryGetInterned(value: TBase): InternId = ids[value] ?: InternId.invalid
}

class SerializationCtx(val serializers: ISerializers, val internRoots: Map<String, IInternRoot<Any>> = emptyMap())

/** With an intern root for the key, a value goes as its id in the root that both sides share (the value itself where the id is invalid). */
@Suppress("UNCHECKED_CAST")
inline fun <T : Any> SerializationCtx.readInterned(buffer: AbstractBuffer, internKey: String, readValueDelegate: (SerializationCtx, AbstractBuffer) -> T): T {
    val root = internRoots[internKey] ?: return readValueDelegate(this, buffer)
    val id = buffer.readInternId()
    return if (id.isValid) root.unIntern<Any>(id) as T else readValueDelegate(this, buffer)
}

inline fun <T : Any> SerializationCtx.writeInterned(buffer: AbstractBuffer, value: T, internKey: String, writeValueDelegate: (SerializationCtx, AbstractBuffer, T) -> Unit) {
    val root = internRoots[internKey] ?: return writeValueDelegate(this, buffer, value)
    val id = root.intern(value)
    buffer.writeInternId(id)
    if (!id.isValid) writeValueDelegate(this, buffer, value)
}

fun SerializationCtx.withInternRootsHere(owner: Any, vararg keys: String): SerializationCtx =
    SerializationCtx(serializers, internRoots + keys.associateWith { InternRoot<Any>() })
