/*
 * Wraps one polymorphic RdPatchCommandDescriptorBase as an RdPatchItem that is also an
 * RdTransparentItem. The marshaller hands the descriptor to ctx.serializers, which records its
 * concrete type on write and resolves it on read, so the descriptor is the only thing serialized.
 * Equality and hashing follow the descriptor alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdCommandItem (
    val descriptor: RdPatchCommandDescriptorBase
) : RdPatchItem(
), RdTransparentItem {
    //companion
    
    companion object : IMarshaller<RdCommandItem> {
        override val _type: KClass<RdCommandItem> = RdCommandItem::class
        override val id: RdId get() = RdId(-3835056579202351591L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCommandItem  {
            // readPolymorphic returns an instance of whichever registered subtype was written; the
            // cast narrows it to the declared base type.
            val descriptor = ctx.serializers.readPolymorphic(ctx, buffer, RdPatchCommandDescriptorBase) as RdPatchCommandDescriptorBase
            return RdCommandItem(descriptor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCommandItem)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.descriptor)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdCommandItem
        
        if (descriptor != other.descriptor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result is 0*31 + descriptor.hashCode(), so a descriptor hashing to
        // 7 yields 7. This agrees with equals, which compares only the descriptor.
        __r = __r*31 + descriptor.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCommandItem (")
        printer.indent {
            print("descriptor = "); descriptor.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // singleLine makes the indented layout produced by print come out on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
