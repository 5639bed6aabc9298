/*
 * Represents a telemetry data holder that arrived under a type id this side does not recognize. It
 * keeps the decoded `data` list and the unparsed bytes that followed it, so the object can be
 * written back as it came in. The companion marshaller cannot read such instances, because read
 * always throws; it writes them through the private write, which emits the nullable list and then
 * the raw bytes. Equality, hashing and printing look only at `data`, so two instances that differ
 * only in unknownId or unknownBytes are equal and print the same.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdTelemetryDataHolder_Unknown (
    data: List<RdTelemetryData>? = null,
    override val unknownId: RdId,
    val unknownBytes: ByteArray) : RdTelemetryDataHolder(data), IUnknownInstance {
    
    companion object : IMarshaller<RdTelemetryDataHolder_Unknown> {
        override val _type: KClass<RdTelemetryDataHolder_Unknown> = RdTelemetryDataHolder_Unknown::class
        override val id: RdId get() = RdId(-7493846042551529067)
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTelemetryDataHolder_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTelemetryDataHolder_Unknown)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as RdTelemetryDataHolder_Unknown
        
        if (data != other.data) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // With data null the hash is 0; otherwise it is 0*31 plus data.hashCode(), which is just
        // the list's own hash.
        __r = __r*31 + if (data != null) data.hashCode() else 0
        return __r
    }
    //internals
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        
        buffer.writeNullable(data) {
            buffer.writeInt(it.size)
            for (v in it) {
                RdTelemetryData.write(ctx, buffer, v)
            }
        }
        
        // The bytes go out with no length prefix, so a reader can only tell them apart from what
        // follows by knowing the object's total size, as readUnknownInstance does with its size
        // argument.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTelemetryDataHolder_Unknown (")
        printer.indent {
            print("data = "); data.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        this.print(printer)
        return printer.toString()
    }
}
