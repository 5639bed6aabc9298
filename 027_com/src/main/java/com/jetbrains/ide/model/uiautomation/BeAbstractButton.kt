/*
 * Abstract base for button models that also recovers buttons of unrecognized subtypes. Its
 * readUnknownInstance reads no field first, so it consumes exactly size bytes; with size 16, all
 * 16 go into a BeAbstractButton_Unknown.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class BeAbstractButton (
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<BeAbstractButton> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeAbstractButton  {
            val objectStartPosition = buffer.position
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return BeAbstractButton_Unknown(unknownId, unknownBytes)
        }
    }
}
