/*
 * Carries a completion item's presentation as an ordered list of parts and converts it to and from
 * the protocol buffer. The companion's read and write pass each element to
 * CompletionPresentationPart's own read and write. The wire form of a model is therefore those
 * part encodings in list order. equals, hashCode and print look only at parts, and toString goes
 * through print with a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A completion item's presentation: its parts in the order they were appended (see the backend's CompletionItemTextBuilder).
 */
class CompletionPresentationModel (
    val parts: List<CompletionPresentationPart>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CompletionPresentationModel> {
        override val _type: KClass<CompletionPresentationModel> = CompletionPresentationModel::class
        override val id: RdId get() = RdId(-4735505598723657824)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionPresentationModel  {
            // readList rebuilds the parts in wire order; an empty list on the wire gives a model
            // with no parts.
            val parts = buffer.readList { CompletionPresentationPart.read(ctx, buffer) }
            return CompletionPresentationModel(parts)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionPresentationModel)  {
            buffer.writeList(value.parts) { v -> CompletionPresentationPart.write(ctx, buffer, v) }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as CompletionPresentationModel
        
        // List equality depends on order, so the same parts in a different order make two unequal
        // models.
        if (parts != other.parts) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Because the seed is 0, the result is just parts.hashCode(), which matches what equals
        // compares.
        __r = __r*31 + parts.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompletionPresentationModel (")
        printer.indent {
            print("parts = "); parts.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
