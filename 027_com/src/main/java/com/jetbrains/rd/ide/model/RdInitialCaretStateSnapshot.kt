/*
 * Represents a caret state snapshot tied to an editor, as a subclass of RdCaretStateSnapshotBase
 * that receives both values, and moves it over the rd protocol. The marshaller writes the caret
 * state through RdCaretState's marshaller and the editor id polymorphically, so the id's concrete
 * subtype is recorded and recovered on read. Equality and hashing use both fields and require the
 * exact same runtime class. toString reuses the pretty printer's layout.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdInitialCaretStateSnapshot (
    state: RdCaretState,
    editorId: TextControlId
) : RdCaretStateSnapshotBase(
    state,
    editorId
) {
    //companion
    
    companion object : IMarshaller<RdInitialCaretStateSnapshot> {
        override val _type: KClass<RdInitialCaretStateSnapshot> = RdInitialCaretStateSnapshot::class
        override val id: RdId get() = RdId(-5685891334779453711)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdInitialCaretStateSnapshot  {
            val state = RdCaretState.read(ctx, buffer)
            // The polymorphic read picks the concrete TextControlId subclass recorded in the
            // stream, with TextControlId given as the root type, and the result is cast back to
            // TextControlId.
            val editorId = ctx.serializers.readPolymorphic(ctx, buffer, TextControlId) as TextControlId
            return RdInitialCaretStateSnapshot(state, editorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdInitialCaretStateSnapshot)  {
            RdCaretState.write(ctx, buffer, value.state)
            ctx.serializers.writePolymorphic(ctx, buffer, value.editorId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes rather than using an is check keeps equals symmetric when
        // another subclass of the base type holds equal fields.
        if (other == null || other::class != this::class) return false
        
        other as RdInitialCaretStateSnapshot
        
        if (state != other.state) return false
        if (editorId != other.editorId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Combines hashes with the multiplier 31: with a state hash of 5 and an editorId hash of
        // 7, the result is (0*31+5)*31+7 = 162.
        __r = __r*31 + state.hashCode()
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdInitialCaretStateSnapshot (")
        printer.indent {
            print("state = "); state.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // A single-line printer lets the multi-line print layout serve as a compact toString.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
