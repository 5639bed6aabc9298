/*
 * Carries a pair of ints, from and to, across an rd protocol connection. The companion marshaller
 * writes from and then to as two ints and reads them back in the same order, so both sides must
 * keep that order. Equality, hashing and pretty printing each look at only these two fields.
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

data class Range (
    val from: Int,
    val to: Int
) : IPrintable {
    //statics
    companion object : IMarshaller<Range> {
        override val _type: KClass<Range> = Range::class
        /**
         * A getter, so a new RdId with the same value is built on every access; the marshaller is
         * identified by this id.
         */
        override val id: RdId get() = RdId(622681322)
        
        /**
         * Reads exactly two ints with no check between them, so from may be greater than to; bytes
         * for 3 then 7 yield Range(3, 7).
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): Range  {
            val from = buffer.readInt()
            val to = buffer.readInt()
            return Range(from, to)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Range)  {
            buffer.writeInt(value.from)
            buffer.writeInt(value.to)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class is compared, so an instance of any other class is never equal, even with
        // the same fields.
        if (other == null || other::class != this::class) return false
        
        other as Range
        
        if (from != other.from) return false
        if (to != other.to) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Int.hashCode is the value itself, so for Range(3, 7) this gives 0*31+3 = 3, then 3*31+7
        // = 100.
        var __r = 0
        __r = __r*31 + from.hashCode()
        __r = __r*31 + to.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Produces a multi-line form, with each field on its own indented line between "Range ("
        // and ")".
        printer.println("Range (")
        printer.indent {
            print("from = "); from.print(printer); println()
            print("to = "); to.print(printer); println()
        }
        printer.print(")")
    }
}
