/*
 * Represents the event that input on the destination side of a connection has shut down,
 * identified only by its connection key, with a companion marshaller that serializes it. The
 * companion's read takes a key from the buffer and wraps it in a new instance; its write delegates
 * to the instance's private write, which emits just that key. Equality, hash and printed form
 * depend on the key and nothing else.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdConnectionDestinationInputShutdown (
    key: RdConnectionKey
) : RdDestinationConnectionEvent(
    key
) {
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // Only the key is written, in the same form RdConnectionKey.read expects in the
        // companion's read.
        RdConnectionKey.write(ctx, buffer, key)
    }
    //companion
    
    companion object : IMarshaller<RdConnectionDestinationInputShutdown> {
        override val _type: KClass<RdConnectionDestinationInputShutdown> = RdConnectionDestinationInputShutdown::class
        /**
         * Recomputed on each access from a constant, so every call yields an equal id.
         */
        override val id: RdId get() = RdId(-6467661745056819115)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConnectionDestinationInputShutdown  {
            val key = RdConnectionKey.read(ctx, buffer)
            return RdConnectionDestinationInputShutdown(key)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConnectionDestinationInputShutdown)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same runtime class, so an output-shutdown event with an equal key
        // does not compare equal.
        if (other == null || other::class != this::class) return false
        
        other as RdConnectionDestinationInputShutdown
        
        if (key != other.key) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With __r starting at 0, the result is just the key's hash, consistent with equals.
        __r = __r*31 + key.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdConnectionDestinationInputShutdown (")
        printer.indent {
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print with a single-line printer, so toString and print stay in agreement.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
