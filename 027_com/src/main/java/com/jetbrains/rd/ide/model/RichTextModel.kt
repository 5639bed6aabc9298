/*
 * Rich text held as an ordered list of RichStringModel parts, with each part marshalled as a list
 * element through RichStringModel's string marshaller. Equality and hashing follow the list, so
 * parts [a, b] equal another [a, b] but not [b, a].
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
 * A text in parts, as a client shows it.
 */
class RichTextModel (
    val parts: List<RichStringModel>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RichTextModel> {
        override val _type: KClass<RichTextModel> = RichTextModel::class
        
        /**
         * Rebuilds the parts in the order write emitted them. An empty list gives a model with no
         * parts, which equals any other empty model.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RichTextModel  = RichTextModel(buffer.readList { RichStringModel.read(ctx, buffer) })
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RichTextModel)  {
            // Each part is written by RichStringModel.write, the same marshaller read uses for the
            // elements.
            buffer.writeList(value.parts) { v -> RichStringModel.write(ctx, this, v) }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  = this === other || (other is RichTextModel && parts == other.parts)
    //hash code trait
    override fun hashCode(): Int  = parts.hashCode()
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RichTextModel (")
        printer.indent {
            // Prints the whole parts list under a single parts entry.
            print("parts = "); parts.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
