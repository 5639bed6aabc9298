/*
 * Abstract base of log entries, each with a message and a severity. For a subtype unknown on this
 * side, `readUnknownInstance` reads these two shared fields in that order. It keeps whatever
 * remains of the object as raw bytes and builds a `LogEntryBase_Unknown`, which can later write
 * them out again.
 */
package com.jetbrains.ide.model.loggers

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class LogEntryBase (
    val logMessage: String,
    val severity: LogEntryType
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<LogEntryBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): LogEntryBase  {
            val objectStartPosition = buffer.position
            val logMessage = buffer.readString()
            val severity = LogEntryType.read(ctx, buffer)
            // Count = start + size − position after both fields; e.g. start 0, size 30, fields end
            // at 22, leaves 8 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return LogEntryBase_Unknown(logMessage, severity, unknownId, unknownBytes)
        }
    }
}
