/*
 * Pairs a patch item id with an editor version; the id is kept in the RdPatchItemVersion base
 * class. The marshaller writes the id through the polymorphic serializers and then the editor
 * version. Read consumes them in that order before calling the constructor, which takes the id
 * last. Equality and hashing use both values, and toString renders the indented print output on
 * one line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdPatchEditorVersion (
    val version: RdEditorVersion,
    id: RdPatchItemId
) : RdPatchItemVersion(id)
{
    //companion
    
    companion object : IMarshaller<RdPatchEditorVersion> {
        override val _type: KClass<RdPatchEditorVersion> = RdPatchEditorVersion::class
        override val id: RdId get() = RdId(-3652650078207139384)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchEditorVersion  {
            // The id is read polymorphically, so its concrete subtype comes from what
            // writePolymorphic stored. It must precede the version, matching the order in write.
            val id = ctx.serializers.readPolymorphic<RdPatchItemId>(ctx, buffer, RdPatchItemId)
            val version = RdEditorVersion.read(ctx, buffer)
            return RdPatchEditorVersion(version, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchEditorVersion)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.id)
            RdEditorVersion.write(ctx, buffer, value.version)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The runtime classes must match exactly, so a document version with the same id never
        // equals an editor version.
        if (other == null || other::class != this::class) return false
        
        other as RdPatchEditorVersion
        
        if (version != other.version) return false
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // The result is version.hashCode()*31 + id.hashCode(), wrapping on Int overflow.
        var __r = 0
        __r = __r*31 + version.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPatchEditorVersion (")
        printer.indent {
            print("version = "); version.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
