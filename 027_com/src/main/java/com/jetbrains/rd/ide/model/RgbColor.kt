/*
 * Represents a color as three integer channels and serializes it as three consecutive ints in red,
 * green, blue order through the companion marshaller. Equality and hashing use the three channels
 * and the exact runtime class. toString reuses the pretty printer in single-line mode.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RgbColor (
    val red: Int,
    val green: Int,
    val blue: Int
) : AbstractColor() {
    
    companion object : IMarshaller<RgbColor> {
        override val _type: KClass<RgbColor> = RgbColor::class
        
        override val id: RdId get() = RdId(18555247894473)
        
        /**
         * No range check is made, so any int read is accepted as a channel; the read order must
         * match write.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RgbColor  {
            val red = buffer.readInt()
            val green = buffer.readInt()
            val blue = buffer.readInt()
            return RgbColor(red, green, blue)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RgbColor)  {
            buffer.writeInt(value.red)
            buffer.writeInt(value.green)
            buffer.writeInt(value.blue)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RgbColor
        
        if (red != other.red) return false
        if (green != other.green) return false
        if (blue != other.blue) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // For red=1, green=2, blue=3 this gives ((0*31+1)*31+2)*31+3 = 1026, since an Int hashes
        // to its own value.
        __r = __r*31 + red.hashCode()
        __r = __r*31 + green.hashCode()
        __r = __r*31 + blue.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RgbColor (")
        printer.indent {
            print("red = "); red.print(printer); println()
            print("green = "); green.print(printer); println()
            print("blue = "); blue.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // Single-line mode makes toString reuse the same print method that otherwise produces
        // multi-line output.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
