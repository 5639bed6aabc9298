/*
 * Holds a patch command of a type that implements IUnknownInstance: the seven RdPatchCmdBase
 * fields plus an RdId and a raw byte array. The companion marshaller refuses to read and, for
 * writing, calls the private write. That write emits the base fields in the same order
 * RdPatchCmdFinish uses and then appends the stored bytes unchanged. Equality, hashing and
 * printing look only at the base fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * unknownId is the RdId exposed through IUnknownInstance. unknownBytes is the byte array that
 * write copies to the end of the output.
 */
class RdPatchCmdBase_Unknown(
  commandId: Long,
  commandProjectId: RdProjectId?,
  groupId: RdCmdGroupId?,
  commandName: RdCommandName?,
  confirmationPolicy: RdUndoConfirmationPolicy,
  isTransparent: Boolean,
  commandMeta: List<RdUndoMeta>,
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : RdPatchCmdBase(commandId, commandProjectId, groupId, commandName, confirmationPolicy, isTransparent, commandMeta), IUnknownInstance {
  //companion
  
  companion object : IMarshaller<RdPatchCmdBase_Unknown> {
    override val _type: KClass<RdPatchCmdBase_Unknown> = RdPatchCmdBase_Unknown::class
    /**
     * A getter builds a new RdId from this fixed number on each access.
     */
    override val id: RdId get() = RdId(5053350798797151987)
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchCmdBase_Unknown  {
      // Any attempt to decode this type through the marshaller fails with NotImplementedError, so
      // instances must be built by calling the constructor directly.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchCmdBase_Unknown)  {
      value.write(ctx, buffer)
    }
    
    
  }
  //methods
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    // The base fields are written in the same order and format that RdPatchCmdFinish.read expects:
    // a long, three nullable values, an int ordinal, a bool and a count-prefixed list.
    buffer.writeLong(commandId)
    buffer.writeNullable(commandProjectId) { value -> RdProjectId.write(ctx, buffer, value) }
    // groupId is written polymorphically through ctx.serializers, so its concrete type is chosen
    // by that registry rather than fixed here.
    buffer.writeNullable(groupId) { value -> ctx.serializers.writePolymorphic(ctx, buffer, value) }
    buffer.writeNullable(commandName) { value -> RdCommandName.write(ctx, buffer, value) }
    buffer.writeInt(confirmationPolicy.ordinal)
    buffer.writeBool(isTransparent)
    buffer.writeInt(commandMeta.size); commandMeta.forEach { v -> RdUndoMeta.write(ctx, buffer, v)}
    // The bytes are written raw, with no length before them, so a reader must already know where
    // they end.
    buffer.writeByteArrayRaw(unknownBytes)
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // The exact-class check means a RdPatchCmdFinish holding the same base values is never equal
    // to this object.
    if (other == null || other::class != this::class) return false
    
    other as RdPatchCmdBase_Unknown
    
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
    // The hash starts at 0, and each step multiplies by 31 before adding the next field's hash. A
    // null field adds 0.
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
    printer.println("RdPatchCmdBase_Unknown (")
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
   * Reuses print with a single-line PrettyPrinter, so toString lists the same seven fields on one
   * line.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
