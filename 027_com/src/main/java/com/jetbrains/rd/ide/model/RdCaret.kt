/*
 * Describes one caret by its id, its document offset and its selection, and serializes it as those
 * three nested models, in that order, through the companion marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

data class RdCaret (
    val id: RdCaretId,
    val offset: DocOffsetAndVirtualModel,
    val selection: RdSelection
) : IPrintable {
    companion object : IMarshaller<RdCaret> {
        override val _type: KClass<RdCaret> = RdCaret::class

        @Suppress("UNUSED_VARIABLE")
        override val id: RdId get() = RdId(598442763486L)

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCaret  {
            val id = RdCaretId.read(ctx, buffer)
            val offset = DocOffsetAndVirtualModel.read(ctx, buffer)
            val selection = RdSelection.read(ctx, buffer)
            return RdCaret(id, offset, selection)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCaret)  {
            value.write(ctx, buffer)
        }

    }
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // Inside the instance, id resolves to the RdCaretId property, not to the companion's RdId,
        // so this line writes the caret's own id.
        RdCaretId.write(ctx, buffer, id)
        DocOffsetAndVirtualModel.write(ctx, buffer, offset)
        RdSelection.write(ctx, buffer, selection)
    }

    //equality trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // RdCaret is a data class, but these explicit equals and hashCode replace the generated
        // ones, and equality still requires the exact same class.
        if (other == null || other::class != this::class) return false

        other as RdCaret

        if (id != other.id) return false
        if (offset != other.offset) return false
        if (selection != other.selection) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + offset.hashCode()
        // For field hashes a, b and c, the result is 961a + 31b + c, with Int overflow wrapping.
        __r = __r*31 + selection.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // print writes a multi-line indented block. Unlike the two request types, this class
        // declares no toString override of its own.
        printer.println("RdCaret (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("offset = "); offset.print(printer); println()
            print("selection = "); selection.print(printer); println()
        }
        printer.print(")")
    }
}
