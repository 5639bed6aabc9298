/*
 * Keeps a document change of an unrecognised subtype. The four base fields (document id, new and
 * old version, unique id) are held as typed values, and everything after them is held as raw bytes
 * with the type id. Writing emits the four fields in a fixed order and then the tail. Equality and
 * hashing use only the four fields.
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

class RdDocumentChangeBase_Unknown (
    documentId: RdDocumentId,
    newVersion: RdDocumentVersion,
    oldVersion: RdDocumentVersion,
    uniqueId: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdDocumentChangeBase(documentId, newVersion, oldVersion, uniqueId), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdDocumentChangeBase_Unknown> {
        override val _type: KClass<RdDocumentChangeBase_Unknown> = RdDocumentChangeBase_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocumentChangeBase_Unknown  {
            // Instances need the body size known only to readUnknownInstance, so reading here
            // throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentChangeBase_Unknown)  {
            // documentId is written polymorphically with its own type id, since RdDocumentId is
            // abstract and may itself be an unknown subtype.
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentId)
            RdDocumentVersion.write(ctx, buffer, value.newVersion)
            RdDocumentVersion.write(ctx, buffer, value.oldVersion)
            // uniqueId is a non-null String, so it is written without a presence marker.
            buffer.writeString(value.uniqueId)
            // The tail goes last. Writing it before any field would shift every byte a reader
            // expects.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdDocumentChangeBase_Unknown
        
        // The typed fields are compared by their own equals. unknownId and unknownBytes never take
        // part.
        if (documentId != other.documentId) return false
        if (newVersion != other.newVersion) return false
        if (oldVersion != other.oldVersion) return false
        if (uniqueId != other.uniqueId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Example with field hashes 1, 2, 3 and 4: ((1*31+2)*31+3)*31+4 = 31810. Larger values
        // wrap around Int.
        __r = __r*31 + documentId.hashCode()
        __r = __r*31 + newVersion.hashCode()
        __r = __r*31 + oldVersion.hashCode()
        __r = __r*31 + uniqueId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdDocumentChangeBase_Unknown (")
        printer.indent {
            // Each base field is printed on its own indented line. The raw bytes are not shown.
            print("documentId = "); documentId.print(printer); println()
            print("newVersion = "); newVersion.print(printer); println()
            print("oldVersion = "); oldVersion.print(printer); println()
            print("uniqueId = "); uniqueId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
