/*
 * Abstract bindable base for proto view models with no fields of its own. For a subtype unknown on
 * this side, `readUnknownInstance` keeps the whole object as raw bytes inside a
 * `ProtoViewModel_Unknown`.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase

abstract class ProtoViewModel (
) : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<ProtoViewModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ProtoViewModel  {
            val objectStartPosition = buffer.position
            // With nothing read first, position is still the start and the count equals `size`,
            // e.g. size 7 copies 7 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return ProtoViewModel_Unknown(unknownId, unknownBytes)
        }
    }
}
