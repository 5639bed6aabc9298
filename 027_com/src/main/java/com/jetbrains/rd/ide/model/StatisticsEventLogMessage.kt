/*
 * Holds one statistics log record, a recorder id with its message text. The companion marshaller
 * turns it into two consecutive strings on a buffer and reads it back in the same order. Equality,
 * hashing and pretty printing all go over both fields in declaration order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class StatisticsEventLogMessage (
    val recorderId: String,
    val message: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<StatisticsEventLogMessage> {
        override val _type: KClass<StatisticsEventLogMessage> = StatisticsEventLogMessage::class
        
        /**
         * The type id is built anew from a fixed value on each access; the reading side needs the
         * same value to find this marshaller.
         */
        override val id: RdId get() = RdId(-302972747312488985)
        
        /**
         * The read order must match the write order below, recorderId then message; swapping
         * either side would put each string into the other field.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StatisticsEventLogMessage  {
            val recorderId = buffer.readString()
            val message = buffer.readString()
            return StatisticsEventLogMessage(recorderId, message)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StatisticsEventLogMessage)  {
            buffer.writeString(value.recorderId)
            buffer.writeString(value.message)
        }
        
        
    }
    
    //equals trivial
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact runtime class is compared, so only another StatisticsEventLogMessage can be
        // equal.
        if (other == null || other::class != this::class) return false
        
        other as StatisticsEventLogMessage
        
        if (recorderId != other.recorderId) return false
        if (message != other.message) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int {
        var __r = 0
        // The fields fold with multiplier 31 in order, so the result is 31 * recorderId.hashCode()
        // + message.hashCode().
        __r = __r*31 + recorderId.hashCode()
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The output has the shape "StatisticsEventLogMessage (", then one indented "name = value"
        // line per field, then ")".
        printer.println("StatisticsEventLogMessage (")
        printer.indent {
            print("recorderId = "); recorderId.print(printer); println()
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
}
