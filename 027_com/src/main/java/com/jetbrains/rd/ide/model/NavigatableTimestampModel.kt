/*
 * An abstract, field-less base for navigation timestamps. Its companion turns an instance of an
 * unregistered subtype into NavigatableTimestampModel_Unknown instead of failing.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class NavigatableTimestampModel (
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<NavigatableTimestampModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): NavigatableTimestampModel  {
            val objectStartPosition = buffer.position
            // No field is read first, so objectStartPosition equals the current position and all
            // size bytes are kept. For example, size 8 keeps 8 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return NavigatableTimestampModel_Unknown(unknownId, unknownBytes)
        }
    }
}
