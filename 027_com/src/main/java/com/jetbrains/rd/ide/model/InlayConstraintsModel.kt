/*
 * Declares abstract inlay constraints with a priority and a flag about the preceding text. An
 * instance whose id has no local type is rebuilt from these two known fields plus the trailing
 * bytes, kept opaque.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.util.string.IPrintable

abstract class InlayConstraintsModel (
    val priority: Int,
    val relatesToPrecedingText: Boolean
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<InlayConstraintsModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): InlayConstraintsModel  {
            val objectStartPosition = buffer.position
            val priority = buffer.readInt()
            val relatesToPrecedingText = buffer.readBool()
            // Bytes left = start + size - current position, that is, size minus what the two
            // fields took, so every byte of the object is consumed.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return InlayConstraintsModel_Unknown(priority, relatesToPrecedingText, unknownId, unknownBytes)
        }
    }
}
