/*
 * Declares the abstract presentation type and the fallback its companion uses for a payload whose
 * type id has no known reader, copying it unchanged into an _Unknown instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class AvatarIconPresentationModel : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<AvatarIconPresentationModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): AvatarIconPresentationModel  {
            val objectStartPosition = buffer.position
            // The two position terms cancel, so exactly size bytes are taken, starting where the
            // buffer stands now.
            val unknownBytes = ByteArray((objectStartPosition + size) - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return AvatarIconPresentationModel_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}
