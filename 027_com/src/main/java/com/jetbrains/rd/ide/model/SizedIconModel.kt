/*
 * Wraps a base IconModel with a width and a height to form another IconModel, and supplies its
 * wire format, value equality and text form. The companion marshaller writes width, then height,
 * then the base polymorphically, so any IconModel subtype can be nested as the base, including
 * another SizedIconModel. Read must take the fields back in that same order. equals and hashCode
 * cover all three fields, and toString renders through print on a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SizedIconModel (
    val width: Int,
    val height: Int,
    val base: IconModel
) : IconModel()  {
    
    companion object : IMarshaller<SizedIconModel> {
        override val id: RdId get() = RdId(3091827971620881376)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SizedIconModel  {
            // The two ints are read before the base, mirroring write. No range check is made, so
            // zero or negative sizes pass through unchanged.
            val width = buffer.readInt()
            val height = buffer.readInt()
            val base = ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) as IconModel
            return SizedIconModel(width, height, base)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SizedIconModel)  {
            buffer.writeInt(value.width)
            buffer.writeInt(value.height)
            ctx.serializers.writePolymorphic(ctx, buffer, value.base)
        }
        
        override val _type: KClass<SizedIconModel> = SizedIconModel::class
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as SizedIconModel
        
        if (width != other.width) return false
        if (height != other.height) return false
        if (base != other.base) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Each field folds in as r*31 + hash. For example, width 16 and height 16 give 0*31+16 =
        // 16 and then 16*31+16 = 512, before the base is added as 512*31 + base.hashCode().
        __r = __r*31 + width.hashCode()
        __r = __r*31 + height.hashCode()
        __r = __r*31 + base.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SizedIconModel (")
        printer.indent {
            print("width = "); width.print(printer); println()
            print("height = "); height.print(printer); println()
            print("base = "); base.print(printer); println()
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
