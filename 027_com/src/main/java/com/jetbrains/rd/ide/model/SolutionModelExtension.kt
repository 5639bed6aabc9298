/*
 * An abstract base with no fields. Its companion wraps an object of an unrecognised subtype as
 * SolutionModelExtension_Unknown holding the object's bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class SolutionModelExtension (
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<SolutionModelExtension> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): SolutionModelExtension  {
            val objectStartPosition = buffer.position
            // Nothing is read before this, so the array length equals size; size 0 gives an empty
            // array and reads nothing.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return SolutionModelExtension_Unknown(unknownId, unknownBytes)
        }
    }
}
