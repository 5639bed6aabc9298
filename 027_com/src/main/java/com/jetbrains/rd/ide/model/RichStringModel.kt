/*
 * A single text part that travels as one string: write emits text with writeString and read
 * rebuilds it with readString. Equality and hashing come from the data class and depend only on
 * text.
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
 * One part of a rich text.
 */
data class RichStringModel (
    val text: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RichStringModel> {
        override val _type: KClass<RichStringModel> = RichStringModel::class
        
        /**
         * Reads exactly one string, matching the single writeString in write, so the next field in
         * the buffer starts right after it.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RichStringModel  = RichStringModel(buffer.readString())
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RichStringModel)  {
            buffer.writeString(value.text)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RichStringModel (")
        printer.indent {
            // text is the only field, so the printed block holds a single line inside the
            // parentheses.
            print("text = "); text.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Runs the same print through a printer in single-line mode.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
