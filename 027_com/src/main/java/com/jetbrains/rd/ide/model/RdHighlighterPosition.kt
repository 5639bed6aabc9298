/*
 * Carries a highlighter's id together with its start and end offsets across the protocol. Because
 * it is a data class, the language supplies equals, hashCode and copy over all three fields, so
 * only the marshaller and printing are written out here. On the wire the value is a long followed
 * by two ints, in field order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Where a highlighter, by its id, stands in the host's document now.
 */
data class RdHighlighterPosition (
    val id: Long,
    val startOffset: Int,
    val endOffset: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdHighlighterPosition> {
        override val _type: KClass<RdHighlighterPosition> = RdHighlighterPosition::class
        
        /**
         * Kotlin evaluates arguments left to right, so the long and the two ints are read in the
         * order write emits them. Reordering the constructor parameters would therefore change the
         * wire format this line expects.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdHighlighterPosition  =
            RdHighlighterPosition(buffer.readLong(), buffer.readInt(), buffer.readInt())
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdHighlighterPosition)  {
            buffer.writeLong(value.id)
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdHighlighterPosition (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Overrides the data-class toString so that it matches the pretty-printed form.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
