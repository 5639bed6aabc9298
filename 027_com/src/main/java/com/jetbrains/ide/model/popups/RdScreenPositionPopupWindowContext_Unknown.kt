/*
 * Holds a screen-position popup context of an unknown subtype: `x`, `y`, its type id and leftover
 * raw bytes. `write` emits `x`, `y`, then the raw bytes, mirroring
 * `RdScreenPositionPopupWindowContext.readUnknownInstance`, so the object passes on unchanged.
 * Equality, hashing and printing use only `x` and `y`.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdScreenPositionPopupWindowContext_Unknown (
    x: Int,
    y: Int,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdScreenPositionPopupWindowContext(x, y), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdScreenPositionPopupWindowContext_Unknown> {
        override val _type: KClass<RdScreenPositionPopupWindowContext_Unknown> = RdScreenPositionPopupWindowContext_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdScreenPositionPopupWindowContext_Unknown  {
            // Built only by `RdScreenPositionPopupWindowContext.readUnknownInstance`, which knows
            // the size bounding the raw bytes.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdScreenPositionPopupWindowContext_Unknown)  {
            // Must keep `x`, `y`, raw-bytes order; the raw part has no length prefix and is sized
            // on reading.
            buffer.writeInt(value.x)
            buffer.writeInt(value.y)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdScreenPositionPopupWindowContext_Unknown
        
        // Only coordinates are compared, so instances with different `unknownId` or `unknownBytes`
        // are equal.
        if (x != other.x) return false
        if (y != other.y) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Combines coordinates as 31 × x + y; e.g. x = 2, y = 3 gives 2 × 31 + 3 = 65.
        __r = __r*31 + x.hashCode()
        __r = __r*31 + y.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdScreenPositionPopupWindowContext_Unknown (")
        printer.indent {
            // Only coordinates are printed; id and raw bytes never appear.
            print("x = "); x.print(printer); println()
            print("y = "); y.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
