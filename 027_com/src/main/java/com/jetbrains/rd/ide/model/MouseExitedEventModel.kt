/*
 * Models a mouse-exited event for an inlay that carries only the Long id inherited from
 * InlayMouseEvent. The companion marshaller reads and writes that one Long. Equality, hashing and
 * printing are based on the id alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class MouseExitedEventModel (
    id: Long
) : InlayMouseEvent(id)  {
    //companion
    
    companion object : IMarshaller<MouseExitedEventModel> {
        override val id: RdId get() = RdId(-8570951636054060226)
        
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<MouseExitedEventModel> = MouseExitedEventModel::class as KClass<MouseExitedEventModel>
        
        /**
         * Reads exactly one Long, mirroring the single writeLong in write. Changing either side on
         * its own would misalign the stream.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseExitedEventModel  {
            val id = buffer.readLong()
            return MouseExitedEventModel(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseExitedEventModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeLong(id)
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Returns false for null and for any other class, including other InlayMouseEvent subtypes
        // that have the same id.
        if (javaClass != other?.javaClass) return false
        
        other as MouseExitedEventModel
        
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Long.hashCode folds the high 32 bits into the low ones, so for id=5 the result is 0*31+5
        // = 5.
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("MouseExitedEventModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
