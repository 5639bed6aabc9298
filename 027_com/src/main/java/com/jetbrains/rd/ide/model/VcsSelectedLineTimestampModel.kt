/*
 * Wraps a single offset timestamp as a subtype of the upgradable action timestamp. Its companion
 * serializes it by delegating entirely to the offset's marshaller, so its wire form is exactly
 * that of the offset.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class VcsSelectedLineTimestampModel (
    val offset: OffsetTimestampModel
) : UpgradableActionTimestampModel() {
    //companion
    
    companion object : IMarshaller<VcsSelectedLineTimestampModel> {
        override val _type: KClass<VcsSelectedLineTimestampModel> = VcsSelectedLineTimestampModel::class
        /**
         * This id equals the one VcsModel registers for this class name, so the lazy registration
         * resolves to this companion.
         */
        override val id: RdId get() = RdId(6069545575128791925L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): VcsSelectedLineTimestampModel  {
            val offset = OffsetTimestampModel.read(ctx, buffer)
            return VcsSelectedLineTimestampModel(offset)
        }
        
        /**
         * Forwards to the private instance write, so both read and write go through
         * OffsetTimestampModel.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: VcsSelectedLineTimestampModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        OffsetTimestampModel.write(ctx, buffer, offset)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes, so an object of another class is unequal even when its
        // offset is equal.
        if (other == null || other.javaClass != this.javaClass) return false
        
        other as VcsSelectedLineTimestampModel
        
        if (offset != other.offset) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field the result is 0*31 plus the offset's hash, which equals the offset's
        // hash.
        __r = __r*31 + offset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("VcsSelectedLineTimestampModel (")
        printer.indent {
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Prints through a single-line printer, so toString shows the same labels as print without
     * line breaks.
     */
    override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}
