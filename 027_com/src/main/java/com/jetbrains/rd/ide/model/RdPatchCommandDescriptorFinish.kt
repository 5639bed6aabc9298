/*
 * RdPatchCommandDescriptorFinish is a descriptor with no fields. Its meaning lies entirely in its
 * type. Reading it consumes nothing from the buffer, and writing it adds nothing. Any two
 * instances are equal and hash to 0.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdPatchCommandDescriptorFinish : RdPatchCommandDescriptorBase(
) {
    
    companion object : IMarshaller<RdPatchCommandDescriptorFinish> {
        override val _type: KClass<RdPatchCommandDescriptorFinish> = RdPatchCommandDescriptorFinish::class
        override val id: RdId get() = RdId(-7327068463443739350)
        
        /**
         * Nothing is read from the buffer, because the type id written by the polymorphic
         * serializer already says what this is.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchCommandDescriptorFinish {
            return RdPatchCommandDescriptorFinish(
            )
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchCommandDescriptorFinish) {
            value.write(ctx, buffer)
        }
    }
    
    /**
     * The body is empty on purpose, to match read: writing even one byte here would throw off the
     * reader's position for the next value.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    }
    
    
    /**
     * With no fields to compare, the class check is the only thing that decides equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdPatchCommandDescriptorFinish
        
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdPatchCommandDescriptorFinish (")
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
