/*
 * Pairs an RdCaretState and a TextControlId, both handed to RdCaretStateSnapshotBase, with a
 * documentChangeWrapping flag of its own. The companion marshaller writes state first, then
 * editorId through the polymorphic serializers, then the flag as a boolean. The constructor takes
 * the flag first, so read collects all three values before it builds the object. Equality and
 * hashing cover the flag and both inherited values, and toString prints them on one line through
 * print.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdCaretStateSnapshot (
    val documentChangeWrapping: Boolean,
    state: RdCaretState,
    editorId: TextControlId
) : RdCaretStateSnapshotBase (
    state, editorId
) {
    
    companion object : IMarshaller<RdCaretStateSnapshot> {
        override val _type: KClass<RdCaretStateSnapshot> = RdCaretStateSnapshot::class
        override val id: RdId get() = RdId(-6877095298304474825L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCaretStateSnapshot  {
            val state = RdCaretState.read(ctx, buffer)
            val editorId = ctx.serializers.readPolymorphic(ctx, buffer, TextControlId.Companion) as TextControlId
            // The flag is read last to match write; reading it before state would shift every
            // field after it.
            val documentChangeWrapping = buffer.readBool()
            return RdCaretStateSnapshot(documentChangeWrapping, state, editorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCaretStateSnapshot)  {
            RdCaretState.write(ctx, buffer, value.state)
            ctx.serializers.writePolymorphic(ctx, buffer, value.editorId)
            buffer.writeBool(value.documentChangeWrapping)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only an object of exactly this class can be equal; the fields are checked flag first,
        // then state, then editorId.
        if (other == null || other::class != this::class) return false
        
        other as RdCaretStateSnapshot
        
        if (documentChangeWrapping != other.documentChangeWrapping) return false
        if (state != other.state) return false
        if (editorId != other.editorId) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + documentChangeWrapping.hashCode()
        __r = __r*31 + state.hashCode()
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCaretStateSnapshot (")
        printer.indent {
            print("documentChangeWrapping = "); documentChangeWrapping.print(printer); println()
            print("state = "); state.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // toString reuses print, so the two stay in step when a field is added.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
