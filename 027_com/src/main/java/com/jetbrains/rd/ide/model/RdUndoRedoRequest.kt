/*
 * Carries one undo or redo request over the rd protocol: the editor, the files involved, their
 * undo and redo stack sizes, the direction flag, and an optional project id held by
 * RdAbstractUndoRequest. The companion marshaller writes these fields in a fixed order and reads
 * them back in that same order. The nullable project id comes first. Equality, hashing and
 * printing all cover the same six values.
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
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * undoProjectId is not declared as a property here; it is passed to the base class, and the
 * members below read it from there.
 */
class RdUndoRedoRequest constructor(
  val fileEditorId: RdFileEditorIdStrict,
  val fileIds: List<RdFileId>,
  val undoStackSizes: List<Int>,
  val redoStackSizes: List<Int>,
  val isUndo: Boolean,
  undoProjectId: RdProjectId?,
) : RdAbstractUndoRequest(
  undoProjectId
) {
  //companion

  companion object : IMarshaller<RdUndoRedoRequest> {
    override val _type: KClass<RdUndoRedoRequest> = RdUndoRedoRequest::class

    override val id: RdId get() = RdId(-599447487690574136L)

    /**
     * Reads in the exact order write emits; changing that order in only one of the two methods
     * misreads every later field.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUndoRedoRequest  {
      val undoProjectId = buffer.readNullable { RdProjectId.read(ctx, buffer) }
      val fileEditorId = RdFileEditorIdStrict.read(ctx, buffer)
      // Each file id goes through the polymorphic serializer, so it decodes as whichever
      // registered RdFileId subtype was written.
      val fileIds = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, RdFileId) }
      val undoStackSizes = buffer.readList { buffer.readInt() }
      val redoStackSizes = buffer.readList { buffer.readInt() }
      val isUndo = buffer.readBool()
      return RdUndoRedoRequest(fileEditorId, fileIds, undoStackSizes, redoStackSizes, isUndo, undoProjectId)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUndoRedoRequest)  {
      // writeNullable records whether a value is present, so read returns null for a missing
      // project id.
      buffer.writeNullable(value.undoProjectId) { v -> RdProjectId.write(ctx, buffer, v) }
      RdFileEditorIdStrict.write(ctx, buffer, value.fileEditorId)
      buffer.writeList(value.fileIds) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v)  }
      buffer.writeList(value.undoStackSizes) { v -> buffer.writeInt(v) }
      buffer.writeList(value.redoStackSizes) { v -> buffer.writeInt(v) }
      buffer.writeBool(value.isUndo)
    }
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Requires the same runtime class, so a different subclass of RdAbstractUndoRequest with
    // matching fields never compares equal.
    if (other == null || other::class != this::class) return false

    other as RdUndoRedoRequest

    if (fileEditorId != other.fileEditorId) return false
    if (fileIds != other.fileIds) return false
    if (undoStackSizes != other.undoStackSizes) return false
    if (redoStackSizes != other.redoStackSizes) return false
    if (isUndo != other.isUndo) return false
    if (undoProjectId != other.undoProjectId) return false

    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + fileEditorId.hashCode()
    __r = __r*31 + fileIds.hashCode()
    __r = __r*31 + undoStackSizes.hashCode()
    __r = __r*31 + redoStackSizes.hashCode()
    __r = __r*31 + isUndo.hashCode()
    // A null project id adds 0, so in that case the last step is just __r*31.
    __r = __r*31 + (undoProjectId?.hashCode() ?: 0)
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("RdUndoRedoRequest (")
    printer.indent {
      print("fileEditorId = "); fileEditorId.print(printer); println()
      print("fileIds = "); fileIds.print(printer); println()
      print("undoStackSizes = "); undoStackSizes.print(printer); println()
      print("redoStackSizes = "); redoStackSizes.print(printer); println()
      print("isUndo = "); isUndo.print(printer); println()
      print("undoProjectId = "); undoProjectId.print(printer); println()
    }
    printer.print(")")
  }

  /**
   * Uses print() with a single-line printer, so toString lists the same fields as the pretty
   * output.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
