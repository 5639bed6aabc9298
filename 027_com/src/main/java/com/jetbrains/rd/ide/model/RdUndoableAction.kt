/*
 * Describes one undoable action sent over rd: its type, an optional list of affected files, and
 * whether it is global. The companion marshaller writes the enum, the nullable file list and the
 * flag in that order, and reads them back in the same order. The explicit equals and hashCode
 * replace the ones the data class would generate, and they compare the same three fields.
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
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdUndoableAction (
  val actionType: RdUndoableActionType,
  val affectedFiles: List<RdFileId>?,
  val isGlobal: Boolean
) : IPrintable {
  //companion

  companion object : IMarshaller<RdUndoableAction> {
    override val _type: KClass<RdUndoableAction> = RdUndoableAction::class

    override val id: RdId get() = RdId(4741507314202704153L)

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUndoableAction  {
      val actionType = buffer.readEnum<RdUndoableActionType>()
      // Reading happens in two layers: a presence check for the whole list, then the list itself.
      // This keeps null and an empty list distinct after a round trip.
      val affectedFiles = buffer.readNullable { buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, RdFileId) } }
      val isGlobal = buffer.readBool()
      return RdUndoableAction(actionType, affectedFiles, isGlobal)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUndoableAction)  {
      // readEnum can only map the value back if both sides share the same RdUndoableActionType
      // constants.
      buffer.writeEnum(value.actionType)
      buffer.writeNullable(value.affectedFiles) { v -> buffer.writeList(v) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v)  } }
      buffer.writeBool(value.isGlobal)
    }
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Requires the exact same runtime class, not just a compatible type.
    if (other == null || other::class != this::class) return false

    other as RdUndoableAction

    if (actionType != other.actionType) return false
    if (affectedFiles != other.affectedFiles) return false
    if (isGlobal != other.isGlobal) return false

    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + actionType.hashCode()
    // A null list contributes 0, while an empty list contributes its List hashCode of 1, so the
    // two hash differently.
    __r = __r*31 + (affectedFiles?.hashCode() ?: 0)
    __r = __r*31 + isGlobal.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("RdUndoableAction (")
    printer.indent {
      print("actionType = "); actionType.print(printer); println()
      // A null affectedFiles is still printed, so its field line always appears.
      print("affectedFiles = "); affectedFiles.print(printer); println()
      print("isGlobal = "); isGlobal.print(printer); println()
    }
    printer.print(")")
  }
}
