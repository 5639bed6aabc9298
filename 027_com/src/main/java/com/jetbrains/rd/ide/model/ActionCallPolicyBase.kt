/*
 * Base class for values that carry a frontendActionId. Its companion rebuilds a value of an
 * unrecognised unknownId by decoding that shared field and keeping the rest of the body as raw
 * bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class ActionCallPolicyBase (
    val frontendActionId: String
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<ActionCallPolicyBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ActionCallPolicyBase  {
            val objectStartPosition = buffer.position
            val frontendActionId = buffer.readString()
            // Counts the bytes left in the body. With start 100, size 40 and a string that took 12
            // bytes, the position is 112, so 100 + 40 - 112 = 28 bytes are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return ActionCallPolicyBase_Unknown(frontendActionId, unknownId, unknownBytes)
        }
    }
}
