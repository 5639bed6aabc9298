/*
 * Represents the output-side counterpart of the input-shutdown event: a listener connection event
 * that holds only a RdConnectionKey. Its companion marshaller serializes just that key under its
 * own RdId. Equality and hashing use the key together with the exact class, so the two shutdown
 * kinds stay distinct even when their keys match.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdConnectionAcceptedSocketOutputShutdown (
    key: RdConnectionKey
) : com.jetbrains.codeWithMe.model.RdListenerConnectionEvent(key) {
    //companion
    
    companion object : IMarshaller<RdConnectionAcceptedSocketOutputShutdown> {
        override val _type: KClass<RdConnectionAcceptedSocketOutputShutdown> = RdConnectionAcceptedSocketOutputShutdown::class
        /**
         * This constant is the only thing that tells this type apart from the input-shutdown
         * event, because both serialize the same key layout.
         */
        override val id: RdId get() = RdId(-7688191317516687596L)
        
        /**
         * Only the key is read here, matching what write emits.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConnectionAcceptedSocketOutputShutdown  {
            val key = com.jetbrains.codeWithMe.model.RdConnectionKey.read(ctx, buffer)
            return RdConnectionAcceptedSocketOutputShutdown(key)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConnectionAcceptedSocketOutputShutdown)  {
            com.jetbrains.codeWithMe.model.RdConnectionKey.write(ctx, buffer, value.key)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Checking the exact class rather than a type check keeps equal-keyed events of sibling
        // subclasses unequal.
        if (other == null || other::class != this::class) return false
        
        other as RdConnectionAcceptedSocketOutputShutdown
        
        if (key != other.key) return false
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash reduces to the key's own hash, for example 7 for a key hash of 7.
        __r = __r*31 + key.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdConnectionAcceptedSocketOutputShutdown (")
        printer.indent {
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String {
        // The printer builds the same layout as print but on a single line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
