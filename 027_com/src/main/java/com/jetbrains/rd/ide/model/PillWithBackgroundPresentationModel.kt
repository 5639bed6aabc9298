/*
 * Defines an inlay presentation that wraps another presentation and adds a background alpha, along
 * with its marshaller. The wrapped presentation is sent polymorphically, so its concrete subtype
 * is recreated on the reading side, and it is followed by the alpha as a float. The read order
 * must match the write order: presentation first, then alpha. The constructor argument order is
 * the reverse of that, so read passes the values into the constructor in swapped order. Equality
 * and hashing cover both the alpha and the wrapped presentation.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class PillWithBackgroundPresentationModel(
    val backgroundAlpha: Float,
    presentation: InlayPresentationModel
) : BaseStaticDelegatePresentationModel(presentation)  {
    //companion
    
    companion object : IMarshaller<PillWithBackgroundPresentationModel> {
        override val id: RdId get() = RdId(8569781218030144111L)
        
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<PillWithBackgroundPresentationModel> = PillWithBackgroundPresentationModel::class as KClass<PillWithBackgroundPresentationModel>
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PillWithBackgroundPresentationModel  {
            // readPolymorphic returns the base type, so the result is cast back to
            // InlayPresentationModel before the constructor takes it.
            val presentation = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
            val backgroundAlpha = buffer.readFloat()
            val res = PillWithBackgroundPresentationModel(backgroundAlpha, presentation)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PillWithBackgroundPresentationModel)  {
            // Writes the type id along with the data, which lets readPolymorphic pick the matching
            // subtype marshaller.
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
            buffer.writeFloat(value.backgroundAlpha)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as PillWithBackgroundPresentationModel
        
        if (backgroundAlpha != other.backgroundAlpha) return false
        if (presentation != other.presentation) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash combines the float bits and the presentation hash with 31, wrapping on
        // overflow: for an alpha of 1.0f the bits are 1065353216, and 1065353216*31 wraps to
        // -1333788672 before presentation.hashCode() is added.
        __r = __r*31 + backgroundAlpha.hashCode()
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PillWithBackgroundPresentationModel (")
        printer.indent {
            print("backgroundAlpha = "); backgroundAlpha.print(printer); println()
            // Prints the wrapped presentation nested inside this object's indented block, so
            // nested models appear as a tree.
            print("presentation = "); presentation.print(printer); println()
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
