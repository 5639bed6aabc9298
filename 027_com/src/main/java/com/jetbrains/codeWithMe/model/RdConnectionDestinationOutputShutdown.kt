/*
 * Represents the event that output on the destination side of a connection has shut down, holding
 * just a connection key, and supplies a companion marshaller for it. Deserialization reads the key
 * and constructs a new instance; serialization goes through the instance's private write, which
 * puts that one key into the buffer. Because no other state exists, equals, hashCode and the
 * printed form all follow the key alone.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdConnectionDestinationOutputShutdown (
    key: RdConnectionKey
) : RdDestinationConnectionEvent(
    key
) {
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // Writes the key as the sole payload; the companion's read relies on nothing else
        // following it.
        RdConnectionKey.write(ctx, buffer, key)
    }
    //companion
    
    companion object : IMarshaller<RdConnectionDestinationOutputShutdown> {
        override val _type: KClass<RdConnectionDestinationOutputShutdown> = RdConnectionDestinationOutputShutdown::class
        /**
         * A new RdId is created from this constant each time the property is read.
         */
        override val id: RdId get() = RdId(6959225157475104002)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConnectionDestinationOutputShutdown  {
            val key = RdConnectionKey.read(ctx, buffer)
            return RdConnectionDestinationOutputShutdown(key)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConnectionDestinationOutputShutdown)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An exact class check: an input-shutdown event carrying the same key is still unequal to
        // this one.
        if (other == null || other::class != this::class) return false
        
        other as RdConnectionDestinationOutputShutdown
        
        if (key != other.key) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // 0*31 plus the key hash leaves the key hash unchanged, so equal keys give equal hashes.
        __r = __r*31 + key.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdConnectionDestinationOutputShutdown (")
        printer.indent {
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Built by running print against a single-line PrettyPrinter and taking its text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
