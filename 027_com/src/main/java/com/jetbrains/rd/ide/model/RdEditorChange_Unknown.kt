/*
 * Holds an editor change whose concrete type was not recognised, keeping its editor id, its type
 * id and its leftover bytes so it can be written out again. The companion marshaller only writes.
 * Writing emits the editor id and then the stored bytes. Reading throws, so instances must be
 * built outside this serializer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdEditorChange_Unknown(
  editorId: TextControlId,
  override val unknownId: RdId,
  val unknownBytes: kotlin.ByteArray
) : RdEditorChange(editorId), IUnknownInstance {
  /**
   * Writes editorId through the polymorphic serializers first, then appends unknownBytes as they
   * are, with nothing added before or after them.
   */
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    ctx.serializers.writePolymorphic(ctx, buffer, editorId)
    buffer.writeByteArrayRaw(unknownBytes)
  }

  companion object: IMarshaller<RdEditorChange_Unknown> {
    override val _type: KClass<RdEditorChange_Unknown> = RdEditorChange_Unknown::class

    override val id: RdId get() = RdId(-8536018717179839827L)

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEditorChange_Unknown {
      // Always throws NotImplementedError, so registering this marshaller for reading would fail
      // on the first value.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEditorChange_Unknown) {
      value.write(ctx, buffer)
    }
  }

  /**
   * Only the class and editorId decide equality; unknownId and unknownBytes are not compared, and
   * hashCode below uses that same single field.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false

    other as RdEditorChange_Unknown

    if (editorId != other.editorId) return false

    return true
  }

  override fun hashCode(): Int {
    var __r = 0
    __r = __r * 31 + editorId.hashCode()
    return __r
  }

  override fun print(printer: PrettyPrinter) {
    printer.println("RdEditorChange_Unknown (")
    printer.indent {
      print("editorId = "); editorId.print(printer); println()
    }
    printer.print(")")
  }

  /**
   * Prints into a single-line PrettyPrinter and returns its text, so toString shows exactly what
   * print shows.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
