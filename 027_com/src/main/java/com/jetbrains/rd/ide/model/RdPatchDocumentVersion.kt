/*
 * Pairs a patch item id with a document version and a unique string; the id is kept by the
 * RdPatchItemVersion base class. On the wire the id comes first, read through the polymorphic
 * serializers, then the document version, then the unique id string. Read follows that exact
 * order. The constructor takes the id last, so the order on the wire and the order of arguments
 * differ. Equality and hashing cover all three values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdPatchDocumentVersion (
    val version: RdDocumentVersion,
    val uniqueId: String,
    id: RdPatchItemId
) : RdPatchItemVersion(id)
{
    //companion
    
    companion object : IMarshaller<RdPatchDocumentVersion> {
        override val _type: KClass<RdPatchDocumentVersion> = RdPatchDocumentVersion::class
        override val id: RdId get() = RdId(-306717451654414566)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchDocumentVersion  {
            // The id must be read first because write emits it first; reading the version before
            // it would misparse the stream.
            val id = ctx.serializers.readPolymorphic<RdPatchItemId>(ctx, buffer, RdPatchItemId)
            val version = RdDocumentVersion.read(ctx, buffer)
            val uniqueId = buffer.readString()
            // The arguments are reordered here: the id comes first from the buffer but is the
            // constructor's last parameter.
            return RdPatchDocumentVersion(version, uniqueId, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchDocumentVersion)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.id)
            RdDocumentVersion.write(ctx, buffer, value.version)
            buffer.writeString(value.uniqueId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdPatchDocumentVersion
        
        if (version != other.version) return false
        if (uniqueId != other.uniqueId) return false
        // id is inherited from the base class but still takes part in equality and in hashCode.
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Fold order is version, uniqueId, id with multiplier 31. This gives
        // version.hashCode()*961 + uniqueId.hashCode()*31 + id.hashCode(), wrapping on Int
        // overflow.
        var __r = 0
        __r = __r*31 + version.hashCode()
        __r = __r*31 + uniqueId.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPatchDocumentVersion (")
        printer.indent {
            print("version = "); version.print(printer); println()
            print("uniqueId = "); uniqueId.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
