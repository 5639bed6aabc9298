/*
 * Holds a usage whose concrete type the reader did not recognise. Only index is decoded, and the
 * type id and remaining bytes are kept so the value can be written back.
 * RdUsageBase.readUnknownInstance builds these instances.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The base constructor gets only index, so text, the offsets, the document, the icon and the
 * groups take RdUsageBase's defaults.
 */
class RdUsageBase_Unknown (
    index: Int,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdUsageBase(index), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdUsageBase_Unknown> {
        override val _type: KClass<RdUsageBase_Unknown> = RdUsageBase_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageBase_Unknown  {
            // Only readUnknownInstance can build this type, because it knows the object's size and
            // so can split off the unread bytes.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageBase_Unknown)  {
            // Writes index and then the raw rest, which is the same layout readUnknownInstance
            // consumed.
            buffer.writeInt(value.index)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdUsageBase_Unknown
        
        // unknownId and unknownBytes are not compared, so two unknown usages with the same index
        // are equal.
        if (index != other.index) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Index 5 gives 0 * 31 + 5 = 5, which stays consistent with equals comparing only index.
        __r = __r*31 + index.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUsageBase_Unknown (")
        printer.indent {
            // Prints only index; the raw bytes and the id do not appear.
            print("index = "); index.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
