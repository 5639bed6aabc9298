/*
 * Stands for a PredefinedValue of an unrecognised type, keeping its type id and raw payload bytes.
 * The marshaller's read always throws, so instances are never produced through it. write emits the
 * stored bytes unchanged, so the payload passes through as it was. Every two instances compare
 * equal, and the hash code is always zero.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class PredefinedValue_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : PredefinedValue(), IUnknownInstance  {
    //companion
    
    companion object : IMarshaller<PredefinedValue_Unknown> {
        override val _type: KClass<PredefinedValue_Unknown> = PredefinedValue_Unknown::class
        override val id: RdId get() = RdId(5510320394819508579L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PredefinedValue_Unknown  {
            // Any attempt to read this type through its marshaller fails with NotImplementedError.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PredefinedValue_Unknown)  {
            // Only the stored bytes are written; unknownId is not written here.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false;
        
        other as PredefinedValue_Unknown
        
        // Neither unknownId nor unknownBytes is compared, so equality depends only on the class,
        // and the constant zero hash stays consistent with that.
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PredefinedValue_Unknown (")
        // No fields are printed, so every instance prints identically.
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
