/*
 * An AbstractColor that pairs an RgbaColor for a light variant with one for a dark variant. The
 * companion marshaller delegates to RgbaColor's marshaller. It writes the light color and then the
 * dark color, and reads them back in the same order. Equality, hashing and printing use both
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class DualColor (
    val lightColor: RgbaColor,
    val darkColor: RgbaColor
) : AbstractColor() {
    //companion
    
    companion object : IMarshaller<DualColor> {
        override val _type: KClass<DualColor> = DualColor::class
        override val id: RdId get() = RdId(563657632545140L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DualColor  {
            // The read order must mirror write: light first, then dark. Swapping them would
            // silently exchange the two colors.
            val lightColor = RgbaColor.read(ctx, buffer)
            val darkColor = RgbaColor.read(ctx, buffer)
            return DualColor(lightColor, darkColor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DualColor)  {
            RgbaColor.write(ctx, buffer, value.lightColor)
            RgbaColor.write(ctx, buffer, value.darkColor)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class must match, so an instance of a subclass never equals a DualColor.
        if (other == null || other::class != this::class) return false
        
        other as DualColor
        
        if (lightColor != other.lightColor) return false
        if (darkColor != other.darkColor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Fields are folded in order. For example, a light hash of 2 and a dark hash of 5 give
        // 0*31+2 = 2 and then 2*31+5 = 67. Exchanging light and dark usually gives a different
        // hash.
        __r = __r*31 + lightColor.hashCode()
        __r = __r*31 + darkColor.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DualColor (")
        printer.indent {
            print("lightColor = "); lightColor.print(printer); println()
            print("darkColor = "); darkColor.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders the same output as print, but collapsed onto one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
