/*
 * Pairs an item index with a requestFocus flag as an immutable value; it is the argument type of
 * the navigateTo call on RdUsageList. The companion marshaller writes the Int and then the Bool,
 * and reads them back in the same order, with no id of its own. Equality and hashing cover both
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

data class RdUsageNavigationData (
    val index: Int,
    val requestFocus: Boolean
) : IPrintable {
    
    companion object : IMarshaller<RdUsageNavigationData> {
        override val _type: KClass<RdUsageNavigationData> = RdUsageNavigationData::class
        override val id: RdId get() = RdId(2685813717883331066)
        
        /**
         * Must read in the same order that write emits: the int first, then the bool.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageNavigationData  {
            val index = buffer.readInt()
            val requestFocus = buffer.readBool()
            return RdUsageNavigationData(index, requestFocus)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageNavigationData)  {
            value.write(ctx, buffer)
        }
        
        
    }
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeInt(index)
        buffer.writeBool(requestFocus)
    }
    /**
     * Two values are equal only when their classes match exactly and both fields agree.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other.javaClass != javaClass) return false
        
        other as RdUsageNavigationData
        
        if (index != other.index) return false
        if (requestFocus != other.requestFocus) return false
        
        return true
    }
    /**
     * Worked example: index 3 with requestFocus true gives 0*31+3 = 3, and then 3*31+1231 = 1324,
     * because Boolean true hashes to 1231.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + index.hashCode()
        __r = __r*31 + requestFocus.hashCode()
        return __r
    }
    /**
     * For index 2 with requestFocus false, this prints "RdUsageNavigationData (", then indented
     * lines "index = 2" and "requestFocus = false", then ")".
     */
    override fun print(printer: PrettyPrinter)   {
        printer.println("RdUsageNavigationData (")
        printer.indent {
            print("index = "); index.print(printer); println()
            print("requestFocus = "); requestFocus.print(printer); println()
        }
        printer.print(")")
    }
}
