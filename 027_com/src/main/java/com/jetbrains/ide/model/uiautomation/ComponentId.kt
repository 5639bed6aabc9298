/*
 * An abstract base whose companion wraps an unrecognised id and its byte count into a
 * ComponentId_Unknown that keeps the raw bytes.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class ComponentId (
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<ComponentId> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ComponentId  {
            val objectStartPosition = buffer.position
            // The position is read just before, so the length equals size; a size of 8 reads
            // exactly 8 bytes. A negative size makes ByteArray throw.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return ComponentId_Unknown(unknownId, unknownBytes)
        }
    }
}
