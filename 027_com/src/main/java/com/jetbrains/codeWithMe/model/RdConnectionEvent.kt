/*
 * Serves as the abstract base for connection events, each carrying a connection key. Its companion
 * rebuilds events whose type id is not recognised, as a placeholder that holds the key plus the
 * remaining raw bytes.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdConnectionEvent (
    val key: RdConnectionKey
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdConnectionEvent> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdConnectionEvent  {
            // The start position is saved before reading the key, so the remaining length can be
            // measured from size, which spans the whole object. For example, starting at 100 with
            // size 40 and the key ending at 112 leaves 28 raw bytes.
            val objectStartPosition = buffer.position
            val key = RdConnectionKey.read(ctx, buffer)
            // the rest of the object's bytes are kept as they are
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdConnectionEvent_Unknown(key, unknownId, unknownBytes)
        }
        
        
    }
}
