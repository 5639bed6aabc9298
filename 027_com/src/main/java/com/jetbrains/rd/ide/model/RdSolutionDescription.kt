/*
 * Abstract bindable base for solution descriptions; for an unrecognised subtype the companion
 * reads no fields and keeps the whole payload as bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class RdSolutionDescription (
) : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<RdSolutionDescription> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdSolutionDescription  {
            val objectStartPosition = buffer.position
            // Nothing is read beforehand, so the array spans all size bytes of the object.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdSolutionDescription_Unknown(unknownId, unknownBytes)
        }
    }
}
