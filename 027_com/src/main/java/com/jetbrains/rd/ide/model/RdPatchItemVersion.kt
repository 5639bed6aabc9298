/*
 * Serves as the abstract base for patch item versions, where every subtype carries the
 * RdPatchItemId it belongs to. For a subtype unknown here, readUnknownInstance still decodes that
 * id first. It then keeps the rest of the object as raw bytes in RdPatchItemVersion_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdPatchItemVersion (
    val id: RdPatchItemId
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdPatchItemVersion> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdPatchItemVersion  {
            val objectStartPosition = buffer.position
            val id = ctx.serializers.readPolymorphic<RdPatchItemId>(ctx, buffer, RdPatchItemId)
            // The id was read after the start position was taken, so the array holds only what is
            // left. For example, with size 30 and an id that used 10 bytes, 20 bytes remain.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdPatchItemVersion_Unknown(id, unknownId, unknownBytes)
        }
    }
}
