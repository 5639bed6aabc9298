/*
 * Serves as the abstract base for listener connection events, with a fallback for subtypes the
 * reader does not recognize. readUnknownInstance reads the connection key and keeps the rest of
 * the object as raw bytes inside RdListenerConnectionEvent_Unknown.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class RdListenerConnectionEvent(key: RdConnectionKey) : RdConnectionEvent(key) {
    companion object : IAbstractDeclaration<RdListenerConnectionEvent> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdListenerConnectionEvent {
            // The start position is saved before the key is read, so the leftover byte count is
            // size minus what the key consumed; for example, size 20 with an 8-byte key leaves 12
            // raw bytes.
            val position = buffer.position
            val key = RdConnectionKey.read(ctx, buffer)
            // the rest of the object up to its declared size is kept as raw bytes
            val unknownBytes = ByteArray(position + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdListenerConnectionEvent_Unknown(key, unknownId, unknownBytes)
        }
        
    }
}
