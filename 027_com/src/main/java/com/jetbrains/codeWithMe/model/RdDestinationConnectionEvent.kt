/*
 * Serves as the base for destination-side connection events. Its companion turns an event whose id
 * is not recognized into a RdDestinationConnectionEvent_Unknown that holds the decoded key and the
 * raw leftover bytes.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class RdDestinationConnectionEvent (
    key: RdConnectionKey
) : RdConnectionEvent(key) {
    companion object : IAbstractDeclaration<RdDestinationConnectionEvent> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdDestinationConnectionEvent  {
            val objectStartPosition = buffer.position
            val key = RdConnectionKey.read(ctx, buffer)
            // The size counts bytes from the object's start, so the remainder is
            // start+size-position; a start of 100 and size 40 with the key ending at 124 leaves 16
            // bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes) //after buffer.position updated
            return RdDestinationConnectionEvent_Unknown(key, unknownId, unknownBytes)
        }
    }
}
