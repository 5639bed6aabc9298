/*
 * Describes a response that tells the caller to retry. It carries a message, optional metadata and
 * a retry timestamp, on top of the request id and optional telemetry inherited from RdResponse.
 * The companion marshaller writes the inherited fields first and its own fields after them, so
 * read must consume them in exactly that sequence even though the constructor takes them in a
 * different order. Equality and hashing include the inherited fields, and toString reuses the
 * pretty printer on a single line.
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
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdRetryResponse (
    val message: String,
    val metadata: String?,
    val retryTimestamp: RdRetryTimestamp,
    requestId: Long,
    data: List<RdTelemetryData>? = null
) : RdResponse(
    requestId,
    data
){
    //companion
    
    companion object : IMarshaller<RdRetryResponse> {
        override val _type: KClass<RdRetryResponse> = RdRetryResponse::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdRetryResponse  {
            val requestId = buffer.readLong()
            // The telemetry list is wrapped in a nullable marker, so a null list and an empty list
            // stay distinct on the wire and after reading.
            val data = buffer.readNullable { buffer.readList { RdTelemetryData.read(ctx,buffer) } }
            val message = buffer.readString()
            val metadata = buffer.readNullable { buffer.readString() }
            val retryTimestamp = RdRetryTimestamp.read(ctx,buffer)
            // The arguments are reordered here to match the constructor, which lists the class's
            // own fields before requestId and data.
            return RdRetryResponse(message, metadata, retryTimestamp, requestId, data)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdRetryResponse)  {
            buffer.writeLong(value.requestId)
            buffer.writeNullable(value.data) { buffer.writeList(it) { RdTelemetryData.write(ctx,buffer,it) } }
            buffer.writeString(value.message)
            buffer.writeNullable(value.metadata) { buffer.writeString(it) }
            RdRetryTimestamp.write(ctx,buffer,value.retryTimestamp)
        }
        
        
        override val id: RdId get() = RdId(-3020555660157000348L)
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Runtime classes must match exactly, so an instance of another RdResponse subclass never
        // equals this one, even with the same requestId and data.
        if (other?.javaClass != javaClass) return false
        
        other as RdRetryResponse
        
        if (message != other.message) return false
        if (metadata != other.metadata) return false
        if (retryTimestamp != other.retryTimestamp) return false
        if (requestId != other.requestId) return false
        if (data != other.data) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + message.hashCode()
        // A null metadata or data adds 0 at its step. For example, with metadata null the running
        // value is just message.hashCode()*31 before retryTimestamp is mixed in.
        __r = __r*31 + if (metadata != null) metadata.hashCode() else 0
        __r = __r*31 + retryTimestamp.hashCode()
        __r = __r*31 + requestId.hashCode()
        __r = __r*31 + if (data != null) data.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdRetryResponse (")
        printer.indent {
            print("message = "); message.print(printer); println()
            print("metadata = "); metadata.print(printer); println()
            print("retryTimestamp = "); retryTimestamp.print(printer); println()
            print("requestId = "); requestId.print(printer); println()
            print("data = "); data.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // singleLine makes the printer join the nested output of print into one line instead of
        // the indented layout.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
