package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

/**
 * A usage the backend found, as the frontend's usage view gets it: its index in the session, its line's text, how it accesses
 * its target, its range and document, its icon and the groups the backend's grouping rules put it in.
 */
abstract class RdUsageBase (
    val index: Int,
    val text: String = "",
    val isAccessedForReading: Boolean = true,
    val isAccessedForWriting: Boolean = true,
    val startOffset: Int = 0,
    val endOffset: Int = 0,
    val documentId: RdDocumentId? = null,
    val icon: IconModel? = null,
    val groups: List<RdUsageGroup> = emptyList()
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdUsageBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdUsageBase  {
            val objectStartPosition = buffer.position
            val index = buffer.readInt()
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdUsageBase_Unknown(index, unknownId, unknownBytes)
        }
    }
}
