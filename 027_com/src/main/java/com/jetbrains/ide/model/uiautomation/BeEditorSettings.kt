/*
 * Abstract, bindable base for editor settings models. Its companion maps a settings object with an
 * unrecognised id to a BeEditorSettings_Unknown that keeps the raw bytes.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase

abstract class BeEditorSettings (
) : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<BeEditorSettings> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeEditorSettings  {
            // The position is sampled and not changed before the subtraction, so the array holds
            // exactly size bytes; for example, 40 bytes when size is 40.
            val objectStartPosition = buffer.position
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return BeEditorSettings_Unknown(unknownId, unknownBytes)
        }
    }
}
