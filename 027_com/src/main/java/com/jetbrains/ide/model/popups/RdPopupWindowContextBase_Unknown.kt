/*
 * Stands in for a popup window context whose type id this side does not recognise. It keeps that
 * id and the raw payload bytes so the value can be written out again unchanged. The marshaller's
 * read always throws, so instances come only from the constructor.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdPopupWindowContextBase_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdPopupWindowContextBase(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdPopupWindowContextBase_Unknown> {
        override val _type: KClass<RdPopupWindowContextBase_Unknown> = RdPopupWindowContextBase_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override val id: RdId get() = RdId(-8644506208951072332)
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupWindowContextBase_Unknown {
            // Reading this type through its marshaller is not supported and always fails.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupWindowContextBase_Unknown) {
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // Writes back only the captured payload bytes, without an rdid, unlike the other models'
        // write methods.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        // Equality checks only the exact class, so any two instances are equal whatever their
        // unknownId or bytes.
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as RdPopupWindowContextBase_Unknown
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // A constant 0 keeps hashCode consistent with equals, which treats all instances as equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPopupWindowContextBase_Unknown (")
        printer.print(")")
    }
    
    /**
     * Renders the same output as print, on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().apply { print(this) }.toString()
}
