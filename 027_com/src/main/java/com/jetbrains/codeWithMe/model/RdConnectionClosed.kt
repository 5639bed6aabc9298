/*
 * Carries a connection-closed event whose only data is a connection key, and pairs it with a
 * companion marshaller that moves that key to and from a buffer. Reading builds a fresh instance
 * from the key it reads, and writing hands off to the instance's private write, so both directions
 * handle the same single field.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdConnectionClosed (
    key: RdConnectionKey
) : RdListenerConnectionEvent(
    key
) {
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // The key is the whole serialized payload, so the companion's read must consume exactly
        // what this writes.
        RdConnectionKey.write(ctx, buffer, key)
    }
    //companion
    
    companion object : IMarshaller<RdConnectionClosed> {
        override val _type: KClass<RdConnectionClosed> = RdConnectionClosed::class
        /**
         * The getter builds a new RdId from the same fixed value on every access.
         */
        override val id: RdId get() = RdId(4936170435295238575)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConnectionClosed  {
            val key = RdConnectionKey.read(ctx, buffer)
            return RdConnectionClosed(key)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConnectionClosed)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Classes must match exactly, so an object of any other class is never equal, even with
        // the same key.
        if (other == null || other::class != this::class) return false
        
        other as RdConnectionClosed
        
        if (key != other.key) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from zero, this reduces to key.hashCode(), matching equals, which also looks
        // only at the key.
        __r = __r*31 + key.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdConnectionClosed (")
        printer.indent {
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders through print on a single-line printer, so the text is the same content print emits,
     * without line breaks.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
