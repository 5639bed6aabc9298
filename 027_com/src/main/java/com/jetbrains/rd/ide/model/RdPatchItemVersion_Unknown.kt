/*
 * Keeps a patch item version of an unknown subtype as its decoded id plus the undecoded rest of
 * the body, as produced by RdPatchItemVersion.readUnknownInstance. Writing puts the id back
 * polymorphically and then the raw bytes, which rebuilds the layout that readUnknownInstance
 * consumed. Reading through this marshaller throws. Equality and hashing use only the id.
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

class RdPatchItemVersion_Unknown (
    id: RdPatchItemId,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdPatchItemVersion(id), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdPatchItemVersion_Unknown> {
        override val _type: KClass<RdPatchItemVersion_Unknown> = RdPatchItemVersion_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchItemVersion_Unknown  {
            // Always throws; instances come only from readUnknownInstance.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchItemVersion_Unknown)  {
            // The id must go first and be written polymorphically, because readUnknownInstance
            // reads it that way before taking the remaining bytes.
            ctx.serializers.writePolymorphic(ctx, buffer, value.id)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdPatchItemVersion_Unknown
        
        // unknownId and unknownBytes are not compared, so two versions with the same id are equal
        // even when their bodies differ.
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a single field, this works out to 0*31 + id.hashCode(), which is simply the id's
        // own hash.
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPatchItemVersion_Unknown (")
        printer.indent {
            // Only the id is printed; the raw bytes are left out.
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
