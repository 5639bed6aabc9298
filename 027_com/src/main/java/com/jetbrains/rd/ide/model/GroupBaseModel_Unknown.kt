/*
 * Keeps an action-group model of unrecognized type. The eight inherited fields are read by
 * GroupBaseModel.readUnknownInstance, and the type id and trailing bytes that followed them are
 * kept as well. Write sends the fields in exactly the order that readUnknownInstance reads them,
 * then appends the kept bytes, so the output matches the layout that was read. Equality, hashing
 * and printing use only the eight fields, never the id or the bytes. The companion marshaller
 * cannot read.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class GroupBaseModel_Unknown (
    presentation: PresentationModel,
    keymapShortcutsList: List<KeymapShortcutsModel>,
    accessRequirements: AccessRequirementsModel,
    remoteBehaviour: ActionBehaviourSpecificationModel?,
    isDuplicated: Boolean,
    isDumbAware: Boolean,
    isIgnoredByHints: Boolean,
    actionId: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : GroupBaseModel(presentation, keymapShortcutsList, accessRequirements, remoteBehaviour, isDuplicated, isDumbAware, isIgnoredByHints, actionId), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<GroupBaseModel_Unknown> {
        override val _type: KClass<GroupBaseModel_Unknown> = GroupBaseModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GroupBaseModel_Unknown  {
            // Always throws. GroupBaseModel.readUnknownInstance is the reader that builds these
            // instances.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GroupBaseModel_Unknown)  {
            // The order of these writes must stay in step with readUnknownInstance. Swapping any
            // two fields would make the fields read back from this output land in the wrong
            // places.
            PresentationModel.write(ctx, buffer, value.presentation)
            buffer.writeList(value.keymapShortcutsList) { KeymapShortcutsModel.write(ctx, buffer, it) }
            // Written polymorphically, matching the polymorphic read on the other side.
            ctx.serializers.writePolymorphic(ctx, buffer, value.accessRequirements)
            // Writes a nullable wrapper around the enum, so null is preserved.
            buffer.writeNullable(value.remoteBehaviour) { buffer.writeEnum(it) }
            buffer.writeBool(value.isDuplicated)
            buffer.writeBool(value.isDumbAware)
            buffer.writeBool(value.isIgnoredByHints)
            buffer.writeString(value.actionId)
            // The kept bytes come last, after every known field.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only the exact same runtime class can be equal.
        if (other == null || other::class != this::class) return false
        
        other as GroupBaseModel_Unknown
        
        // The eight inherited fields are compared one after another. unknownId and unknownBytes
        // are not compared, so instances that differ only there are equal.
        if (presentation != other.presentation) return false
        if (keymapShortcutsList != other.keymapShortcutsList) return false
        if (accessRequirements != other.accessRequirements) return false
        if (remoteBehaviour != other.remoteBehaviour) return false
        if (isDuplicated != other.isDuplicated) return false
        if (isDumbAware != other.isDumbAware) return false
        if (isIgnoredByHints != other.isIgnoredByHints) return false
        if (actionId != other.actionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + presentation.hashCode()
        __r = __r*31 + keymapShortcutsList.hashCode()
        __r = __r*31 + accessRequirements.hashCode()
        // remoteBehaviour may be null, and Kotlin's nullable hashCode gives 0 for null, so null
        // adds 0 at this step.
        __r = __r*31 + remoteBehaviour.hashCode()
        __r = __r*31 + isDuplicated.hashCode()
        __r = __r*31 + isDumbAware.hashCode()
        __r = __r*31 + isIgnoredByHints.hashCode()
        // The result is h = (((0*31 + p)*31 + k)*31 + ...) over the same eight fields that equals
        // compares, so equal instances hash alike.
        __r = __r*31 + actionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("GroupBaseModel_Unknown (")
        printer.indent {
            print("presentation = "); presentation.print(printer); println()
            print("keymapShortcutsList = "); keymapShortcutsList.print(printer); println()
            print("accessRequirements = "); accessRequirements.print(printer); println()
            // remoteBehaviour may be null here too, and the framework's print extension is called
            // on it in that case as well.
            print("remoteBehaviour = "); remoteBehaviour.print(printer); println()
            print("isDuplicated = "); isDuplicated.print(printer); println()
            print("isDumbAware = "); isDumbAware.print(printer); println()
            print("isIgnoredByHints = "); isIgnoredByHints.print(printer); println()
            print("actionId = "); actionId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
