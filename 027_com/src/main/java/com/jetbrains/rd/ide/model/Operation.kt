/*
 * Abstract base for an operation carrying an integer timestamp. Its companion rebuilds an object
 * of an unrecognised subtype by reading the timestamp and keeping the rest of the body as raw
 * bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class Operation (
    val timestamp: Int
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<Operation> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): Operation  {
            val objectStartPosition = buffer.position
            val timestamp = buffer.readInt()
            // Tail length is the start position plus size minus the current position. For example,
            // a start of 100 and a size of 20 leave the position at 104 after the Int, giving 16
            // bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return Operation_Unknown(timestamp, unknownId, unknownBytes)
        }
    }
}
