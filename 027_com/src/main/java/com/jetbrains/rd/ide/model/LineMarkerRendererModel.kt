/*
 * Declares an abstract line marker renderer identified by a rendererId string. An instance with an
 * unrecognised id is read as that string followed by the rest of the object in raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class LineMarkerRendererModel (
    val rendererId: String
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<LineMarkerRendererModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): LineMarkerRendererModel  {
            val objectStartPosition = buffer.position
            val rendererId = buffer.readString()
            // Whatever readString consumed is subtracted, so only the bytes after the rendererId
            // are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return LineMarkerRendererModel_Unknown(rendererId, unknownId, unknownBytes)
        }
    }
}
