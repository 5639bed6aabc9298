package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

/**
 * The id of a file shared by both sides. Its subtypes carry the parts; a subtype this side does not
 * know is read as RdFileId_Unknown with its bytes kept raw.
 */
abstract class RdFileId (
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdFileId> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdFileId  {
            val objectStartPosition = buffer.position
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdFileId_Unknown(unknownId, unknownBytes)
        }
    }
}
