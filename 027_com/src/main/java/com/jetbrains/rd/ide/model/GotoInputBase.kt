/*
 * Abstract goto input that carries a text and an optional scope flag. When the type id is not
 * recognized, the companion reads these two known fields and keeps the remaining bytes in a
 * GotoInputBase_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.util.string.IPrintable

abstract class GotoInputBase (
    val text: String,
    val scope: Boolean?
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<GotoInputBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): GotoInputBase  {
            val objectStartPosition = buffer.position
            val text = buffer.readString()
            val scope = buffer.readNullable { buffer.readBool() }
            // The rest is what size leaves after the known fields. With size 20 and 7 bytes taken
            // by text and scope, 13 bytes are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return GotoInputBase_Unknown(text, scope, unknownId, unknownBytes)
        }
    }
}
