/*
 * Defines the finish command of the patch command family, with a companion marshaller that
 * converts it to and from a buffer. read decodes fields in a fixed order: a long id, three
 * nullable values, the confirmation policy as an int ordinal, the transparency flag and a
 * count-prefixed list of meta entries. The private write emits them in that same order. The two
 * must change together, or a reader would take bytes meant for one field as another. equals,
 * hashCode and print all cover the same seven fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Adds no fields of its own; all seven constructor values are passed to RdPatchCmdBase.
 */
class RdPatchCmdFinish(
  commandId: Long,
  commandProjectId: RdProjectId?,
  groupId: RdCmdGroupId?,
  commandName: RdCommandName?,
  confirmationPolicy: RdUndoConfirmationPolicy,
  isTransparent: Boolean,
  commandMeta: List<RdUndoMeta>) : RdPatchCmdBase(commandId, commandProjectId, groupId, commandName, confirmationPolicy, isTransparent, commandMeta) {
  //companion
  
  companion object : IMarshaller<RdPatchCmdFinish> {
    override val _type: KClass<RdPatchCmdFinish> = RdPatchCmdFinish::class
    /**
     * The RdId is rebuilt from this constant on each access of the getter.
     */
    override val id: RdId get() = RdId(1938226909098496010)
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchCmdFinish  {
      val commandId = buffer.readLong()
      // readNullable reads the presence marker that writeNullable wrote and only calls
      // RdProjectId.read when a value follows; otherwise the result is null.
      val commandProjectId = buffer.readNullable { RdProjectId.read(ctx, buffer) }
      // The polymorphic read lets ctx.serializers pick the concrete class from the buffer.
      // RdCmdGroupId is passed as the expected type.
      val groupId = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, RdCmdGroupId) }
      val commandName = buffer.readNullable { RdCommandName.read(ctx, buffer) }
      // The ordinal is range-checked against the enum's constants. With three constants, for
      // example, an ordinal of 3 throws IllegalArgumentException whose message shows the range
      // [0..2].
      val confirmationPolicy = RdUndoConfirmationPolicy.values().let{ values -> val ordinal = buffer.readInt(); if (ordinal in values.indices) values[ordinal] else throw IllegalArgumentException("'$ordinal' not in range of ${RdUndoConfirmationPolicy::class.simpleName} values: [0..${values.lastIndex}]") }
      val isTransparent = buffer.readBool()
      // readList consumes the int count written first and then that many RdUndoMeta entries,
      // matching the size-then-items loop in write.
      val commandMeta = buffer.readList { RdUndoMeta.read(ctx, buffer) }
      return RdPatchCmdFinish(commandId, commandProjectId, groupId, commandName, confirmationPolicy, isTransparent, commandMeta)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchCmdFinish)  {
      // Serialization is delegated to the instance so that it can reach the fields through the
      // private write.
      value.write(ctx, buffer)
    }
    
    
  }
  //methods
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    buffer.writeLong(commandId)
    buffer.writeNullable(commandProjectId) { value -> RdProjectId.write(ctx, buffer, value) }
    buffer.writeNullable(groupId) { value -> ctx.serializers.writePolymorphic(ctx, buffer, value) }
    buffer.writeNullable(commandName) { value -> RdCommandName.write(ctx, buffer, value) }
    // Only the ordinal is stored, so reordering the enum constants changes which policy an
    // existing encoded value decodes to.
    buffer.writeInt(confirmationPolicy.ordinal)
    buffer.writeBool(isTransparent)
    // The size is written before the items so that readList knows how many entries to read.
    buffer.writeInt(commandMeta.size); commandMeta.forEach { v -> RdUndoMeta.write(ctx, buffer, v)}
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Only objects of exactly this class can be equal; any subclass instance compares as unequal.
    if (other == null || other::class != this::class) return false
    
    other as RdPatchCmdFinish
    
    if (commandId != (other as RdPatchCmdBase).commandId) return false
    if (commandProjectId != (other as RdPatchCmdBase).commandProjectId) return false
    if (groupId != (other as RdPatchCmdBase).groupId) return false
    if (commandName != (other as RdPatchCmdBase).commandName) return false
    if (confirmationPolicy != (other as RdPatchCmdBase).confirmationPolicy) return false
    if (isTransparent != (other as RdPatchCmdBase).isTransparent) return false
    if (commandMeta != (other as RdPatchCmdBase).commandMeta) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    // Combines the same fields that equals compares, so equal objects get equal hashes. Each step
    // is the previous value times 31 plus the field's hash, and a null field adds 0.
    var __r = 0
    __r = __r*31 + commandId.hashCode()
    __r = __r*31 + if (commandProjectId != null) commandProjectId.hashCode() else 0
    __r = __r*31 + if (groupId != null) groupId.hashCode() else 0
    __r = __r*31 + if (commandName != null) commandName.hashCode() else 0
    __r = __r*31 + confirmationPolicy.hashCode()
    __r = __r*31 + isTransparent.hashCode()
    __r = __r*31 + commandMeta.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    // The output opens with the class name and then lists each field on its own indented line.
    printer.println("RdPatchCmdFinish (")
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
   * A single-line PrettyPrinter gives a compact one-line form of the print output.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
