/*
 * Describes a destination-side event: the connection named by its key is ready. It carries nothing
 * beyond the key held in RdDestinationConnectionEvent. Its marshaller writes only the key, so its
 * payload is exactly one serialized RdConnectionKey. Equality, hashing and printing all depend on
 * that key alone.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdConnectionReady (
    key: RdConnectionKey
) : RdDestinationConnectionEvent(key) {
    //companion
    
    companion object : IMarshaller<RdConnectionReady> {
        override val _type: KClass<RdConnectionReady> = RdConnectionReady::class
        override val id: RdId get() = RdId(1944400085704723712)
        
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConnectionReady  {
            // Nothing follows the key on the wire, so reading stops right after it.
            val key = RdConnectionKey.read(ctx, buffer)
            return RdConnectionReady(key)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConnectionReady)  {
            RdConnectionKey.write(ctx, buffer, value.key)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes keeps an instance of another event class with the same key
        // from counting as equal.
        if (other == null || other::class != this::class) return false
        
        other as RdConnectionReady
        
        if (key != other.key) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a single field the result is 0*31 plus the key's hash, which is just the key's
        // hash.
        __r = __r*31 + key.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdConnectionReady (")
        printer.indent {
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Creates a fresh single-line printer, runs print into it and returns the collected text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
