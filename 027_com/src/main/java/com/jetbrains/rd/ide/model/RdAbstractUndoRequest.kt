/*
 * Serves as the base for undo requests, each of which may name the project it applies to. The
 * companion rebuilds an instance of an unrecognized subtype: it reads the project id that all
 * subtypes share and keeps the remaining bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable

abstract class RdAbstractUndoRequest (
    val undoProjectId: RdProjectId?
) : RdRequest() {
    //companion
    
    companion object : IAbstractDeclaration<RdAbstractUndoRequest> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdAbstractUndoRequest  {
            val objectStartPosition = buffer.position
            // The project id is optional, so readNullable reads a presence marker before any
            // RdProjectId data.
            val undoProjectId = buffer.readNullable { RdProjectId.read(ctx, buffer) }
            // Whatever is left of the object is kept as bytes. For example, with a start of 100, a
            // size of 40 and a position of 112 after the project id, 100 + 40 - 112 = 28 bytes are
            // read.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            return RdAbstractUndoRequest_Unknown(undoProjectId, unknownId, unknownBytes)
        }
        
        
    }
}
