/*
 * Abstract base for a caret state snapshot holding a caret state and an editor id. Its companion
 * reads those two known fields from an unrecognised subtype and keeps the remaining bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdCaretStateSnapshotBase (
    val state: RdCaretState,
    val editorId: TextControlId
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdCaretStateSnapshotBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdCaretStateSnapshotBase  {
            val objectStartPosition = buffer.position
            val state = RdCaretState.read(ctx, buffer)
            // editorId is polymorphic, so its concrete type is taken from the buffer through the
            // context's serializers.
            val editorId = ctx.serializers.readPolymorphic<TextControlId>(ctx, buffer, TextControlId)
            // Only what follows both fields is kept. For example, a start of 0, a size of 40 and a
            // position of 25 after them give 15 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdCaretStateSnapshotBase_Unknown(state, editorId, unknownId, unknownBytes)
        }
    }
}
