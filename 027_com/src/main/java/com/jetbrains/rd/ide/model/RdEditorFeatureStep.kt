/*
 * Abstract base for an editor feature step tied to a TextControlId. Its companion reads that id
 * from an unrecognised subtype and stores the remaining body bytes with the type id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdEditorFeatureStep (
    val editorId: TextControlId
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdEditorFeatureStep> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdEditorFeatureStep  {
            val objectStartPosition = buffer.position
            // The editor id is polymorphic, so its concrete class is read from the buffer through
            // the context's serializers.
            val editorId = ctx.serializers.readPolymorphic<TextControlId>(ctx, buffer, TextControlId)
            // Only bytes after the id are kept. For example, a start of 0, a size of 12 and a
            // position of 9 give 3 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdEditorFeatureStep_Unknown(editorId, unknownId, unknownBytes)
        }
    }
}
