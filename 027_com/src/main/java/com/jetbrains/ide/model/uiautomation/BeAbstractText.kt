/*
 * Abstract base for text models whose only logic handles subtypes this side cannot decode.
 * readUnknownInstance reads no known field first, so it copies the whole declared payload into a
 * BeAbstractText_Unknown, which can then stand wherever a BeAbstractText is read.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class BeAbstractText (
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<BeAbstractText> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeAbstractText  {
            val objectStartPosition = buffer.position
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return BeAbstractText_Unknown(unknownId, unknownBytes)
        }
    }
}
