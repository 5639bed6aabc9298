/*
 * Marks a popup context with no data of its own, so only its type carries meaning. The marshaller
 * writes no bytes, and `read` builds a fresh instance without consuming any. All instances
 * therefore behave as one value: they compare equal to each other and share a hash of 0.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdMousePositionContext : RdPopupWindowContextBase()  {
    
    companion object : IMarshaller<RdMousePositionContext> {
        override val _type: KClass<RdMousePositionContext> = RdMousePositionContext::class
        @Suppress("UNCHECKED_CAST")
        override val id: RdId get() = RdId(-2115714595503242714L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdMousePositionContext  {
            return RdMousePositionContext()
        }
        
        /**
         * The payload is empty, so `read` must likewise consume nothing, or it would shift
         * whatever follows in the buffer.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMousePositionContext)  {
        }
        
        
    }
    /**
     * Any two instances of exactly this class are equal, since there are no fields to compare.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        return true
    }
    /**
     * A constant 0 stays consistent with `equals`, which treats all instances as equal.
     */
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdMousePositionContext (")
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
