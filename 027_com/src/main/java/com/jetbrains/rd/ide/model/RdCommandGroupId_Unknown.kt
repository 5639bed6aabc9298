/*
 * Represents an RdCommandGroupId whose concrete type id this side does not recognize, holding that
 * unknownId and the payload as unknownBytes. It can only be written, never read: the marshaller
 * writes the stored bytes back out unchanged, and read throws. Print and toString show only the
 * class name, since neither field is printed.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdCommandGroupId_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdCommandGroupId(
), IUnknownInstance{
    //companion
    
    companion object : IMarshaller<RdCommandGroupId_Unknown> {
        override val _type: KClass<RdCommandGroupId_Unknown> = RdCommandGroupId_Unknown::class
        override val id: RdId get() = RdId(-6423129472460805601L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCommandGroupId_Unknown  {
            // Always throws, so instances have to be constructed directly from an id and bytes
            // rather than through this marshaller.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCommandGroupId_Unknown)  {
            // The bytes go out as stored, with no field-by-field encoding, so the payload is
            // reproduced exactly as held.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdCommandGroupId_Unknown
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCommandGroupId_Unknown (")
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
