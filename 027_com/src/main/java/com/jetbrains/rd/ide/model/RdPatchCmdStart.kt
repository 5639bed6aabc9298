/*
 * RdPatchCmdStart is a wire message that marks the start of an undoable command. It carries a
 * command id, an optional project, group and name, a confirmation policy, a transparency flag and
 * a list of undo metadata. The companion marshaller reads the fields in a fixed order. Writing
 * goes through the private write method, which must emit the same order. The fields are passed to
 * RdPatchCmdBase. equals, hashCode and print all cover the same seven fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdPatchCmdStart(
    commandId: Long,
    commandProjectId: RdProjectId?,
    groupId: RdCmdGroupId?,
    commandName: RdCommandName?,
    confirmationPolicy: RdUndoConfirmationPolicy,
    isTransparent: Boolean,
    commandMeta: List<RdUndoMeta>
) : RdPatchCmdBase(
    commandId,
    commandProjectId,
    groupId,
    commandName,
    confirmationPolicy,
    isTransparent,
    commandMeta
) {
    
    /**
     * The companion is this type's IMarshaller: `_type` and `id` identify it to the serializers,
     * and `read`/`write` convert it to and from a buffer.
     */
    companion object : IMarshaller<RdPatchCmdStart> {
        override val _type: KClass<RdPatchCmdStart> = RdPatchCmdStart::class
        override val id: RdId get() = RdId(-4697926634845030901)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchCmdStart {
            val commandIdVal = buffer.readLong()
            // readNullable first reads a presence marker and runs the lambda only when a value
            // follows, so an absent project stays null.
            val commandProjectIdVal = buffer.readNullable { RdProjectId.read(ctx, buffer) }
            // The group is read polymorphically, so the concrete RdCmdGroupId subtype comes from
            // the type id in the stream. The cast throws if the stream holds some other type.
            val groupIdVal = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, RdCmdGroupId.Companion) as RdCmdGroupId }
            val commandNameVal = buffer.readNullable { RdCommandName.read(ctx, buffer) }
            val confirmationPolicyVal = buffer.readEnum<RdUndoConfirmationPolicy>()
            val isTransparentVal = buffer.readBool()
            // readList reads an element count and then calls RdUndoMeta.read that many times. A
            // count of zero gives an empty list, not null.
            val commandMetaVal = buffer.readList { RdUndoMeta.read(ctx, buffer) }
            return RdPatchCmdStart(commandIdVal, commandProjectIdVal, groupIdVal, commandNameVal, confirmationPolicyVal, isTransparentVal, commandMetaVal)
        }
        
        /**
         * Writing delegates to the instance, so the field layout is defined in a single place.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchCmdStart) {
            value.write(ctx, buffer)
        }
    }
    
    /**
     * The order and encoding here must exactly mirror companion read. Swapping two lines or adding
     * a field on only one side shifts every later value the reader sees.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeLong(commandId)
        buffer.writeNullable(commandProjectId) { RdProjectId.write(ctx, buffer, it) }
        // writePolymorphic writes the runtime type's id before the value, which lets read rebuild
        // the right subclass.
        buffer.writeNullable(groupId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        buffer.writeNullable(commandName) { RdCommandName.write(ctx, buffer, it) }
        buffer.writeEnum(confirmationPolicy)
        buffer.writeBool(isTransparent)
        buffer.writeList(commandMeta) { v -> RdUndoMeta.write(ctx, buffer, v) }
    }
    
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact-class check means an instance of any other class, even one sharing
        // RdPatchCmdBase, is never equal.
        if (other == null || other::class != this::class) return false
        
        other as RdPatchCmdStart
        
        if (commandId != other.commandId) return false
        if (commandProjectId != other.commandProjectId) return false
        if (groupId != other.groupId) return false
        if (commandName != other.commandName) return false
        if (confirmationPolicy != other.confirmationPolicy) return false
        if (isTransparent != other.isTransparent) return false
        if (commandMeta != other.commandMeta) return false
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        // Each field is folded in with `*31`, and null fields add 0. For example, commandId 1
        // gives 1, and a null project then makes it 1*31+0 = 31.
        __r = __r*31 + commandId.hashCode()
        __r = __r*31 + if (commandProjectId != null) commandProjectId.hashCode() else 0
        __r = __r*31 + if (groupId != null) groupId.hashCode() else 0
        __r = __r*31 + if (commandName != null) commandName.hashCode() else 0
        __r = __r*31 + confirmationPolicy.hashCode()
        __r = __r*31 + isTransparent.hashCode()
        __r = __r*31 + commandMeta.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdPatchCmdStart (")
        printer.indent {
            print("commandId = "); commandId.print(printer); println()
            print("commandProjectId = "); commandProjectId.print(printer); println()
            print("groupId = "); groupId.print(printer); println()
            print("commandName = "); commandName.print(printer); println()
            print("confirmationPolicy = "); confirmationPolicy.print(printer); println()
            print("isTransparent = "); isTransparent.print(printer); println()
            print("commandMeta = "); commandMeta.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * toString renders the same text as print, but on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
