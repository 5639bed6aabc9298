/*
 * Serializes, compares, hashes and prints an immutable group entry that adds one flag,
 * isPerformGroup, to the fields it passes up to GroupBaseModel. The companion marshaller writes
 * the inherited fields first and the new flag last. read consumes them in that same order and then
 * calls the constructor, whose parameter order differs from the wire order. equals, hashCode and
 * print each walk all nine fields, and toString reuses print on a single-line printer.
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
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class GroupModel (
  val isPerformGroup: Boolean,
  presentation: PresentationModel,
  keymapShortcutsList: List<KeymapShortcutsModel>,
  accessRequirements: AccessRequirementsModel,
  remoteBehaviour: ActionBehaviourSpecificationModel?,
  isDuplicated: Boolean,
  isDumbAware: Boolean,
  isIgnoredByHints: Boolean,
  actionId: String
) : GroupBaseModel(presentation, keymapShortcutsList, accessRequirements, remoteBehaviour, isDuplicated, isDumbAware, isIgnoredByHints, actionId)
{
  //companion
  
  companion object : IMarshaller<GroupModel> {
    override val _type: KClass<GroupModel> = GroupModel::class
    /**
     * The getter builds a new RdId from the same constant on every access, so each call yields an
     * equal id for this type.
     */
    override val id: RdId get() = RdId(17550541223390301L)
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GroupModel  {
      val presentation = PresentationModel.read(ctx, buffer)
      val keymapShortcutsList = buffer.readList { KeymapShortcutsModel.read(ctx, buffer) }
      // Polymorphic read and write let the concrete type of accessRequirements be restored, not
      // only its declared base type.
      val accessRequirements = ctx.serializers.readPolymorphic<AccessRequirementsModel>(ctx, buffer, AccessRequirementsModel)
      // A nullable enum goes on the wire as a presence flag followed by the constant's ordinal,
      // which write sends with writeInt. Reordering the enum's constants therefore changes what
      // stored ordinals decode to.
      val remoteBehaviour = buffer.readNullable { buffer.readEnum<ActionBehaviourSpecificationModel>() }
      val isDuplicated = buffer.readBool()
      val isDumbAware = buffer.readBool()
      val isIgnoredByHints = buffer.readBool()
      val actionId = buffer.readString()
      // This flag is read last to match write, even though it is the constructor's first argument.
      // Reading it earlier would make every following field decode from the wrong bytes.
      val isPerformGroup = buffer.readBool()
      return GroupModel(isPerformGroup, presentation, keymapShortcutsList, accessRequirements, remoteBehaviour, isDuplicated, isDumbAware, isIgnoredByHints, actionId)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GroupModel)  {
      PresentationModel.write(ctx, buffer, value.presentation)
      buffer.writeList(value.keymapShortcutsList) { v -> KeymapShortcutsModel.write(ctx, buffer, v) }
      ctx.serializers.writePolymorphic(ctx, buffer, value.accessRequirements)
      buffer.writeNullable(value.remoteBehaviour) { v -> buffer.writeInt(v.ordinal) }
      buffer.writeBool(value.isDuplicated)
      buffer.writeBool(value.isDumbAware)
      buffer.writeBool(value.isIgnoredByHints)
      buffer.writeString(value.actionId)
      buffer.writeBool(value.isPerformGroup)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // The class must match exactly, so an instance of a subclass never equals a GroupModel even
    // when every field is the same.
    if (other?.javaClass != javaClass) return false
    
    other as GroupModel
    
    if (isPerformGroup != other.isPerformGroup) return false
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
    // Folding starts at 0, so after the eight later steps isPerformGroup ends up multiplied by
    // 31^8. With true (Boolean hash 1231) it contributes 1231·31^8, wrapped to Int.
    __r = __r*31 + isPerformGroup.hashCode()
    __r = __r*31 + presentation.hashCode()
    __r = __r*31 + keymapShortcutsList.hashCode()
    __r = __r*31 + accessRequirements.hashCode()
    // A null remoteBehaviour adds 0. A non-null one adds Java's identity-based Enum hash, so this
    // result can differ between processes even for equal models.
    __r = __r*31 + if (remoteBehaviour != null) remoteBehaviour.hashCode() else 0
    __r = __r*31 + isDuplicated.hashCode()
    __r = __r*31 + isDumbAware.hashCode()
    __r = __r*31 + isIgnoredByHints.hashCode()
    __r = __r*31 + actionId.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("GroupModel (")
    printer.indent {
      print("isPerformGroup = "); isPerformGroup.print(printer); println()
      print("presentation = "); presentation.print(printer); println()
      print("keymapShortcutsList = "); keymapShortcutsList.print(printer); println()
      print("accessRequirements = "); accessRequirements.print(printer); println()
      print("remoteBehaviour = "); remoteBehaviour.print(printer); println()
      print("isDuplicated = "); isDuplicated.print(printer); println()
      print("isDumbAware = "); isDumbAware.print(printer); println()
      print("isIgnoredByHints = "); isIgnoredByHints.print(printer); println()
      print("actionId = "); actionId.print(printer); println()
    }
    printer.print(")")
  }
  //toString: single-line pretty print
  override fun toString() = PrettyPrinter().singleLine().also { printer ->
    print(printer)
  }.toString()
}
