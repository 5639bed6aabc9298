/*
 * Abstract base for solution open strategies whose description defaults to null; for an
 * unrecognised subtype the companion keeps the whole payload as bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdSolutionOpenStrategy (
) : IPrintable {
    /** What the strategy opens; none for one this side does not know. */
    open val description: RdSolutionDescription? get() = null

    //companion
    
    companion object : IAbstractDeclaration<RdSolutionOpenStrategy> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdSolutionOpenStrategy  {
            val objectStartPosition = buffer.position
            // No known field precedes the bytes, so all size bytes of the object go into the
            // array.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdSolutionOpenStrategy_Unknown(unknownId, unknownBytes)
        }
    }
}
