/*
 * Bundles a primary RdCaretId, a list of RdCaret values and an RdDocumentVersion. The companion
 * marshaller writes and reads these three parts in that fixed order, handing each one to its own
 * type's marshaller and wrapping the caret list with writeList and readList. Equality and hashing
 * cover all three fields, and the list is compared element by element in order.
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

data class RdCaretState (
    val primaryCaretId: RdCaretId,
    val carets: List<RdCaret>,
    val documentVersion: RdDocumentVersion
) : IPrintable {
    
    companion object : IMarshaller<RdCaretState> {
        override val _type: KClass<RdCaretState> = RdCaretState::class
        override val id: RdId get() = RdId(-1313835832931366317L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCaretState  {
            // Reads must follow the write order exactly; swapping any two steps would misread the
            // bytes of the fields that follow.
            val primaryCaretId = RdCaretId.read(ctx, buffer)
            // The lambda runs once per element, and each call takes the next RdCaret from the same
            // buffer in turn.
            val carets = buffer.readList { RdCaret.read(ctx, buffer) }
            val documentVersion = RdDocumentVersion.read(ctx, buffer)
            return RdCaretState(primaryCaretId, carets, documentVersion)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCaretState)  {
            RdCaretId.write(ctx, buffer, value.primaryCaretId)
            buffer.writeList(value.carets) { v -> RdCaret.write(ctx, buffer, v) }
            RdDocumentVersion.write(ctx, buffer, value.documentVersion)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdCaretState
        
        if (primaryCaretId != other.primaryCaretId) return false
        // List equality depends on order, so the same carets in a different order make two states
        // unequal.
        if (carets != other.carets) return false
        if (documentVersion != other.documentVersion) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // With field hashes a, b and c the result is (a*31 + b)*31 + c, so changing the field
        // order changes the hash.
        __r = __r*31 + primaryCaretId.hashCode()
        __r = __r*31 + carets.hashCode()
        __r = __r*31 + documentVersion.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCaretState (")
        printer.indent {
            print("primaryCaretId = "); primaryCaretId.print(printer); println()
            print("carets = "); carets.print(printer); println()
            print("documentVersion = "); documentVersion.print(printer); println()
        }
        printer.print(")")
    }
}
