/*
 * Pairs a timestamp with a generation counter and serializes both as two longs, timestamp first.
 * RdRetryResponse embeds it by calling this companion's read and write directly, so only the two
 * longs are written, with nothing ahead of them.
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

data class RdRetryTimestamp (
    val timestamp: Long,
    val generation: Long
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdRetryTimestamp> {
        override val _type: KClass<RdRetryTimestamp> = RdRetryTimestamp::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdRetryTimestamp  {
            // The read order must mirror the write order below; swapping the two lines would
            // silently exchange the two values.
            val timestamp = buffer.readLong()
            val generation = buffer.readLong()
            return RdRetryTimestamp(timestamp, generation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdRetryTimestamp)  {
            buffer.writeLong(value.timestamp)
            buffer.writeLong(value.generation)
        }
        
        
        override val id: RdId get() = RdId(-1403503286122808237L)
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as RdRetryTimestamp
        
        if (timestamp != other.timestamp) return false
        if (generation != other.generation) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // For timestamp 1 and generation 2, the hash is (0*31 + 1)*31 + 2 = 33.
        __r = __r*31 + timestamp.hashCode()
        __r = __r*31 + generation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Produces a multi-line block with each field indented; RdRetryResponse's toString reuses
        // it through its own single-line printer.
        printer.println("RdRetryTimestamp (")
        printer.indent {
            print("timestamp = "); timestamp.print(printer); println()
            print("generation = "); generation.print(printer); println()
        }
        printer.print(")")
    }
}
