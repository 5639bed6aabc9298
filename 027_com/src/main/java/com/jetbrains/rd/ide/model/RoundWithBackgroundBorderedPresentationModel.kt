/*
 * Adds an integer border width to a delegating presentation and serializes both through its
 * companion marshaller. Write emits the wrapped presentation polymorphically and then the width as
 * an int. Read takes them back in that order before calling the constructor, which takes the width
 * first. The presentation goes up to BaseStaticDelegatePresentationModel, and equality, hashing
 * and printing combine it with the width.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RoundWithBackgroundBorderedPresentationModel (
    val borderWidth: Int,
    presentation: InlayPresentationModel
) : BaseStaticDelegatePresentationModel(presentation)
 {
    //companion
    
    companion object : IMarshaller<RoundWithBackgroundBorderedPresentationModel> {
        override val _type: KClass<RoundWithBackgroundBorderedPresentationModel> = RoundWithBackgroundBorderedPresentationModel::class
        
        override val id: RdId get() = RdId(-4831859733187582027)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RoundWithBackgroundBorderedPresentationModel  {
            // The presentation must be read before the width, matching write below; reading the
            // int first would take bytes that belong to the presentation.
            val presentation = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
            val borderWidth = buffer.readInt()
            return RoundWithBackgroundBorderedPresentationModel(borderWidth, presentation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RoundWithBackgroundBorderedPresentationModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
            buffer.writeInt(value.borderWidth)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Matching classes exactly means subclasses never compare equal to this model.
        if (other == null || other::class != this::class) return false
        
        other as RoundWithBackgroundBorderedPresentationModel
        
        // Both the width and the wrapped presentation have to be equal.
        if (borderWidth != other.borderWidth) return false
        if (presentation != other.presentation) return false
        
        return (true)
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Worked example: a border width of 2 and a presentation hash of 7 give (0*31+2)*31+7 =
        // 69; larger values overflow and wrap silently.
        __r = __r*31 + borderWidth.hashCode()
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RoundWithBackgroundBorderedPresentationModel (")
        printer.indent {
            // The width is printed before the presentation, which is the reverse of the order on
            // the wire.
            print("borderWidth = "); borderWidth.print(printer); println()
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * print fills a new single-line printer, and its text becomes the result.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
