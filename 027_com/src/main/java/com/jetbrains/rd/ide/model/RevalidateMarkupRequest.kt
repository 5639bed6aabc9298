/*
 * Holds a list of text ranges and a document version, together with the marshaller that reads and
 * writes it. Write puts the range list first and then the version polymorphically, and read takes
 * them back in that same order, so the two methods must change together. Equality and hashing
 * cover both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RevalidateMarkupRequest (
    val ranges: List<RdTextRange>,
    val documentVersion: AbstractDocumentVersion
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RevalidateMarkupRequest> {
        override val id: RdId get() = RdId(-7850145097261870101L)
        
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<RevalidateMarkupRequest> = RevalidateMarkupRequest::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RevalidateMarkupRequest  {
            val ranges = buffer.readList { RdTextRange.read(ctx, buffer) }
            // Version is read through the context's serializers as a polymorphic value, so a
            // concrete subtype of AbstractDocumentVersion is rebuilt as that subtype.
            val documentVersion = ctx.serializers.readPolymorphic<AbstractDocumentVersion>(ctx, buffer, AbstractDocumentVersion)
            return RevalidateMarkupRequest(ranges, documentVersion)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RevalidateMarkupRequest)  {
            value.write(ctx, buffer)
        }
        
        
    }
    
    /**
     * Field order must mirror read, ranges first and then the version; swapping them would misread
     * every message.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeList(ranges) { v -> RdTextRange.write(ctx, buffer, v) }
        ctx.serializers.writePolymorphic(ctx, buffer, documentVersion)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RevalidateMarkupRequest
        
        // List equality is element by element and order-sensitive, so the same ranges in a
        // different order make two requests unequal.
        if (ranges != other.ranges) return false
        if (documentVersion != other.documentVersion) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Hash folds ranges and then version with multiplier 31; for example, a range hash of 2
        // and a version hash of 5 give (0*31+2)*31+5 = 67.
        __r = __r*31 + ranges.hashCode()
        __r = __r*31 + documentVersion.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RevalidateMarkupRequest (")
        printer.indent {
            // Each field goes on its own indented line, printed with its own print method.
            print("ranges = "); ranges.print(printer); println()
            print("documentVersion = "); documentVersion.print(printer); println()
        }
        printer.print(")")
    }
}
