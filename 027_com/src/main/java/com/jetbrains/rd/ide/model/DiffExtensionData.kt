/*
 * Holds an optional place label plus lists of per-side data and user-data entries, and moves them
 * across an rd buffer through the companion marshaller. The companion's write emits place, then
 * contents, then userData, and read consumes them in that same order, so any field change must
 * touch both methods together. Encoding of the list elements is handed to the DiffSideData and
 * DiffUserDataEntry marshallers. equals, hashCode and print cover exactly these three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

data class DiffExtensionData (
    val place: String?,
    val contents: List<DiffSideData>,
    val userData: List<DiffUserDataEntry>
) : IPrintable {
    
    companion object : IMarshaller<DiffExtensionData> {
        override val _type: KClass<DiffExtensionData> = DiffExtensionData::class
        /**
         * The getter builds a new RdId from the same constant on each access, so the id reported
         * for this type never changes.
         */
        override val id: RdId get() = RdId(5687103154137064625)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffExtensionData  {
            // readNullable mirrors writeNullable in write, so a null place round-trips as null.
            val place = buffer.readNullable { buffer.readString() }
            // List element order is kept on the wire, which matters because the List equality in
            // equals is order-sensitive.
            val contents = buffer.readList { DiffSideData.read(ctx, buffer) }
            val userData = buffer.readList { DiffUserDataEntry.read(ctx, buffer) }
            return DiffExtensionData(place, contents, userData)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffExtensionData)  {
            buffer.writeNullable(value.place) { buffer.writeString(it) }
            buffer.writeList(value.contents) { v -> DiffSideData.write(ctx, buffer, v) }
            buffer.writeList(value.userData) { v -> DiffUserDataEntry.write(ctx, buffer, v) }
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing javaClass rather than using an is-check rejects any instance whose runtime
        // class differs from this one.
        if (other == null || other.javaClass != this.javaClass) return false
        
        other as DiffExtensionData
        
        if (place != other.place) return false
        if (contents != other.contents) return false
        if (userData != other.userData) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // A null place adds 0; e.g. place null, contents hash 3 and userData hash 4 give
        // (0*31+3)*31+4 = 97.
        __r = __r*31 + if (place != null) place.hashCode() else 0
        __r = __r*31 + contents.hashCode()
        __r = __r*31 + userData.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("DiffExtensionData (")
        // Inside indent the block's receiver is the printer, so the bare print and println calls
        // write to it.
        printer.indent {
            print("place = "); place.print(printer); println()
            print("contents = "); contents.print(printer); println()
            print("userData = "); userData.print(printer); println()
        }
        printer.print(")")
    }
}
