/*
 * Rebuilds a telemetry holder whose concrete type the reader does not recognise. It decodes the
 * shared data field, keeps the unknown id and the leftover bytes, and returns them as an
 * RdTelemetryDataHolder_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.util.string.IPrintable

abstract class RdTelemetryDataHolder (
    val data: List<RdTelemetryData>?
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdTelemetryDataHolder> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdTelemetryDataHolder  {
            val objectStartPosition = buffer.position
            val data = buffer.readNullable { buffer.readList { RdTelemetryData.read(ctx, buffer) } }
            // size is the length of the whole object, so the bytes still unread are start plus
            // size minus the current position. For example, start 100, size 20 and data ending at
            // 108 leave 12 raw bytes, and the buffer then sits just past this object.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdTelemetryDataHolder_Unknown(data, unknownId, unknownBytes)
        }
    }
}
