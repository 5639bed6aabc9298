/*
 * Holds a composite response whose type id was not recognized, keeping its id and raw payload so
 * it can be written out again. Its marshaller writes the saved bytes back verbatim but refuses to
 * read. Instances are produced by readUnknownInstance in the base class instead.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class RequestCompositeResponse_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RequestCompositeResponse(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RequestCompositeResponse_Unknown> {
        override val _type: KClass<RequestCompositeResponse_Unknown> = RequestCompositeResponse_Unknown::class
        override val id: RdId get() = RdId(5337290596689316663L)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RequestCompositeResponse_Unknown)  {
            // Only the payload bytes are written here; unknownId is not written by this method.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RequestCompositeResponse_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Equality ignores unknownId and unknownBytes: any two instances of exactly this class
        // compare equal.
        if (other == null || other::class != this:: class) return false
        
        other as RequestCompositeResponse_Unknown
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // A constant zero keeps hashCode consistent with that equals.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RequestCompositeResponse_Unknown (")
        printer.print(")")
    }
    override fun toString(): String {
        // Single-line mode lets toString reuse print to produce a compact string.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
