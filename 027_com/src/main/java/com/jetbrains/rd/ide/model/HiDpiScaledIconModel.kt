/*
 * Holds an icon's pixel height and width together with an interned icon body wrapper, and lets the
 * rd protocol send it through its companion marshaller. Reading and writing follow the same fixed
 * order: height as an int, then width as an int, then the wrapper through the "Protocol" intern
 * root. Equality and hashing cover all three fields, and toString reuses the pretty printer on a
 * single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class HiDpiScaledIconModel (  
    val height : Int,
    val width : Int,
    val wrapper : IconBodyInternWrapper
) :  IconModel()
 {
    companion object : IMarshaller<HiDpiScaledIconModel> {
        override val _type: KClass<HiDpiScaledIconModel> = HiDpiScaledIconModel::class
        
        override val id : RdId get() = RdId(-8997745813255750803L) 
        /**
         * Fields must be read in the same order the private write puts them out, height, width,
         * then wrapper; swapping any two would misread every following value in the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HiDpiScaledIconModel  {
            val height = buffer.readInt()
            val width = buffer.readInt()
            // The wrapper goes through the "Protocol" intern root when one is registered
            val wrapper = ctx.readInterned(buffer, "Protocol") { _, _ -> IconBodyInternWrapper.read(ctx, buffer) }
            return HiDpiScaledIconModel(height, width, wrapper)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HiDpiScaledIconModel)  {
            // Delegates to the private instance write, so the field layout is defined in one place
            // only.
            value.write(ctx, buffer)
        }
        
    }
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeInt(height)
        buffer.writeInt(width)
        // Uses the same "Protocol" intern key as read, so both sides agree on where the wrapper's
        // interned value is resolved.
        ctx.writeInterned(buffer, wrapper, "Protocol") { _, _, internedValue -> IconBodyInternWrapper.write(ctx, buffer, internedValue) }
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes means an instance of any other IconModel subclass is never
        // equal, even with matching height, width and wrapper.
        if (other == null || other.javaClass != javaClass) return false
        
        other as HiDpiScaledIconModel
        
        if (height != other.height) return false
        if (width != other.width) return false
        if (wrapper != other.wrapper) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds each field's hash in declaration order with multiplier 31, so models with equal
        // fields always produce equal hashes.
        var __r = 0
        __r = __r*31 + height.hashCode()
        __r = __r*31 + width.hashCode()
        __r = __r*31 + wrapper.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HiDpiScaledIconModel (")
        printer.indent {
            print("height = "); height.print(printer); println()
            print("width = "); width.print(printer); println()
            print("wrapper = "); wrapper.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * A fresh single-line printer receives the same output as print, so the nested lines collapse
     * into one string.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
