/*
 * Wraps a request with its numeric id and a retry timestamp, plus optional telemetry data
 * inherited from RdTelemetryDataHolder. The companion marshaller writes, and read consumes, the
 * nullable data list first, then requestId as a long, then request polymorphically, then
 * retryTimestamp. The two sides must keep this order in step. equals and hashCode cover all four
 * fields, so two holders differing only in telemetry are unequal. print renders each field on an
 * indented line, and toString collapses that to a single line.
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

class RdRequestHolder (
    val requestId: Long,
    val request: RdRequest,
    val retryTimestamp: RdRetryTimestamp,
    data: List<RdTelemetryData>? = null
) : RdTelemetryDataHolder(
    data
) {
    
    companion object : IMarshaller<RdRequestHolder> {
        override val _type: KClass<RdRequestHolder> = RdRequestHolder::class
        @Suppress("UNCHECKED_CAST")
        override val id: RdId get() = RdId(-3022951363975465098)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdRequestHolder  {
            // readNullable first reads whether a list is present, so a null list comes back as
            // null and an empty list comes back as an empty list.
            val data = buffer.readNullable { buffer.readList { RdTelemetryData.read(ctx, buffer) } }
            val requestId = buffer.readLong()
            // Any registered RdRequest subtype is accepted, and the cast fails if the stream holds
            // some other type.
            val request = ctx.serializers.readPolymorphic(ctx, buffer, RdRequest.Companion) as RdRequest
            val retryTimestamp = RdRetryTimestamp.read(ctx, buffer)
            // data is passed last here even though it was read first.
            return RdRequestHolder(requestId, request, retryTimestamp, data)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdRequestHolder)  {
            // A present but empty list is written with a count of zero, which keeps it distinct
            // from null on the other side.
            buffer.writeNullable(value.data) { buffer.writeList(it) { v -> RdTelemetryData.write(ctx, buffer, v) }}
            buffer.writeLong(value.requestId)
            ctx.serializers.writePolymorphic(ctx, buffer, value.request)
            RdRetryTimestamp.write(ctx, buffer, value.retryTimestamp)
        }
    }
    
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other.javaClass != javaClass) return false
        
        other as RdRequestHolder
        
        if (requestId != other.requestId) return false
        if (request != other.request) return false
        if (retryTimestamp != other.retryTimestamp) return false
        // List equality compares elements in order, and null never equals an empty list.
        if (data != other.data) return false
        
        return true
    }
    
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + requestId.hashCode()
        __r = __r*31 + request.hashCode()
        __r = __r*31 + retryTimestamp.hashCode()
        // A null list adds 0 while an empty list adds 1 (the List hash of no elements), so the two
        // usually hash differently.
        __r = __r*31 + (data?.hashCode() ?: 0)
        return __r
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdRequestHolder (")
        printer.indent {
            print("requestId = "); requestId.print(printer); println()
            print("request = "); request.print(printer); println()
            print("retryTimestamp = "); retryTimestamp.print(printer); println()
            print("data = "); data.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
