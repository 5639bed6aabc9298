/*
 * Abstract base for patch commands, carrying a command id, an optional project, group and name, an
 * undo confirmation policy, a transparency flag and a list of undo metadata. Its companion reads
 * an instance whose concrete type id is not known locally. It decodes the base fields and keeps
 * the rest of the object as raw bytes in RdPatchCmdBase_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.util.string.IPrintable

abstract class RdPatchCmdBase (
    val commandId: Long,
    val commandProjectId: RdProjectId?,
    val groupId: RdCmdGroupId?,
    val commandName: RdCommandName?,
    val confirmationPolicy: RdUndoConfirmationPolicy,
    val isTransparent: Boolean,
    val commandMeta: List<RdUndoMeta>
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdPatchCmdBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdPatchCmdBase  {
            // The start position is saved so the bytes left over after the base fields can be
            // counted from the declared size.
            val objectStartPosition = buffer.position
            val commandId = buffer.readLong()
            val commandProjectId = buffer.readNullable { RdProjectId.read(ctx, buffer) }
            // The group id is the only base field read polymorphically; project id and name are
            // read directly with their own readers.
            val groupId = buffer.readNullable { ctx.serializers.readPolymorphic<RdCmdGroupId>(ctx, buffer, RdCmdGroupId) }
            val commandName = buffer.readNullable { RdCommandName.read(ctx, buffer) }
            @Suppress("CAST_NEVER_SUCCEEDS") val confirmationPolicy = buffer.readEnum<RdUndoConfirmationPolicy>()
            val isTransparent = buffer.readBool()
            val commandMeta = buffer.readList { RdUndoMeta.read(ctx, buffer) }
            // Example: start 100, size 40, base fields ending at 130 gives a 10-byte array. If the
            // base fields run past the declared size, the length is negative and allocating the
            // array throws.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            // The unknown id and the leftover bytes are kept together with the decoded base
            // fields.
            return RdPatchCmdBase_Unknown(commandId, commandProjectId, groupId, commandName, confirmationPolicy, isTransparent, commandMeta, unknownId, unknownBytes)
        }
        
        
    }
}
