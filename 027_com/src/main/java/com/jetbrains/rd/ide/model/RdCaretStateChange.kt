/*
 * Records a change from one RdCaretState to another for an editor identified by a TextControlId,
 * which is passed up to RdSelectionChangeBase. The companion marshaller writes editorId first
 * through the polymorphic serializers and then the old and new states through RdCaretState's
 * marshaller. read follows that order and only then calls the constructor, whose parameter order
 * differs from the order on the wire. toString produces the same fields as print, on a single
 * line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdCaretStateChange (
    val oldState: RdCaretState,
    val newState: RdCaretState,
    editorId: TextControlId
) : RdSelectionChangeBase (
    editorId
) {
    
    companion object : IMarshaller<RdCaretStateChange> {
        override val _type: KClass<RdCaretStateChange> = RdCaretStateChange::class
        override val id: RdId get() = RdId(-5132318172137652253L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCaretStateChange  {
            // If the value read here is not a TextControlId, the as-cast throws.
            val editorId = ctx.serializers.readPolymorphic(ctx, buffer, TextControlId.Companion) as TextControlId
            val oldState = RdCaretState.read(ctx, buffer)
            val newState = RdCaretState.read(ctx, buffer)
            return RdCaretStateChange(oldState, newState, editorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCaretStateChange)  {
            // editorId must stay first here because read takes it before either state.
            ctx.serializers.writePolymorphic(ctx, buffer, value.editorId)
            RdCaretState.write(ctx, buffer, value.oldState)
            RdCaretState.write(ctx, buffer, value.newState)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only an object of exactly this class can be equal, so a subclass or any other
        // RdSelectionChangeBase type never compares equal.
        if (other == null || other::class != this::class) return false
        
        other as RdCaretStateChange
        
        if (oldState != other.oldState) return false
        if (newState != other.newState) return false
        if (editorId != other.editorId) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + oldState.hashCode()
        __r = __r*31 + newState.hashCode()
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCaretStateChange (")
        printer.indent {
            print("oldState = "); oldState.print(printer); println()
            print("newState = "); newState.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
