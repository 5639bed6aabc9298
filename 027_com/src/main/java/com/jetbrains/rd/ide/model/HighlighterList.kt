/*
 * Carries a list of highlighter elements across the protocol and prints it for logs. The companion
 * marshaller reads and writes the list by handing each element to HighlighterElement's own read
 * and write, so the order on the wire matches the list order. print and toString share one
 * rendering.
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
 * The highlighters sent to a client in one batch.
 */
class HighlighterList (
    val elements: List<HighlighterElement>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<HighlighterList> {
        override val _type: KClass<HighlighterList> = HighlighterList::class
        
        /**
         * Builds the list by calling HighlighterElement.read once per stored element, on the same
         * context and buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlighterList  =
            HighlighterList(buffer.readList { HighlighterElement.read(ctx, buffer) })
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlighterList)  {
            buffer.writeList(value.elements) { v -> HighlighterElement.write(ctx, this, v) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HighlighterList (")
        printer.indent {
            print("elements = "); elements.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
