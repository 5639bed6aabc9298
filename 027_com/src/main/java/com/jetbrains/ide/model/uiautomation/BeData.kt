/*
 * Abstract base that serves as the payload type of BeEvent. Its companion, acting as the abstract
 * declaration, turns a payload with an unrecognised id into a BeData_Unknown that holds the raw
 * bytes.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class BeData (
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<BeData> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeData  {
            // The position is sampled and nothing advances the buffer before the subtraction, so
            // the array length equals size: with size 12, exactly 12 bytes are consumed.
            val objectStartPosition = buffer.position
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return BeData_Unknown(unknownId, unknownBytes)
        }
    }
}
