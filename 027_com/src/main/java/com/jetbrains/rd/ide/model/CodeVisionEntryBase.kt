/*
 * Abstract base for code vision entries that share five fields. For a subtype with no class on
 * this side, the companion reads those fields in declaration order and keeps the rest of the
 * payload in CodeVisionEntryBase_Unknown. That means the order here must match what the sender
 * writes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.util.string.IPrintable

abstract class CodeVisionEntryBase (
    val providerId: String,
    val icon: IconModel?,
    val longPresentation: String,
    val tooltip: String,
    val extraActions: List<CodeVisionEntryExtraActionModel>
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<CodeVisionEntryBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): CodeVisionEntryBase  {
            val objectStartPosition = buffer.position
            val providerId = buffer.readString()
            // The icon is optional and polymorphic. When present, the serializer registry picks
            // the concrete IconModel subtype from the payload.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            val longPresentation = buffer.readString()
            val tooltip = buffer.readString()
            // List elements have a fixed type, so each one is read directly by
            // CodeVisionEntryExtraActionModel.read, which takes two strings per element.
            val extraActions = buffer.readList { CodeVisionEntryExtraActionModel.read(ctx, buffer) }
            // Keeps the remainder after the known fields. For example, a start of 0, a size of 50
            // and a position of 42 leave 8 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return CodeVisionEntryBase_Unknown(providerId, icon, longPresentation, tooltip, extraActions, unknownId, unknownBytes)
        }
    }
}
