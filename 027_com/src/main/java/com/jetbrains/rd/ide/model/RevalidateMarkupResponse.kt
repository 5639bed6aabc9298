/*
 * Carries a markup revalidation reply, made of text ranges, highlighter positions and the document
 * version they belong to, and converts it to and from a protocol buffer through its companion
 * marshaller. The companion's read must consume fields in exactly the order write emits them. The
 * version is written polymorphically, so its concrete subtype travels with it. Equality, hashing
 * and pretty printing cover the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RevalidateMarkupResponse (
    val ranges: List<RdTextRange>,
    val positions: List<RdHighlighterPosition>,
    val documentVersion: AbstractDocumentVersion
) : IPrintable {
    
    companion object : IMarshaller<RevalidateMarkupResponse> {
        override val _type: KClass<RevalidateMarkupResponse> = RevalidateMarkupResponse::class
        
        override val id: RdId get() = RdId(-3546825056840868251L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RevalidateMarkupResponse  {
            // Order matters: ranges, then positions, then the version, mirroring write below;
            // reading in another order would misparse the stream.
            val ranges = buffer.readList { RdTextRange.read(ctx, buffer) }
            val positions = buffer.readList { RdHighlighterPosition.read(ctx, buffer) }
            // The polymorphic reader returns a value typed more loosely than the field, hence the
            // cast that the suppression above covers.
            val documentVersion = ctx.serializers.readPolymorphic(ctx, buffer, AbstractDocumentVersion) as AbstractDocumentVersion
            return RevalidateMarkupResponse(ranges, positions, documentVersion)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RevalidateMarkupResponse)  {
            buffer.writeList(value.ranges) { v -> RdTextRange.write(ctx, buffer, v) }
            buffer.writeList(value.positions) { v -> RdHighlighterPosition.write(ctx, buffer, v) }
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentVersion)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes, so an object of any other class is never equal even if
        // its fields match.
        if (other == null || other::class != this::class) return false
        
        other as RevalidateMarkupResponse
        
        if (ranges != other.ranges) return false
        if (positions != other.positions) return false
        if (documentVersion != other.documentVersion) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Order-dependent combine; with both lists empty (each list hashes to 1) the value before
        // adding the version is (0*31+1)*31+1 = 32.
        __r = __r*31 + ranges.hashCode()
        __r = __r*31 + positions.hashCode()
        __r = __r*31 + documentVersion.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RevalidateMarkupResponse (")
        printer.indent {
            print("ranges = "); ranges.print(printer); println()
            print("positions = "); positions.print(printer); println()
            print("documentVersion = "); documentVersion.print(printer); println()
        }
        printer.print(")")
    }
}
