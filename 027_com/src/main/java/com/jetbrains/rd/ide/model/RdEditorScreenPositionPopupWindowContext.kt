/*
 * Describes a popup placed at screen position x, y and optionally tied to a text control, and
 * converts it to and from a buffer. The companion's read and the private write walk the fields in
 * the same order: x, y, then a nullable text control id. That order differs from the
 * constructor's. Changing one side alone would misread every field that follows.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.popups.RdScreenPositionPopupWindowContext
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdEditorScreenPositionPopupWindowContext(
  val textControlId: TextControlId?,
  x: Int,
  y: Int
) : RdScreenPositionPopupWindowContext(x, y) {
  /**
   * Wire order is x, y, textControlId; writeNullable records whether a value follows before the
   * polymorphic id is written, so a null id adds only that marker.
   */
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    buffer.writeInt(x)
    buffer.writeInt(y)
    buffer.writeNullable(textControlId) { _value -> ctx.serializers.writePolymorphic(ctx, buffer, _value) }
  }

  companion object: IMarshaller<RdEditorScreenPositionPopupWindowContext> {
    override val _type: KClass<RdEditorScreenPositionPopupWindowContext> = RdEditorScreenPositionPopupWindowContext::class

    override val id: RdId get() = RdId(-5737580138646171526L)

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEditorScreenPositionPopupWindowContext {
      val x = buffer.readInt()
      val y = buffer.readInt()
      // readNullable reads the presence marker and calls readPolymorphic only when a value
      // follows, with TextControlId given as the declared type.
      val textControlId = buffer.readNullable { ctx.serializers.readPolymorphic<TextControlId>(ctx, buffer, TextControlId) }
      // Arguments are reordered here because the constructor takes textControlId first while the
      // buffer holds it last.
      return RdEditorScreenPositionPopupWindowContext(textControlId, x, y)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEditorScreenPositionPopupWindowContext) {
      value.write(ctx, buffer)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false

    other as RdEditorScreenPositionPopupWindowContext

    if (textControlId != other.textControlId) return false
    if (x != other.x) return false
    if (y != other.y) return false

    return true
  }

  override fun hashCode(): Int {
    var __r = 0
    // A null textControlId contributes 0. For example, with textControlId null, x = 2 and y = 3,
    // __r goes 0, then 2, then 2*31 + 3 = 65.
    __r = __r * 31 + if (textControlId != null) textControlId.hashCode() else 0
    __r = __r * 31 + x.hashCode()
    __r = __r * 31 + y.hashCode()
    return __r
  }

  override fun print(printer: PrettyPrinter) {
    printer.println("RdEditorScreenPositionPopupWindowContext (")
    printer.indent {
      print("textControlId = "); textControlId.print(printer); println()
      print("x = "); x.print(printer); println()
      print("y = "); y.print(printer); println()
    }
    printer.print(")")
  }

  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
