/*
 * Abstract base with no fields of its own. Its companion turns a value of an unrecognised
 * unknownId into an ActionRegistrationModel_Unknown that keeps the whole body as raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class ActionRegistrationModel (
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<ActionRegistrationModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ActionRegistrationModel  {
            val objectStartPosition = buffer.position
            // Nothing is read first, so the position still equals objectStartPosition and the
            // array is exactly size bytes long; a size of 0 gives an empty array.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return ActionRegistrationModel_Unknown(unknownId, unknownBytes)
        }
    }
}
