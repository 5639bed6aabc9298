/*
 * Carries a chunk of bytes for one keyed connection together with an integer counter. It
 * serializes them as key, then counter, then byte array, and read must decode in that same order.
 * Because the payload is a ByteArray, equality and hashing are written to compare array contents
 * rather than array identity. As a result, two instances built from separately allocated but
 * identical bytes count as equal and hash alike. The counter is carried as given and is not
 * interpreted here.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdConnectionTraffic (
    val key: RdConnectionKey,
    val counter: Int,
    val bytes: ByteArray
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdConnectionTraffic> {
        override val _type: KClass<RdConnectionTraffic> = RdConnectionTraffic::class
        override val id: RdId get() = RdId(5447330919722005018)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConnectionTraffic  {
            val key = RdConnectionKey.read(ctx, buffer)
            val counter = buffer.readInt()
            // The byte array is read last, matching write; reordering the reads would misplace the
            // counter and the payload.
            val bytes = buffer.readByteArray()
            return RdConnectionTraffic(key, counter, bytes)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConnectionTraffic)  {
            RdConnectionKey.write(ctx, buffer, value.key)
            buffer.writeInt(value.counter)
            buffer.writeByteArray(value.bytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdConnectionTraffic
        
        if (key != other.key) return false
        if (counter != other.counter) return false
        // contentEquals compares element by element; plain != on arrays would treat two separately
        // created arrays with the same bytes as different.
        if (!(bytes contentEquals other.bytes)) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + key.hashCode()
        __r = __r*31 + counter.hashCode()
        // contentHashCode keeps the hash consistent with the content-based equals above; an empty
        // array contributes 1.
        __r = __r*31 + bytes.contentHashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdConnectionTraffic (")
        printer.indent {
            print("key = "); key.print(printer); println()
            print("counter = "); counter.print(printer); println()
            // The imported print extension renders the array's contents rather than its identity.
            print("bytes = "); bytes.print(printer); println()
        }
        printer.print(")")
    }
}
