/*
 * Represents a log entry that adds a JVM throwable and a list of attachments to the base message
 * and severity, and moves it across the rd protocol. The companion marshaller writes message,
 * severity, throwable and attachments in that order and reads them back in the same order. It then
 * hands them to the constructor, whose parameter order differs. Equality and hashing cover all
 * four fields, and print lists each one on its own line.
 */
package com.jetbrains.ide.model.loggers

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * throwable and attachments are properties of this class, while logMessage and severity are passed
 * to LogEntryBase.
 */
class JvmThrowableLogEntry (
    val throwable: RdThrowable,
    val attachments: List<RdAttachment>,
    logMessage: String,
    severity: LogEntryType
) : LogEntryBase(logMessage, severity) {
    
    companion object : IMarshaller<JvmThrowableLogEntry> {
        override val _type: KClass<JvmThrowableLogEntry> = JvmThrowableLogEntry::class
        override val id: RdId get() = RdId(2731802009716335360)
        
        /**
         * Field order must mirror write exactly: the base fields first, then the throwable, then
         * the attachment list.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): JvmThrowableLogEntry {
            val logMessage = buffer.readString()
            val severity = buffer.readEnum<LogEntryType>()
            val throwable = RdThrowable.read(ctx, buffer)
            // Each element is decoded with RdAttachment.read using the same ctx and buffer, so
            // attachments come back in their written order.
            val attachments = buffer.readList { RdAttachment.read(ctx, buffer) }
            // Wire order is message, severity, throwable, attachments, but the constructor takes
            // throwable and attachments first.
            return JvmThrowableLogEntry(throwable, attachments, logMessage, severity)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: JvmThrowableLogEntry)  {
            buffer.writeString(value.logMessage)
            buffer.writeEnum(value.severity)
            RdThrowable.write(ctx, buffer, value.throwable)
            buffer.writeList(value.attachments) { v -> RdAttachment.write(ctx, buffer, v) }
        }
        
        
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class match, so an entry of a different LogEntryBase subclass never equals this
        // one, even with equal fields.
        if (other == null || other::class != this::class) return false
        
        other as JvmThrowableLogEntry
        
        if (throwable != other.throwable) return false
        // List equality compares elements pairwise in order, so the same attachments in a
        // different order are not equal.
        if (attachments != other.attachments) return false
        if (logMessage != other.logMessage) return false
        if (severity != other.severity) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Fields are folded with factor 31; with field hashes 1, 2, 3, 4 the result is
        // ((1*31+2)*31+3)*31+4 = 31810, and large values wrap around in Int.
        var result = 0
        result = result*31 + throwable.hashCode()
        result = result*31 + attachments.hashCode()
        result = result*31 + logMessage.hashCode()
        result = result*31 + severity.hashCode()
        return result
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("JvmThrowableLogEntry (")
        printer.indent {
            print("throwable = "); throwable.print(printer); println()
            print("attachments = "); attachments.print(printer); println()
            print("logMessage = "); logMessage.print(printer); println()
            print("severity = "); severity.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        this.print(printer)
        return printer.toString()
    }
}
