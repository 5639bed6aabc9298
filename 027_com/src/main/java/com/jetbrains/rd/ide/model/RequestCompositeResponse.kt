/*
 * Serves as the base type for composite request responses and tells the serializer how to handle a
 * subtype id it does not recognize: the bytes are kept whole, not parsed.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RequestCompositeResponse : IPrintable {
    //companion
    companion object : IAbstractDeclaration<RequestCompositeResponse> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RequestCompositeResponse  {
            val objectStartPosition = buffer.position
            // The position has not moved since it was captured, so the length is just size; for
            // example, position 40 and size 12 give 40 + 12 - 40 = 12 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RequestCompositeResponse_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}
