/*
 * Carries one attribute id string over the rd protocol. The companion marshaller writes it and
 * reads it back as a single string, and `print`/`toString` render it through a `PrettyPrinter`.
 * Being a data class, equality and hashing follow `attributeId`.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * How a client treats a highlighter of one kind, found by the kind's attribute id.
 */
data class HighlighterProperties (
    val attributeId: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<HighlighterProperties> {
        override val _type: KClass<HighlighterProperties> = HighlighterProperties::class
        
        /**
         * Must mirror `write`: exactly one string and nothing else, or the bytes after this object
         * would be misread.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlighterProperties  = HighlighterProperties(buffer.readString())
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlighterProperties)  {
            buffer.writeString(value.attributeId)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HighlighterProperties (")
        printer.indent {
            print("attributeId = "); attributeId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders through `print` with a single-line printer, so the indented layout collapses onto
     * one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
