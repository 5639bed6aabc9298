/*
 * Pairs a color with a keepGray flag and converts the pair to and from the rd wire format. The
 * companion marshaller writes the color polymorphically first and the flag second, and reads them
 * in that same order. Equality and hashing use both fields, and pretty-printing prints both.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Unlike the chooser options, color is required here. A null color cannot be marshalled through
 * this type.
 */
data class ColorFilterModel (
    val color: AbstractColor,
    val keepGray: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ColorFilterModel> {
        override val _type: KClass<ColorFilterModel> = ColorFilterModel::class
        override val id: RdId get() = RdId(5901505805802698081)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorFilterModel  {
            // The concrete AbstractColor subclass is resolved through ctx.serializers, and the
            // result is cast back to the base type.
            val color = ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor
            val keepGray = buffer.readBool()
            return ColorFilterModel(color, keepGray)
        }
        
        /**
         * The color must come before keepGray, matching read. Reversing the order would make the
         * reader treat the flag bytes as a color.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorFilterModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.color)
            buffer.writeBool(value.keepGray)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ColorFilterModel
        
        if (color != other.color) return false
        if (keepGray != other.keepGray) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Example: with keepGray true, the result is color.hashCode()*31 + 1231, because Boolean
        // true hashes to 1231 and false to 1237.
        __r = __r*31 + color.hashCode()
        __r = __r*31 + keepGray.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorFilterModel (")
        // Prints each field on its own indented line between the header and the closing
        // parenthesis.
        printer.indent {
            print("color = "); color.print(printer); println()
            print("keepGray = "); keepGray.print(printer); println()
        }
        printer.print(")")
    }
}
