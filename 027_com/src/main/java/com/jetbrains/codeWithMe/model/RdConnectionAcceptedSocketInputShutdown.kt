/*
 * Represents a listener connection event whose only data is a RdConnectionKey. Its companion is
 * the marshaller that reads and writes that key under a fixed RdId. Equality and hashing depend on
 * the key and on the exact class, and toString renders the pretty-printed form on a single line.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdConnectionAcceptedSocketInputShutdown (
    key: RdConnectionKey
) : com.jetbrains.codeWithMe.model.RdListenerConnectionEvent(key) {
    //companion
    
    companion object : IMarshaller<RdConnectionAcceptedSocketInputShutdown> {
        override val _type: KClass<RdConnectionAcceptedSocketInputShutdown> = RdConnectionAcceptedSocketInputShutdown::class
        /**
         * This fixed id identifies this event type; the output-shutdown class uses a different
         * constant.
         */
        override val id: RdId get() = RdId(-989596446279279613L)
        
        /**
         * The wire form is just the key, so read consumes exactly what write produces and nothing
         * more.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConnectionAcceptedSocketInputShutdown  {
            val key = com.jetbrains.codeWithMe.model.RdConnectionKey.read(ctx, buffer)
            return RdConnectionAcceptedSocketInputShutdown(key)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConnectionAcceptedSocketInputShutdown)  {
            com.jetbrains.codeWithMe.model.RdConnectionKey.write(ctx, buffer, value.key)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class must match, so an output-shutdown event with the same key is not equal
        // to this one.
        if (other == null || other::class != this::class) return false
        
        other as RdConnectionAcceptedSocketInputShutdown
        
        if (key != other.key) return false
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The result equals key.hashCode(), because 0*31 adds nothing; for example, a key hash of
        // 7 gives 7.
        __r = __r*31 + key.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdConnectionAcceptedSocketInputShutdown (")
        printer.indent {
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String {
        // A singleLine printer collapses the multi-line layout produced by print into one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
