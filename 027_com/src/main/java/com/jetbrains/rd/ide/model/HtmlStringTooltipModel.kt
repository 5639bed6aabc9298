/*
 * Tooltip content with optional HTML text and an optional description. Each nullable string
 * travels as a presence flag, followed by the string only when the flag is true. Read checks the
 * flag before reading, so nulls survive the round trip. Equality and hashing treat two nulls in
 * the same field as equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class HtmlStringTooltipModel (
    val htmlText: String?,
    val description: String?
) : com.jetbrains.rd.ide.model.TooltipModel() {
    
    companion object : IMarshaller<com.jetbrains.rd.ide.model.HtmlStringTooltipModel> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<com.jetbrains.rd.ide.model.HtmlStringTooltipModel> = com.jetbrains.rd.ide.model.HtmlStringTooltipModel::class as KClass<com.jetbrains.rd.ide.model.HtmlStringTooltipModel>
        override val id: RdId get() = RdId(7392859011664659093)
    
        @Suppress("UNUSED_VARIABLE")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): com.jetbrains.rd.ide.model.HtmlStringTooltipModel  {
            // Reads must follow the write order, htmlText then description. Each readBoolean
            // decides whether a string follows.
            val htmlText = if (buffer.readBoolean()) buffer.readString() else null
            val description = if (buffer.readBoolean()) buffer.readString() else null
            val res = com.jetbrains.rd.ide.model.HtmlStringTooltipModel (htmlText, description)
    
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: com.jetbrains.rd.ide.model.HtmlStringTooltipModel)  {
            value.write(ctx, buffer)
        }
    }
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // Example: with htmlText null and description "x", write emits false, then true, then "x".
        // A false flag is never followed by string data.
        htmlText.let {
            if (it != null) {buffer.writeBoolean(true)
                buffer.writeString(it)
            } else {
                buffer.writeBoolean(false)
            }
        }
        description.let {
            if (it != null) {buffer.writeBoolean(true)
                buffer.writeString(it)
            } else {
                buffer.writeBoolean(false)
            }
        }
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison keeps other TooltipModel subtypes from ever being equal to this
        // one.
        if (other == null || other::class != this::class) return false
        
        other as HtmlStringTooltipModel
        
        if (htmlText != other.htmlText) return false
        if (description != other.description) return false
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        // A null field adds 0, so with both fields null the hash is 0*31+0 = 0.
        __r = __r*31 + (if (htmlText != null) htmlText.hashCode() else 0)
        __r = __r*31 + (if (description != null) description.hashCode() else 0)
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("HtmlStringTooltipModel (")
        printer.indent {
            print("htmlText = "); htmlText.print(printer); println()
            print("description = "); description.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Uses the same print override in single-line mode, so toString shows both fields, including
     * null ones.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
