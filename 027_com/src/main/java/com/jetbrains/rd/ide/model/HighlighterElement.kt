/*
 * Wraps a single highlighter model and moves it polymorphically, so the concrete highlighter type
 * goes with it. The class does not override equals or hashCode, so two elements are equal only
 * when they are the same object.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * One highlighter sent to a client, in whichever highlighter model its creator made.
 */
class HighlighterElement (
    val highlighter: HighlighterModel
) : IPrintable {
    //companion
    
    companion object : IMarshaller<HighlighterElement> {
        override val _type: KClass<HighlighterElement> = HighlighterElement::class
        
        /**
         * Read with no declaration argument, unlike the polymorphic reads that pass an abstract
         * declaration.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlighterElement  =
            HighlighterElement(ctx.serializers.readPolymorphic<HighlighterModel>(ctx, buffer))
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlighterElement)  {
            // Writes through the context's serializers, so the concrete highlighter type is kept
            // alongside the data.
            ctx.serializers.writePolymorphic(ctx, buffer, value.highlighter)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HighlighterElement (")
        printer.indent {
            // The nested highlighter prints itself into the same printer, inside the indented
            // block.
            print("highlighter = "); highlighter.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
