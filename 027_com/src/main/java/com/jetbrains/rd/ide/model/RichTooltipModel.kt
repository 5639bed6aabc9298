/*
 * Carries one rich attributed text value as a tooltip and moves it to and from a protocol buffer
 * through its companion marshaller. Read and write hand the single field straight to
 * RichAttributedTextModel's own read and write, so the bytes are exactly that model's bytes with
 * nothing written ahead of them. Equality, hashing and printing all depend on that same field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RichTooltipModel (
    val richText: RichAttributedTextModel
) : TooltipModel()
 {
    //companion
    
    companion object : IMarshaller<RichTooltipModel> {
        override val _type: KClass<RichTooltipModel> = RichTooltipModel::class
        
        override val id: RdId get() = RdId(-5895974353001785835)
        
        /**
         * No type tag is read here, so the buffer must hold bytes written by
         * RichAttributedTextModel.write, which is what write below produces.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RichTooltipModel  {
            val richText = RichAttributedTextModel.read(ctx, buffer)
            return RichTooltipModel(richText)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RichTooltipModel)  {
            RichAttributedTextModel.write(ctx, buffer, value.richText)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes means an instance of a subclass is never equal to this one, even
        // when its text matches.
        if (other == null || other::class != this::class) return false
        
        other as RichTooltipModel
        
        if (richText != other.richText) return false
        
        return (true)
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field the result is just richText.hashCode(), because 0*31 adds nothing.
        __r = __r*31 + richText.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RichTooltipModel (")
        printer.indent {
            print("richText = "); richText.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
