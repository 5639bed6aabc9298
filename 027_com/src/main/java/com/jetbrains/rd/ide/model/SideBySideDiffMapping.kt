/*
 * Holds one side-by-side diff snapshot as an immutable value and moves it through an rd buffer.
 * The companion object is the marshaller. Its read pulls six fields from the buffer in a fixed
 * order and builds a new instance. Its write hands off to the private instance write, which emits
 * the same fields in the same order. The buffer carries no field names, so the two orders must
 * stay identical. equals, hashCode and print each walk the fields in declaration order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Side-by-side diff state: the versions of both documents, the changed ranges
 * between them and the line count of each side.
 */
data class SideBySideDiffMapping(
  val revision: Long,
  val leftDocumentVersion: RdDocumentVersion,
  val rightDocumentVersion: RdDocumentVersion,
  val changes: List<DiffRange>,
  val leftLineCount: Int,
  val rightLineCount: Int
) : IPrintable {
  //companion
  companion object : IMarshaller<SideBySideDiffMapping> {
    override val _type: KClass<SideBySideDiffMapping> = SideBySideDiffMapping::class

    /**
     * This is a getter, so each access builds a new RdId from the same fixed constant rather than
     * caching one.
     */
    override val id: RdId get() = RdId(-2999539437297304847)

    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SideBySideDiffMapping  {
      val revision = buffer.readLong()
      val leftDocumentVersion = RdDocumentVersion.read(ctx, buffer)
      val rightDocumentVersion = RdDocumentVersion.read(ctx, buffer)
      // Each element is decoded by DiffRange.read in the order write emitted them, so the list
      // keeps its order.
      val changes = buffer.readList { DiffRange.read(ctx, buffer) }
      val leftLineCount = buffer.readInt()
      val rightLineCount = buffer.readInt()
      return SideBySideDiffMapping(revision, leftDocumentVersion, rightDocumentVersion, changes, leftLineCount, rightLineCount)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SideBySideDiffMapping)  {
      // The instance write is private, so outside code has to serialize through this companion
      // method.
      value.write(ctx, buffer)
    }
  }

  /**
   * The order here must mirror read exactly: revision, the left and right versions, changes, then
   * the two line counts. A new field has to go at the same position in both methods.
   */
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    buffer.writeLong(revision)
    RdDocumentVersion.write(ctx, buffer, leftDocumentVersion)
    RdDocumentVersion.write(ctx, buffer, rightDocumentVersion)
    buffer.writeList(changes) { v -> DiffRange.write(ctx, buffer, v) }
    buffer.writeInt(leftLineCount)
    buffer.writeInt(rightLineCount)
  }

  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // This compares exact runtime classes instead of using an is-check, so a value of any other
    // class is never equal.
    if (other == null || other::class != this::class) return false

    other as SideBySideDiffMapping

    if (revision != other.revision) return false
    if (leftDocumentVersion != other.leftDocumentVersion) return false
    if (rightDocumentVersion != other.rightDocumentVersion) return false
    // List equality compares DiffRange elements pairwise, so the same ranges in a different order
    // are not equal.
    if (changes != other.changes) return false
    if (leftLineCount != other.leftLineCount) return false
    if (rightLineCount != other.rightLineCount) return false

    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // Each step multiplies by 31 and adds the next field's hash. For example, if every field
    // hashes to 0 except rightLineCount = 5, the result is 5.
    __r = __r*31 + revision.hashCode()
    __r = __r*31 + leftDocumentVersion.hashCode()
    __r = __r*31 + rightDocumentVersion.hashCode()
    __r = __r*31 + changes.hashCode()
    __r = __r*31 + leftLineCount.hashCode()
    __r = __r*31 + rightLineCount.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("SideBySideDiffMapping (")
    // Inside indent, print and println act on the printer, so each field goes on its own indented
    // line.
    printer.indent {
      print("revision = "); revision.print(printer); println()
      print("leftDocumentVersion = "); leftDocumentVersion.print(printer); println()
      print("rightDocumentVersion = "); rightDocumentVersion.print(printer); println()
      print("changes = "); changes.print(printer); println()
      print("leftLineCount = "); leftLineCount.print(printer); println()
      print("rightLineCount = "); rightLineCount.print(printer); println()
    }
    // The closing parenthesis has no newline after it, so the caller decides what follows.
    printer.print(")")
  }
}
