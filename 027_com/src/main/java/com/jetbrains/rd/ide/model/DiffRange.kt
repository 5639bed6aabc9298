/*
 * Carries two integer ranges, start1..end1 and start2..end2, as one value that can cross the rd
 * protocol and be pretty-printed. The companion marshaller builds an instance from four buffer
 * ints, and writing hands off to the instance, which emits the same four ints. Equality, hashing
 * and printing each cover all four fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class DiffRange (
    val start1: Int,
    val end1: Int,
    val start2: Int,
    val end2: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<DiffRange> {
        override val _type: KClass<DiffRange> = DiffRange::class
        override val id: RdId get() = RdId(563331760356709L)
        
        /**
         * Reads the ints in the fixed order start1, end1, start2, end2, and ctx goes unused; this
         * order must mirror the private write.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffRange  {
            val start1 = buffer.readInt()
            val end1 = buffer.readInt()
            val start2 = buffer.readInt()
            val end2 = buffer.readInt()
            return DiffRange(start1, end1, start2, end2)
        }
        
        /**
         * Hands off to the instance's private write, so the field order sits beside the fields
         * themselves.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffRange)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // The order must match read. All four are untagged ints, so swapping two lines would
        // silently swap fields on the reading side.
        buffer.writeInt(start1)
        buffer.writeInt(end1)
        buffer.writeInt(start2)
        buffer.writeInt(end2)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Needs the exact same runtime class, not merely a DiffRange-compatible one.
        if (other == null || other::class != this::class) return false
        
        other as DiffRange
        
        if (start1 != other.start1) return false
        if (end1 != other.end1) return false
        if (start2 != other.start2) return false
        if (end2 != other.end2) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the fields with multiplier 31; for (1,2,3,4) the running value goes 1, 33, 1026,
        // 31810.
        var __r = 0
        __r = __r*31 + start1.hashCode()
        __r = __r*31 + end1.hashCode()
        __r = __r*31 + start2.hashCode()
        __r = __r*31 + end2.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints a header line, one indented "name = value" line per field, then the closing
        // parenthesis with no trailing newline.
        printer.println("DiffRange (")
        printer.indent {
            print("start1 = "); start1.print(printer); println()
            print("end1 = "); end1.print(printer); println()
            print("start2 = "); start2.print(printer); println()
            print("end2 = "); end2.print(printer); println()
        }
        printer.print(")")
    }
}
