/*
 * Declares an abstract inlay mouse event that carries an id. An instance with an unrecognised type
 * id is read as that event id plus its leftover bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class InlayMouseEvent (
    val id: Long
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<InlayMouseEvent> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): InlayMouseEvent  {
            val objectStartPosition = buffer.position
            val id = buffer.readLong()
            // The id's 8 bytes are already read, so an object of size 20 leaves 12 raw bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return InlayMouseEvent_Unknown(id, unknownId, unknownBytes)
        }
    }
}
