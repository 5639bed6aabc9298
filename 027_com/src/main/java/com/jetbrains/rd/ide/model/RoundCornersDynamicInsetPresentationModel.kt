/*
 * Adds an integer right corner radius to a dynamic inset presentation and serializes both through
 * its companion marshaller. Write emits the wrapped presentation polymorphically first and the
 * radius as an int after it. Read consumes them in that same order and then passes them to the
 * constructor in its own parameter order. The presentation is handed up to
 * DynamicInsetPresentationModel, while equality, hashing and printing use both values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RoundCornersDynamicInsetPresentationModel (
    val rightCornerRadius: Int,
    presentation: InlayPresentationModel
) : DynamicInsetPresentationModel(presentation)
 {
    //companion
    
    companion object : IMarshaller<RoundCornersDynamicInsetPresentationModel> {
        override val _type: KClass<RoundCornersDynamicInsetPresentationModel> = RoundCornersDynamicInsetPresentationModel::class
        
        override val id: RdId get() = RdId(1211194922384018286)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RoundCornersDynamicInsetPresentationModel  {
            // The read order must mirror write, presentation before radius, even though the
            // constructor lists the radius first; swapping either side would misread the stream.
            val presentation = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
            val rightCornerRadius = buffer.readInt()
            return RoundCornersDynamicInsetPresentationModel(rightCornerRadius, presentation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RoundCornersDynamicInsetPresentationModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
            buffer.writeInt(value.rightCornerRadius)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RoundCornersDynamicInsetPresentationModel
        
        // Both fields must match, and the class check above already rules out subclasses.
        if (rightCornerRadius != other.rightCornerRadius) return false
        if (presentation != other.presentation) return false
        
        return (true)
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Worked example: radius 4 and a presentation hash of 10 give (0*31+4)*31+10 = 134; large
        // values wrap on Int overflow without an error.
        __r = __r*31 + rightCornerRadius.hashCode()
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RoundCornersDynamicInsetPresentationModel (")
        printer.indent {
            print("rightCornerRadius = "); rightCornerRadius.print(printer); println()
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Builds the single-line form by printing into a new printer in single-line mode.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
