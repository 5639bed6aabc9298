/*
 * Stands in for an RdResponse of an unrecognised subtype, holding the known requestId and
 * telemetry list plus the subtype's id and leftover bytes. Its marshaller only writes, replaying
 * the fields in the order RdResponse.readUnknownInstance read them. Equality, hashing and printing
 * use requestId and data only.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdResponse_Unknown (
    requestId: Long,
    data: List<RdTelemetryData>?,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdResponse(requestId, data), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdResponse_Unknown> {
        override val _type: KClass<RdResponse_Unknown> = RdResponse_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdResponse_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        /**
         * Writes requestId, then the nullable list, then the raw bytes, which is the same order
         * readUnknownInstance consumed them, so the output reads back the same way.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdResponse_Unknown)  {
            buffer.writeLong(value.requestId)
            buffer.writeNullable(value.data) { buffer.writeList(it) { RdTelemetryData.write(ctx, buffer, it) } }
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdResponse_Unknown
        
        if (requestId != other.requestId) return false
        // List equality is element by element; null equals only null.
        if (data != other.data) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + requestId.hashCode()
        // A null list hashes to 0; e.g. requestId 5 with data null gives 5*31 + 0 = 155.
        __r = __r*31 + data.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdResponse_Unknown (")
        printer.indent {
            print("requestId = "); requestId.print(printer); println()
            print("data = "); data.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
