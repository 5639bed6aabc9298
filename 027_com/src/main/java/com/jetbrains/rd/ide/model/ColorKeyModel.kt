/*
 * Abstract base for color keys: a name plus an optional default color. For a subtype with no class
 * on this side, the companion reads these two fields in order. It keeps the rest of the payload as
 * raw bytes in ColorKeyModel_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.util.string.IPrintable

abstract class ColorKeyModel (
    val externalName: String,
    val defaultColor: AbstractColor?
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<ColorKeyModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ColorKeyModel  {
            val objectStartPosition = buffer.position
            val externalName = buffer.readString()
            // defaultColor may be null. When present, the serializer registry resolves its
            // concrete AbstractColor subtype.
            val defaultColor = buffer.readNullable { ctx.serializers.readPolymorphic<AbstractColor>(ctx, buffer, AbstractColor) }
            // Takes the leftover payload. A start of 10, a size of 30 and a position of 25 after
            // both fields leave 15 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return ColorKeyModel_Unknown(externalName, defaultColor, unknownId, unknownBytes)
        }
    }
}
