/*
 * Carries a list of key/payload entries as an ActionTimestampModel subtype and serializes it as a
 * list whose elements are written and read by the CustomDataSerialized companion. The read and the
 * private write walk the list in the same order, so element order survives a round trip. Equality
 * and hashing follow the list contents, and toString reuses print through a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CustomDataTimestampModel (
    val data: List<CustomDataSerialized>
) : ActionTimestampModel()  {
    //companion
    
    @Suppress("UNUSED_PARAMETER")
    companion object : IMarshaller<CustomDataTimestampModel> {
        override val _type: KClass<CustomDataTimestampModel> = CustomDataTimestampModel::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CustomDataTimestampModel  {
            // readList runs the lambda once per stored element, decoding each entry with
            // CustomDataSerialized's reader in order.
            val data = buffer.readList { CustomDataSerialized.read(ctx, buffer) }
            return CustomDataTimestampModel(data)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CustomDataTimestampModel)  {
            value.write(ctx, buffer)
        }
        
        
        override val id: RdId get() = RdId(8116479079917990529L)
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeList(data) { v -> CustomDataSerialized.write(ctx, buffer, v) }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as CustomDataTimestampModel
        
        // List equality is element-wise and order-sensitive, and it relies on
        // CustomDataSerialized.equals for each pair.
        if (data != other.data) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, this yields exactly data.hashCode(), since 0*31 + h = h.
        __r = __r*31 + data.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("CustomDataTimestampModel (")
        printer.indent {
            print("data = "); data.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
