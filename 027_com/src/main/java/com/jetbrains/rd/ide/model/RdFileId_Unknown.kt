/*
 * Represents an RdFileId subtype this side cannot decode, keeping the wire id and the raw bytes
 * that followed it so the value can be written out again unchanged. Instances are created by
 * RdFileId.readUnknownInstance and never by this marshaller, whose read throws. Unlike the other
 * unknown types in this package, equality here compares both the id and the byte contents.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdFileId_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdFileId(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdFileId_Unknown> {
        override val _type: KClass<RdFileId_Unknown> = RdFileId_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileId_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileId_Unknown)  {
            // Writes the stored body bytes unchanged; the id is not part of what this method
            // writes.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdFileId_Unknown
        
        // contentEquals compares the arrays element by element, whereas == on arrays would compare
        // only references.
        return unknownId == other.unknownId && unknownBytes.contentEquals(other.unknownBytes)
    }
    //hash code trait
    override fun hashCode(): Int  = unknownId.hashCode()
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints only the id; the bytes do not appear in the text.
        printer.print("RdFileId_Unknown ($unknownId)")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
