/*
 * Abstract base of popup window contexts, with no fields of its own. For a subtype unknown on this
 * side, `readUnknownInstance` stores all of the object's bytes in a
 * `RdPopupWindowContextBase_Unknown`.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdPopupWindowContextBase (
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdPopupWindowContextBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdPopupWindowContextBase  {
            val objectStartPosition = buffer.position
            // Position has not moved since the start, so the count is just `size`, e.g. size 16
            // copies 16 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdPopupWindowContextBase_Unknown(unknownId, unknownBytes)
        }
    }
}
