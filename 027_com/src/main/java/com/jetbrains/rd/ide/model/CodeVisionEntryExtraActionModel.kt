/*
 * Value pair travelling inside code vision entries. The companion marshaller writes displayText
 * and then actionId as two strings, and it reads them back in the same order. As a data class it
 * gets structural equals, hashCode and copy from its two properties.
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
 * An extra action of a code vision entry: its text and the id of the action it runs.
 */
data class CodeVisionEntryExtraActionModel (
    val displayText: String,
    val actionId: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CodeVisionEntryExtraActionModel> {
        override val _type: KClass<CodeVisionEntryExtraActionModel> = CodeVisionEntryExtraActionModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeVisionEntryExtraActionModel  {
            // The reads must follow write's order; swapping them would put the action id into the
            // display text on the receiving side.
            val displayText = buffer.readString()
            val actionId = buffer.readString()
            return CodeVisionEntryExtraActionModel(displayText, actionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeVisionEntryExtraActionModel)  {
            // Field order here is the wire contract that read above relies on.
            buffer.writeString(value.displayText)
            buffer.writeString(value.actionId)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeVisionEntryExtraActionModel (")
        printer.indent {
            // Each field is printed as a "name = value" line inside the indented block.
            print("displayText = "); displayText.print(printer); println()
            print("actionId = "); actionId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print with a single-line printer, so toString lists the same fields as print.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
