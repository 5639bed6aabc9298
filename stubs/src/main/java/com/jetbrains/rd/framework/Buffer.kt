// Stand-in for the rd protocol library (rd-framework): the wire buffer, a small working byte buffer
package com.jetbrains.rd.framework

import java.util.UUID
import kotlin.reflect.KClass

/**
 * Lays out rd wire values byte by byte, low byte first: a string is an Int length and then its
 * UTF-16 chars, while arrays and lists are an Int count and then their items, and a nullable is a
 * Boolean flag and then the value. ByteArrayBuffer doubles its array as needed and keeps the
 * written size apart from the position, so a caller can move the position back to rewrite bytes
 * already written and then move it forward again, as Serializers.writePolymorphic does. Each
 * marshaller pairs a KClass with a reader and a writer. FrameworkMarshallers gives the primitives
 * the fixed ids 1 to 11, and every other type's id is a hash of its qualified class name. The
 * nullable and list helpers wrap an existing serializer so that it handles a null flag or a count.
 */
abstract class AbstractBuffer {
    abstract var position: Int

    abstract fun writeByte(value: Byte)
    abstract fun readByte(): Byte
    abstract fun writeByteArrayRaw(array: ByteArray, count: Int = array.size)
    abstract fun readByteArrayRaw(array: ByteArray)
    abstract fun getArray(): ByteArray

    fun writeBoolean(value: Boolean) = writeByte(if (value) 1 else 0)
    fun readBoolean(): Boolean = readByte().toInt() != 0
    fun writeBool(value: Boolean) = writeBoolean(value)
    fun readBool(): Boolean = readBoolean()

    fun writeInt(value: Int) { for (i in 0 until 4) writeByte((value ushr (8 * i)).toByte()) }
    fun readInt(): Int { var r = 0; for (i in 0 until 4) r = r or ((readByte().toInt() and 0xFF) shl (8 * i)); return r }
    fun writeLong(value: Long) { for (i in 0 until 8) writeByte((value ushr (8 * i)).toByte()) }
    fun readLong(): Long { var r = 0L; for (i in 0 until 8) r = r or ((readByte().toLong() and 0xFF) shl (8 * i)); return r }
    fun writeShort(value: Short) { writeByte(value.toByte()); writeByte((value.toInt() ushr 8).toByte()) }
    fun readShort(): Short = ((readByte().toInt() and 0xFF) or ((readByte().toInt() and 0xFF) shl 8)).toShort()
    fun writeChar(value: Char) = writeShort(value.code.toShort())
    fun readChar(): Char = readShort().toInt().toChar()
    fun writeFloat(value: Float) = writeInt(value.toRawBits())
    fun readFloat(): Float = Float.fromBits(readInt())
    fun writeDouble(value: Double) = writeLong(value.toRawBits())
    fun readDouble(): Double = Double.fromBits(readLong())

    fun writeString(value: String) {
        writeInt(value.length)
        value.forEach { writeChar(it) }
    }
    fun readString(): String {
        val length = readInt()
        val chars = CharArray(length) { readChar() }
        return String(chars)
    }

    fun writeByteArray(array: ByteArray) { writeInt(array.size); writeByteArrayRaw(array) }
    fun readByteArray(): ByteArray = ByteArray(readInt()).also { readByteArrayRaw(it) }
    fun writeDoubleArray(array: DoubleArray) { writeInt(array.size); array.forEach { writeDouble(it) } }
    fun readDoubleArray(): DoubleArray = DoubleArray(readInt()) { readDouble() }
    fun writeIntArray(array: IntArray) { writeInt(array.size); array.forEach { writeInt(it) } }
    fun readIntArray(): IntArray = IntArray(readInt()) { readInt() }

    fun writeGuid(value: UUID) { writeLong(value.mostSignificantBits); writeLong(value.leastSignificantBits) }
    fun readGuid(): UUID = UUID(readLong(), readLong())
    fun writeVoid(@Suppress("UNUSED_PARAMETER") value: Unit) {}
    fun readVoid() {}

    /** A list goes as its size, then its items. */
    inline fun <T> readList(inner: AbstractBuffer.() -> T): List<T> = readListOf(inner)
    inline fun <T> writeList(value: List<T>, inner: AbstractBuffer.(T) -> Unit) = writeListOf(value, inner)
}

inline fun <T> AbstractBuffer.readListOf(inner: AbstractBuffer.() -> T): List<T> {
    val count = readInt()
    val list = ArrayList<T>(count)
    repeat(count) { list.add(inner()) }
    return list
}

inline fun <T> AbstractBuffer.writeListOf(value: List<T>, inner: AbstractBuffer.(T) -> Unit) {
    writeInt(value.size)
    for (item in value) inner(item)
}

/** A growable byte array: what is written from position 0 reads back from position 0. */
class ByteArrayBuffer(initialSize: Int = 64) : AbstractBuffer() {
    private var data = ByteArray(initialSize.coerceAtLeast(1))
    private var size = 0
    override var position: Int = 0

    constructor(bytes: ByteArray) : this(bytes.size) {
        bytes.copyInto(data); size = bytes.size
    }

    private fun ensure(extra: Int) {
        if (position + extra > data.size) data = data.copyOf(maxOf(data.size * 2, position + extra))
    }

    override fun writeByte(value: Byte) {
        ensure(1); data[position++] = value; if (position > size) size = position
    }

    override fun readByte(): Byte {
        if (position >= size) throw IndexOutOfBoundsException("read past the end: $position of $size")
        return data[position++]
    }

    override fun writeByteArrayRaw(array: ByteArray, count: Int) {
        ensure(count); array.copyInto(data, position, 0, count); position += count; if (position > size) size = position
    }

    override fun readByteArrayRaw(array: ByteArray) {
        if (position + array.size > size) throw IndexOutOfBoundsException("read past the end: ${position + array.size} of $size")
        data.copyInto(array, 0, position, position + array.size); position += array.size
    }

    override fun getArray(): ByteArray = data.copyOf(size)
}

inline fun <T : Any> AbstractBuffer.readNullable(inner: AbstractBuffer.() -> T): T? = if (readBoolean()) inner() else null
inline fun <T : Any> AbstractBuffer.writeNullable(value: T?, inner: AbstractBuffer.(T) -> Unit) {
    if (value == null) writeBoolean(false) else { writeBoolean(true); inner(value) }
}
inline fun <T> AbstractBuffer.readList(inner: AbstractBuffer.() -> T): List<T> = readListOf(inner)
inline fun <T> AbstractBuffer.writeList(value: List<T>, inner: AbstractBuffer.(T) -> Unit) = writeListOf(value, inner)
inline fun <reified T> AbstractBuffer.readArray(inner: () -> T): Array<T> = Array(readInt()) { inner() }
inline fun <T> AbstractBuffer.writeArray(value: Array<T>, inner: (T) -> Unit) {
    writeInt(value.size); value.forEach(inner)
}
inline fun <reified T : Enum<T>> AbstractBuffer.readEnum(): T = enumValues<T>()[readInt()]
fun <T : Enum<T>> AbstractBuffer.writeEnum(value: T) = writeInt(value.ordinal)
fun AbstractBuffer.readBool(): Boolean = readBoolean()
fun AbstractBuffer.writeBool(value: Boolean) = writeBoolean(value)
fun AbstractBuffer.readVoid() {}
fun AbstractBuffer.writeVoid(@Suppress("UNUSED_PARAMETER") value: Unit) {}
fun AbstractBuffer.readGuid(): UUID = UUID(readLong(), readLong())
fun AbstractBuffer.writeGuid(value: UUID) { writeLong(value.mostSignificantBits); writeLong(value.leastSignificantBits) }

/** The wire id of a type or of a bindable entity. */
data class RdId(val hash: Long) {
    val isNull: Boolean get() = hash == 0L
    fun notNull(): RdId = also { require(!isNull) { "id is null" } }
    fun write(buffer: AbstractBuffer) = buffer.writeLong(hash)
    fun mix(tail: String): RdId = RdId(hash * 31 + tail.hashCode())
    override fun toString(): String = hash.toString()

    companion object {
        val Null = RdId(0)
        fun read(buffer: AbstractBuffer): RdId = RdId(buffer.readLong())
    }
}

interface ISerializer<T> {
    fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T
    fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T)
}

interface IMarshaller<T : Any> : ISerializer<T> {
    val _type: KClass<*>
    val id: RdId get() = RdId(_type.qualifiedName.orEmpty().fold(19L) { h, c -> h * 31 + c.code })
}

/** An abstract type's companion: reads an instance whose concrete type no registered marshaller knows. */
interface IAbstractDeclaration<T> {
    fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): T
}

interface IUnknownInstance {
    val unknownId: RdId
}

open class UniversalMarshaller<T : Any>(
    override val _type: KClass<*>,
    val reader: (SerializationCtx, AbstractBuffer) -> T,
    val writer: (SerializationCtx, AbstractBuffer, T) -> Unit,
    private val predefinedId: Int? = null
) : IMarshaller<T> {
    override val id: RdId get() = predefinedId?.let { RdId(it.toLong()) } ?: super.id
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T = reader(ctx, buffer)
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) = writer(ctx, buffer, value)
}

/** Loads the companion marshaller of the named class on first use. */
class LazyCompanionMarshaller(
    override val id: RdId,
    val classLoader: ClassLoader,
    val fqn: String
) : IMarshaller<Any> {
    @Suppress("UNCHECKED_CAST")
    private val marshaller: IMarshaller<Any> by lazy {
        val clazz = Class.forName(fqn, true, classLoader)
        clazz.getField("Companion").get(null) as IMarshaller<Any>
    }
    override val _type: KClass<*> get() = marshaller._type
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): Any = marshaller.read(ctx, buffer)
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Any) = marshaller.write(ctx, buffer, value)
}

object FrameworkMarshallers {
    fun <T : Any> create(type: KClass<T>, reader: (AbstractBuffer) -> T, writer: (AbstractBuffer, T) -> Unit, predefinedId: Int? = null): UniversalMarshaller<T> =
        UniversalMarshaller(type, { _, b -> reader(b) }, { _, b, v -> writer(b, v) }, predefinedId)

    inline fun <reified T : Enum<T>> enum(): UniversalMarshaller<T> =
        create(T::class, { it.readEnum<T>() }, { b, v -> b.writeEnum(v) })

    /** A set of flags: the bits of the ordinals of the values in it. */
    inline fun <reified T : Enum<T>> enumSet(): UniversalMarshaller<java.util.EnumSet<T>> =
        UniversalMarshaller(java.util.EnumSet::class, { _, b ->
            val bits = b.readLong()
            java.util.EnumSet.noneOf(T::class.java).apply { enumValues<T>().filter { bits and (1L shl it.ordinal) != 0L }.forEach { add(it) } }
        }, { _, b, v -> b.writeLong(v.fold(0L) { bits, e -> bits or (1L shl e.ordinal) }) })

    val Int8: UniversalMarshaller<Byte> = create(Byte::class, { it.readByte() }, { b, v -> b.writeByte(v) }, 1)
    val Int16: UniversalMarshaller<Short> = create(Short::class, { it.readShort() }, { b, v -> b.writeShort(v) }, 2)
    val Int: UniversalMarshaller<Int> = create(kotlin.Int::class, { it.readInt() }, { b, v -> b.writeInt(v) }, 3)
    val Long: UniversalMarshaller<Long> = create(kotlin.Long::class, { it.readLong() }, { b, v -> b.writeLong(v) }, 4)
    val Float: UniversalMarshaller<Float> = create(kotlin.Float::class, { it.readFloat() }, { b, v -> b.writeFloat(v) }, 5)
    val Double: UniversalMarshaller<Double> = create(kotlin.Double::class, { it.readDouble() }, { b, v -> b.writeDouble(v) }, 6)
    val Char: UniversalMarshaller<Char> = create(kotlin.Char::class, { it.readChar() }, { b, v -> b.writeChar(v) }, 7)
    val Bool: UniversalMarshaller<Boolean> = create(Boolean::class, { it.readBoolean() }, { b, v -> b.writeBoolean(v) }, 8)
    val Void: UniversalMarshaller<Unit> = create(Unit::class, { }, { _, _ -> }, 9)
    val String: UniversalMarshaller<String> = create(kotlin.String::class, { it.readString() }, { b, v -> b.writeString(v) }, 10)
    val Guid: UniversalMarshaller<java.util.UUID> = create(java.util.UUID::class, { it.readGuid() }, { b, v -> b.writeGuid(v) }, 11)

    fun registerIn(serializers: ISerializers) =
        listOf(Int8, Int16, Int, Long, Float, Double, Char, Bool, Void, String, Guid).forEach { serializers.register(it) }
}

/** Writes values of an abstract type through the registry, with its declaration reading unknown subtypes. */
class AbstractPolymorphic<T : Any>(val declaration: IAbstractDeclaration<T>) : ISerializer<T> {
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T = ctx.serializers.readPolymorphic(ctx, buffer, declaration)
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) = ctx.serializers.writePolymorphic(ctx, buffer, value)
}

/** Any registered type, written with its id. */
class Polymorphic<T : Any> : ISerializer<T> {
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T = ctx.serializers.readPolymorphic(ctx, buffer, null)
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) = ctx.serializers.writePolymorphic(ctx, buffer, value)
}

fun <T : Any> ISerializer<T>.nullable(): ISerializer<T?> {
    val inner = this
    return object : ISerializer<T?> {
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T? = buffer.readNullable { inner.read(ctx, buffer) }
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T?) = buffer.writeNullable(value) { inner.write(ctx, buffer, it) }
    }
}

fun <T> ISerializer<T>.list(): ISerializer<List<T>> {
    val inner = this
    return object : ISerializer<List<T>> {
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): List<T> = buffer.readList { inner.read(ctx, buffer) }
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: List<T>) = buffer.writeList(value) { inner.write(ctx, buffer, it) }
    }
}

@JvmName("nullableOf")
fun <T : Any> nullable(serializer: ISerializer<T>): ISerializer<T?> = serializer.nullable()
@JvmName("listOf")
fun <T> list(serializer: ISerializer<T>): ISerializer<List<T>> = serializer.list()
