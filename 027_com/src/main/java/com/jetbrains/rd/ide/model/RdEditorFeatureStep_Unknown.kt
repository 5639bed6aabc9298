/*
 * Keeps a feature step of unrecognised type together with its editor id, its type id and its
 * remaining bytes. These can be sent on unchanged. Serialization goes one way only. The
 * companion's write delegates to the private write, which emits the editor id and then the raw
 * bytes. The companion's read throws.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdEditorFeatureStep_Unknown(
  editorId: TextControlId,
  override val unknownId: RdId,
  val unknownBytes: kotlin.ByteArray
) : RdEditorFeatureStep(editorId), IUnknownInstance {
  /**
   * Order matters here: the polymorphic editorId comes first, then unknownBytes are appended
   * unchanged with no length or marker added by this method.
   */
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    ctx.serializers.writePolymorphic(ctx, buffer, editorId)
    buffer.writeByteArrayRaw(unknownBytes)
  }

  companion object: IMarshaller<RdEditorFeatureStep_Unknown> {
    override val _type: KClass<RdEditorFeatureStep_Unknown> = RdEditorFeatureStep_Unknown::class

    override val id: RdId get() = RdId(72249284495246075L)

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEditorFeatureStep_Unknown {
      // Reading is refused outright, so anything that needs an instance must create it directly
      // through the constructor.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEditorFeatureStep_Unknown) {
      value.write(ctx, buffer)
    }
  }

  /**
   * Equality checks the exact class and editorId only; two instances with different unknownId or
   * unknownBytes still compare equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false

    other as RdEditorFeatureStep_Unknown

    if (editorId != other.editorId) return false

    return true
  }

  override fun hashCode(): Int {
    var __r = 0
    __r = __r * 31 + editorId.hashCode()
    return __r
  }

  override fun print(printer: PrettyPrinter) {
    printer.println("RdEditorFeatureStep_Unknown (")
    printer.indent {
      print("editorId = "); editorId.print(printer); println()
    }
    printer.print(")")
  }

  /**
   * Reuses print with a single-line PrettyPrinter, so changes to print also change toString.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
