/*
 * Abstract root for command group ids. Its companion turns a payload whose type id is not
 * recognized into an RdCmdGroupId_Unknown by copying that payload's bytes raw.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

@Suppress("unused", "EmptyRange")
abstract class RdCmdGroupId : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdCmdGroupId> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdCmdGroupId  {
            val position = buffer.position
            // The length works out to size because position is captured just before this line: for
            // position 40 and size 12, the length is 40+12-40 = 12.
            val unknownBytes = ByteArray(position + size - buffer.position)
            // Consumes exactly the payload, leaving the buffer positioned just after it.
            buffer.readByteArrayRaw(unknownBytes)
            return RdCmdGroupId_Unknown(unknownId, unknownBytes)
        }
        
    }
}
