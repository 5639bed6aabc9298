/*
 * Abstract base of popup window contexts placed at a screen position `x`, `y`. For a subtype
 * unknown on this side, `readUnknownInstance` reads `x` then `y`, keeps the remainder raw and
 * builds an `RdScreenPositionPopupWindowContext_Unknown`.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdScreenPositionPopupWindowContext (
    val x: Int,
    val y: Int
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdScreenPositionPopupWindowContext> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdScreenPositionPopupWindowContext  {
            val objectStartPosition = buffer.position
            // `x` is read before `y`; the `_Unknown` writer keeps the same order.
            val x = buffer.readInt()
            val y = buffer.readInt()
            // Count = start + size − position; e.g. start 40, size 20, both ints read up to 48,
            // leaves 12 raw bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdScreenPositionPopupWindowContext_Unknown(x, y, unknownId, unknownBytes)
        }
    }
}
