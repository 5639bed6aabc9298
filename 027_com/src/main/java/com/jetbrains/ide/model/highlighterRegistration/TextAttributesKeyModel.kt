/*
 * Abstract base for text-attribute key models that share an external name. When a subtype unknown
 * on this side arrives, its companion reads the shared `externalName`, keeps the rest of the
 * object's bytes raw and returns a `TextAttributesKeyModel_Unknown`.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class TextAttributesKeyModel (
    val externalName: String
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<TextAttributesKeyModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): TextAttributesKeyModel  {
            val objectStartPosition = buffer.position
            val externalName = buffer.readString()
            // Bytes left = start + size − current position; e.g. start 100, size 20, string read
            // up to 112, leaves 8 raw bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return TextAttributesKeyModel_Unknown(externalName, unknownId, unknownBytes)
        }
    }
}
