/*
 * Holds a log entry whose subtype this side does not know: the shared message and severity, the
 * unknown type id and the leftover raw bytes. `write` emits message, severity, then the raw bytes,
 * the same order in which `LogEntryBase.readUnknownInstance` consumed them, so the entry can be
 * passed on unchanged. Equality, hashing and printing look only at message and severity.
 */
package com.jetbrains.ide.model.loggers

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class LogEntryBase_Unknown (
    logMessage: String,
    severity: LogEntryType,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : LogEntryBase(logMessage, severity), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<LogEntryBase_Unknown> {
        override val _type: KClass<LogEntryBase_Unknown> = LogEntryBase_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LogEntryBase_Unknown  {
            // Instances come only from `LogEntryBase.readUnknownInstance`, which knows the
            // object's size. A direct read has no way to tell where the raw bytes end, so it
            // throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LogEntryBase_Unknown)  {
            buffer.writeString(value.logMessage)
            LogEntryType.write(ctx, buffer, value.severity)
            // No length is written. The reader recomputes the byte count from the object's size.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as LogEntryBase_Unknown
        
        // Only message and severity are compared, so entries differing just in `unknownId` or
        // `unknownBytes` count as equal.
        if (logMessage != other.logMessage) return false
        if (severity != other.severity) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Folds both field hashes: result = 31 × message hash + severity hash.
        __r = __r*31 + logMessage.hashCode()
        __r = __r*31 + severity.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LogEntryBase_Unknown (")
        printer.indent {
            print("logMessage = "); logMessage.print(printer); println()
            print("severity = "); severity.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
