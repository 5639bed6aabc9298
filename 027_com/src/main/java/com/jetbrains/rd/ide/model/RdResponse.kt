/*
 * Abstract base of response models carrying the request id and an optional telemetry list; for an
 * unrecognised subtype the companion reads those two fields and keeps the rest as bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.util.string.IPrintable

abstract class RdResponse (
    val requestId: Long,
    val data: List<RdTelemetryData>?
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdResponse> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdResponse  {
            val objectStartPosition = buffer.position
            val requestId = buffer.readLong()
            val data = buffer.readNullable { buffer.readList { RdTelemetryData.read(ctx, buffer) } }
            // Length is the object's size minus what the two known fields used: size 30 after 20
            // bytes were read leaves 10.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdResponse_Unknown(requestId, data, unknownId, unknownBytes)
        }
    }
}
