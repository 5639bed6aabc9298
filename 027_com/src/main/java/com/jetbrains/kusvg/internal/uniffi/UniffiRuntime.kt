/*
 * Serializes values into the byte layout the native usvg side reads; this code only reads, writes
 * and sizes values and never allocates or frees buffers. Strings and byte arrays are an i32 length
 * followed by their bytes. Optionals are a 0/1 tag followed by the value, lists are an i32 count
 * followed by their items, and enums are a 1-based i32 index. The typealiases let these converters
 * name the public rendering enums.
 */
package com.jetbrains.kusvg.internal.uniffi

import java.nio.ByteBuffer

typealias USvgShapeRendering = com.jetbrains.kusvg.USvgShapeRendering
typealias USvgTextRendering = com.jetbrains.kusvg.USvgTextRendering
typealias USvgImageRendering = com.jetbrains.kusvg.USvgImageRendering

/** Writes a value into, and reads it from, the big-endian buffer handed to the native usvg library. */
interface FfiConverterRustBuffer<KotlinType> {
    fun read(buf: ByteBuffer): KotlinType

    fun allocationSize(value: KotlinType): ULong

    fun write(value: KotlinType, buf: ByteBuffer)
}

object FfiConverterDouble : FfiConverterRustBuffer<Double> {
    override fun read(buf: ByteBuffer): Double = buf.getDouble()
    override fun allocationSize(value: Double): ULong = 8UL
    override fun write(value: Double, buf: ByteBuffer) {
        buf.putDouble(value)
    }
}

/** A string inside a buffer: its UTF-8 length (i32), then its bytes. */
object FfiConverterString : FfiConverterRustBuffer<String> {
    /**
     * The length counts UTF-8 bytes, so "é" takes 4 + 2 = 6 bytes.
     */
    override fun read(buf: ByteBuffer): String = ByteArray(buf.getInt()).also { buf.get(it) }.decodeToString()
    override fun allocationSize(value: String): ULong = 4UL + value.encodeToByteArray().size.toULong()
    override fun write(value: String, buf: ByteBuffer) {
        val bytes = value.encodeToByteArray()
        buf.putInt(bytes.size)
        buf.put(bytes)
    }
}

object FfiConverterOptionalString : FfiConverterRustBuffer<String?> {
    /**
     * A tag of 0 means null; any other tag byte means a string follows.
     */
    override fun read(buf: ByteBuffer): String? = if (buf.get().toInt() == 0) null else FfiConverterString.read(buf)
    override fun allocationSize(value: String?): ULong = 1UL + (value?.let { FfiConverterString.allocationSize(it) } ?: 0UL)
    override fun write(value: String?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterString.write(value, buf)
        }
    }
}

object FfiConverterSequenceString : FfiConverterRustBuffer<List<String>> {
    override fun read(buf: ByteBuffer): List<String> = List(buf.getInt()) { FfiConverterString.read(buf) }
    override fun allocationSize(value: List<String>): ULong = 4UL + value.sumOf { FfiConverterString.allocationSize(it) }
    override fun write(value: List<String>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterString.write(it, buf) }
    }
}

object FfiConverterSequenceByteArray : FfiConverterRustBuffer<List<ByteArray>> {
    /**
     * Each element is written inline as an i32 size and then its bytes; for example, [ab, c] takes
     * 4 + (4 + 2) + (4 + 1) = 15 bytes.
     */
    override fun read(buf: ByteBuffer): List<ByteArray> = List(buf.getInt()) { ByteArray(buf.getInt()).also { bytes -> buf.get(bytes) } }
    override fun allocationSize(value: List<ByteArray>): ULong = 4UL + value.sumOf { 4UL + it.size.toULong() }
    override fun write(value: List<ByteArray>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            buf.putInt(it.size)
            buf.put(it)
        }
    }
}

/** Enum cases travel as their 1-based index (i32). */
open class FfiConverterEnum<E : Enum<E>>(private val entries: List<E>) : FfiConverterRustBuffer<E> {
    /**
     * Wire values follow declaration order, so GEOMETRIC_PRECISION of USvgTextRendering is 3.
     * Reading 0, or a number past the last entry, throws IndexOutOfBoundsException.
     */
    override fun read(buf: ByteBuffer): E = entries[buf.getInt() - 1]
    override fun allocationSize(value: E): ULong = 4UL
    override fun write(value: E, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}

/**
 * Each enum converter passes its own type's entries, so read can look up a constant by its index.
 */
object FfiConverterTypeUSvgShapeRendering : FfiConverterEnum<USvgShapeRendering>(USvgShapeRendering.entries)

object FfiConverterTypeUSvgTextRendering : FfiConverterEnum<USvgTextRendering>(USvgTextRendering.entries)

object FfiConverterTypeUSvgImageRendering : FfiConverterEnum<USvgImageRendering>(USvgImageRendering.entries)
