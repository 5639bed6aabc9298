/*
 * Holds one unified diff snapshot and moves it through an rd buffer. The companion read decodes
 * revision, document version, master side and the two segment lists in sequence. The private
 * instance write, reached only through the companion write, encodes them in the same sequence.
 * Both segment lists share one element type, so their relative order is the part that is easiest
 * to break unnoticed. equals, hashCode and print cover all five fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Unified diff state: the version of the unified document, the side it follows
 * and the segments taken from the left and the right side.
 */
data class UnifiedDiffState(
  val revision: Long,
  val unifiedDocumentVersion: RdDocumentVersion,
  val masterSide: DiffSide,
  val leftSegments: List<DiffRange>,
  val rightSegments: List<DiffRange>,
) : IPrintable {
  //companion
  companion object : IMarshaller<UnifiedDiffState> {
    override val _type: KClass<UnifiedDiffState> = UnifiedDiffState::class

    /**
     * This is a getter, so a new RdId is built from the same fixed constant on every access.
     */
    override val id: RdId get() = RdId(-1867186998765140915)

    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): UnifiedDiffState  {
      val revision = buffer.readLong()
      val unifiedDocumentVersion = RdDocumentVersion.read(ctx, buffer)
      // The enum is read at the same point where writeEnum put it, between the document version
      // and the segment lists.
      val masterSide = buffer.readEnum<DiffSide>()
      // Left is read before right. Both lists hold DiffRange, so swapping this order in read or
      // write would mix up the sides without any decoding error.
      val leftSegments = buffer.readList {
        DiffRange.read(ctx, buffer)
      }
      val rightSegments = buffer.readList {
        DiffRange.read(ctx, buffer)
      }
      return UnifiedDiffState(revision, unifiedDocumentVersion, masterSide, leftSegments, rightSegments)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: UnifiedDiffState)  {
      value.write(ctx, buffer)
    }
  }

  /**
   * The sequence here must match read: revision, document version, masterSide, leftSegments, then
   * rightSegments.
   */
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    buffer.writeLong(revision)
    RdDocumentVersion.write(ctx, buffer, unifiedDocumentVersion)
    buffer.writeEnum(masterSide)
    buffer.writeList(leftSegments) { v -> DiffRange.write(ctx, buffer, v) }
    buffer.writeList(rightSegments) { v -> DiffRange.write(ctx, buffer, v) }
  }

  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Only an object of exactly this class can be equal. Subclass or other-class values fail here.
    if (other == null || other::class != this::class) return false

    other as UnifiedDiffState

    if (revision != other.revision) return false
    if (unifiedDocumentVersion != other.unifiedDocumentVersion) return false
    if (masterSide != other.masterSide) return false
    // List comparison is element by element, so segment order affects equality.
    if (leftSegments != other.leftSegments) return false
    if (rightSegments != other.rightSegments) return false

    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + revision.hashCode()
    __r = __r*31 + unifiedDocumentVersion.hashCode()
    // An enum's hashCode is identity-based, so this hash can differ between processes even for
    // equal states.
    __r = __r*31 + masterSide.hashCode()
    __r = __r*31 + leftSegments.hashCode()
    __r = __r*31 + rightSegments.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("UnifiedDiffState (")
    // Each field prints as "name = value" on its own line, indented one level by the printer.
    printer.indent {
      print("revision = "); revision.print(printer); println()
      print("unifiedDocumentVersion = "); unifiedDocumentVersion.print(printer); println()
      print("masterSide = "); masterSide.print(printer); println()
      print("leftSegments = "); leftSegments.print(printer); println()
      print("rightSegments = "); rightSegments.print(printer); println()
    }
    // No newline is printed after the closing parenthesis.
    printer.print(")")
  }
}
