/*
 * Abstract base for build events that share five fields. For a subtype with no class on this side,
 * the companion reads those fields in declaration order. It then keeps the rest of the declared
 * payload as raw bytes in BuildEventModel_Unknown, so the field order here must match the
 * sender's.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.util.string.IPrintable

abstract class BuildEventModel (
    val buildId: Long,
    val id: Long,
    val parentId: Long?,
    val eventTime: Long,
    val message: String
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<BuildEventModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BuildEventModel  {
            val objectStartPosition = buffer.position
            val buildId = buffer.readLong()
            val id = buffer.readLong()
            // parentId is optional: readNullable yields null when the payload marks it absent and
            // otherwise reads the long.
            val parentId = buffer.readNullable { buffer.readLong() }
            val eventTime = buffer.readLong()
            val message = buffer.readString()
            // Takes whatever the known fields did not consume. With a start of 100, a size of 60
            // and a position of 140 after message, 20 raw bytes are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return BuildEventModel_Unknown(buildId, id, parentId, eventTime, message, unknownId, unknownBytes)
        }
    }
}
