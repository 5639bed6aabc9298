/*
 * Serves as the abstract base for UI patch change items, each tied to a ComponentId held in
 * controlId. For a subtype unknown here, readUnknownInstance decodes controlId polymorphically. It
 * then stores the rest of the object's size bytes raw in RdPatchUIChangeItem_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.ide.model.uiautomation.ComponentId

abstract class RdPatchUIChangeItem (
    val controlId: ComponentId
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdPatchUIChangeItem> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdPatchUIChangeItem  {
            val objectStartPosition = buffer.position
            val controlId = ctx.serializers.readPolymorphic<ComponentId>(ctx, buffer, ComponentId)
            // The length subtracts the bytes that reading controlId used; for example, size 40 and
            // a 12-byte controlId leave 28 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdPatchUIChangeItem_Unknown(controlId, unknownId, unknownBytes)
        }
    }
}
