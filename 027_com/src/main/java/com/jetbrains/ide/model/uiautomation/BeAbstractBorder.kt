/*
 * Abstract base for border models, and the entry point for border subtypes this side cannot
 * decode. When such a subtype arrives, readUnknownInstance reads no known field first and copies
 * its full declared size into a BeAbstractBorder_Unknown.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class BeAbstractBorder (
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<BeAbstractBorder> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeAbstractBorder  {
            val objectStartPosition = buffer.position
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return BeAbstractBorder_Unknown(unknownId, unknownBytes)
        }
    }
}
