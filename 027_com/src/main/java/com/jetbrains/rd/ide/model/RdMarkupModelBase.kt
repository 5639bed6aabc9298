/*
 * Serves as the abstract base for markup models and is itself bindable. When a subtype cannot be
 * decoded on this side, its companion reads the whole object body, size bytes from the current
 * position, into a byte array. It then wraps that array in RdMarkupModelBase_Unknown along with
 * the wire id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase

abstract class RdMarkupModelBase (
) : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<RdMarkupModelBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdMarkupModelBase  {
            val objectStartPosition = buffer.position
            // Nothing is read between taking the position and this line, so the array length
            // equals size; for example, size 24 gives 24 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdMarkupModelBase_Unknown(unknownId, unknownBytes)
        }
    }
}
