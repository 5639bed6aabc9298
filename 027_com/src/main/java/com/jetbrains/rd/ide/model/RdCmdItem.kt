/*
 * Wraps a single RdPatchCmdBase descriptor as a patch item that is also an RdTransparentItem. The
 * companion's read decodes the descriptor polymorphically and wraps it. The companion's write
 * hands off to the private write, which writes the descriptor polymorphically, so the wire form is
 * only the descriptor with its type information. Equality, hashing and printing all go through the
 * descriptor.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter

@Suppress("unused", "EmptyRange")
class RdCmdItem (
    val descriptor: RdPatchCmdBase

) : RdPatchItem(), RdTransparentItem{
    //companion
    
    companion object : IMarshaller<RdCmdItem> {
        @Suppress("HasPlatformType")
        override val _type = RdCmdItem::class
        
        @Suppress("UNUSED_PARAMETER")
        override val id: RdId get() = RdId(575103825499656L)
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCmdItem {
            // RdPatchCmdBase is passed as the abstract declaration for the polymorphic read. A
            // decoded value that is not an RdPatchCmdBase makes the cast throw ClassCastException.
            val descriptor = ctx.serializers.readPolymorphic(ctx, buffer, RdPatchCmdBase) as RdPatchCmdBase
            return RdCmdItem(descriptor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCmdItem) {
            // Hands off to the instance's private write, which mirrors read.
            value.write(ctx, buffer)
        }
        
    
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // Must stay a single polymorphic value, matching the single readPolymorphic call in read.
        ctx.serializers.writePolymorphic(ctx, buffer, descriptor)
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as RdCmdItem
        
        // Equality rests entirely on the descriptor's own equals.
        if (descriptor != other.descriptor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Starting from 0, the result is simply descriptor.hashCode(), because 0*31 + h = h.
        __r = __r*31 + descriptor.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdCmdItem (")
        printer.indent {
            // The descriptor prints itself nested and indented inside this item.
            print("descriptor = "); descriptor.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}
